package com.td.common.utils

object TimeUtils {
    /**
     * "HH:MM:SS" or "HH:MM:SS.mmm" to whole seconds; -1 for any other text.
     */
    fun parseDuration(duration: String): Int {
        val parts = duration.substringBefore('.').split(':')
        if (parts.size != 3) return -1
        val (hours, minutes, seconds) = parts.map { it.toIntOrNull() ?: return -1 }
        return hours * 3600 + minutes * 60 + seconds
    }
}
