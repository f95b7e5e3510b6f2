/*
 * Watches taps with a GestureDetector while the WebView still gets every touch.
 */
package com.td.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.webkit.WebView

/**
 * A WebView that reports a tap through its click callback.
 */
class ClickableWebView(context: Context) : WebView(context) {
    /**
     * Null until setClickCallback is called; taps before that are dropped.
     */
    private var clickCallback: (() -> Unit)? = null

    private val tapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            clickCallback?.invoke()
            // Returns false because the detector only observes the tap; its result is ignored.
            return false
        }
    })

    fun setClickCallback(callback: () -> Unit) {
        clickCallback = callback
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The detector sees each event first and reports a single tap, not a scroll.
        tapDetector.onTouchEvent(event)
        // The page still receives the touch, so links and scrolling keep working.
        return super.onTouchEvent(event)
    }
}
