// Stand-in (see com.td.playercommon.exoplayer2.Player): the utilities the SDK calls.
package com.td.playercommon.exoplayer2.util

import android.content.Context
import android.os.Build

object f0_2 {
    /**
     * The user agent that media requests carry.
     */
    fun c(context: Context, applicationName: String): String =
        "$applicationName (Linux; Android ${Build.VERSION.RELEASE}) ${context.packageName}"

    /**
     * The UTF-8 bytes of the text.
     */
    fun e(value: String): ByteArray = value.toByteArray(Charsets.UTF_8)
}
