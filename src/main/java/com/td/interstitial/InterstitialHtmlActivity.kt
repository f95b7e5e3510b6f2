/*
 * Displays the interstitial that show() placed in showing. The field initializer reads that slot
 * with !!, so it must be set before the activity is created. onCreate loads the adm into a
 * clickable web view, sends taps to the ad's click, and reports the show. onDestroy frees the web
 * view and reports a close only when the activity is really finishing.
 */
package com.td.interstitial

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import com.td.common.view.ClickableWebView
import com.td.common.view.FullScreenActivity
import com.td.pack.R

/**
 * Shows an interstitial's adm full screen with a close button.
 */
internal class InterstitialHtmlActivity : FullScreenActivity() {
    /**
     * Read at construction; a null slot throws there, before onCreate.
     */
    private val ad = showing!!
    private lateinit var webView: ClickableWebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.td_endcard)
        webView = ClickableWebView(this).apply {
            setClickCallback { ad.click(this@InterstitialHtmlActivity) }
            // A null base URL loads the adm markup as a page without a base address.
            loadDataWithBaseURL(null, ad.bean.adm, "text/html", "utf-8", null)
        }
        findViewById<ViewGroup>(R.id.td_endcard_container).addView(
            webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        findViewById<ImageView>(R.id.td_iv_endcard_close).setOnClickListener { finish() }
        ad.events.onAdShow()
    }

    override fun onDestroy() {
        super.onDestroy()
        webView.destroy()
        // A destroy caused by a configuration change has isFinishing false, so no close is
        // reported then.
        if (isFinishing) ad.events.onAdClosed()
    }

    companion object {
        var showing: InterstitialAd? = null
    }
}
