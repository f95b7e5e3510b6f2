/*
 * The VAST video screen that the interstitial starts for its video ads.
 */
package com.td.interstitial

import com.td.playercommon.ui.VastVideoActivity

internal class InterstitialVideoActivity : VastVideoActivity()
