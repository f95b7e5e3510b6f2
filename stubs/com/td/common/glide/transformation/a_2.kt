// Stand-in (see com.td.common.glide.Glide): the blur transformation.
package com.td.common.glide.transformation

import android.content.Context
import android.graphics.Bitmap

/**
 * Blurs a bitmap by scaling it down and back up with filtering.
 */
class a_2(context: Context) {
    fun transform(bitmap: Bitmap): Bitmap {
        val small = Bitmap.createScaledBitmap(bitmap, maxOf(1, bitmap.width / SCALE), maxOf(1, bitmap.height / SCALE), true)
        return Bitmap.createScaledBitmap(small, bitmap.width, bitmap.height, true)
    }

    private companion object {
        const val SCALE = 8
    }
}
