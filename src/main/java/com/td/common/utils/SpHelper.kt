/*
 * Single long values in named private SharedPreferences files. putLong uses apply(), so reads in
 * this process see the value at once while the disk write happens in the background.
 */
package com.td.common.utils

import android.content.Context

object SpHelper {
    /**
     * defaultValue is returned when the key is absent.
     */
    fun getLong(context: Context, fileName: String, key: String, defaultValue: Long): Long =
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getLong(key, defaultValue)

    fun putLong(context: Context, fileName: String, key: String, value: Long) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putLong(key, value).apply()
    }
}
