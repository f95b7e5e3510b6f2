/*
 * Callbacks common to ad event listeners; ViewAd calls both on the app's listener.
 */
package com.td.core.base.ad

interface BaseAdEventListener {
    fun onAdShow()

    fun onAdClicked()
}
