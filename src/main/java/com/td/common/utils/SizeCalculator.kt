package com.td.common.utils

import kotlin.math.abs

object SizeCalculator {
    data class Size(val width: Int, val height: Int)

    /**
     * The listed size whose width and height differ least, in sum, from the screen's.
     */
    fun findBestSize(width: Int, height: Int, sizes: List<Size>): Size =
        sizes.minBy { abs(it.width - width) + abs(it.height - height) }
}
