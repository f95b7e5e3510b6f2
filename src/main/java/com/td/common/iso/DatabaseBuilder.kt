package com.td.common.iso

import android.content.Context
import com.td.common.iso.annotation.Database

object DatabaseBuilder {
    class Builder(private val context: Context) {
        /**
         * Creates the database class and opens the database that its @Database names.
         */
        fun <T : DatabaseHelper> build(cls: Class<T>): T = cls.getDeclaredConstructor().newInstance().apply {
            open(context, cls.getAnnotation(Database::class.java)!!)
        }
    }
}
