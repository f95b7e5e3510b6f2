// Stand-in (see com.td.common.glide.Glide): the load options the SDK sets.
package com.td.common.glide.request

import com.td.common.glide.transformation.a_2

class RequestOptions {
    internal var frameMs: Long? = null
    internal var transformation: a_2? = null

    /**
     * Load the frame at this time of a video rather than an image.
     */
    fun frame(frameMs: Long): RequestOptions {
        this.frameMs = frameMs
        return this
    }

    internal fun merge(other: RequestOptions) = RequestOptions().also {
        it.frameMs = other.frameMs ?: frameMs
        it.transformation = other.transformation ?: transformation
    }

    companion object {
        fun bitmapTransform(transformation: a_2) = RequestOptions().also { it.transformation = transformation }
    }
}
