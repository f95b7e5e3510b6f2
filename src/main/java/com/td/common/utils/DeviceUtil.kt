/*
 * Screen size in pixels from the context's display metrics, read fresh on each call.
 */
package com.td.common.utils

import android.content.Context

object DeviceUtil {
    fun screenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun screenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
