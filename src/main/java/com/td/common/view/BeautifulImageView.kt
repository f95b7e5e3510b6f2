package com.td.common.view

import android.content.Context
import android.widget.ImageView
import com.td.common.glide.Glide

/**
 * An image view that loads its image from a URL.
 */
class BeautifulImageView(context: Context) : ImageView(context) {
    init {
        scaleType = ScaleType.CENTER_CROP
    }

    fun setImageUrl(url: String) {
        Glide.with(this).load(url).into(this)
    }
}
