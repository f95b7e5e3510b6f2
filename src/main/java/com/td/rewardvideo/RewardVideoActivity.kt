/*
 * The VAST video screen started by the reward video ad.
 */
package com.td.rewardvideo

import com.td.playercommon.ui.VastVideoActivity

internal class RewardVideoActivity : VastVideoActivity()
