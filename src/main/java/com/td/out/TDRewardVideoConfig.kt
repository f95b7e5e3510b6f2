/*
 * Reward video load settings; adds nothing to AdConfig.
 */
package com.td.out

import com.td.core.base.load.AdConfig

class TDRewardVideoConfig : AdConfig()
