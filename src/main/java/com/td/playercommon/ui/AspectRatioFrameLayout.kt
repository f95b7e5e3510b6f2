/*
 * Measures normally first, then shrinks one side so that width over height equals the video's
 * ratio, and measures the children again at that exact size.
 */
package com.td.playercommon.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Fits the largest frame of the video's aspect ratio (width / height) into the space it is given.
 */
class AspectRatioFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * 0 means no ratio is known; onMeasure then keeps the size the parent gave.
     */
    private var videoAspectRatio = 0f

    fun setVideoAspectRatio(aspectRatio: Float) {
        // Skipping an equal value avoids a needless layout pass.
        if (videoAspectRatio != aspectRatio) {
            videoAspectRatio = aspectRatio
            requestLayout()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (videoAspectRatio <= 0f || measuredWidth == 0 || measuredHeight == 0) return
        var width = measuredWidth
        var height = measuredHeight
        // Example: a 1000x500 space (2.0) with ratio 1.5 narrows to width 750; a 500x1000 space
        // (0.5) shortens to height 333.
        if (width.toFloat() / height > videoAspectRatio) {
            width = (height * videoAspectRatio).toInt()
        } else {
            height = (width / videoAspectRatio).toInt()
        }
        // The second measure uses EXACTLY specs so the children lay out in the fitted frame.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
    }
}
