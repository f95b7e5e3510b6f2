/*
 * Runs at process start-up: the system creates declared content providers before
 * Application.onCreate, so onCreate hands the context to AppContextHolder early. The provider
 * serves no data, and every query or write returns null or zero.
 */
package com.td.core.context

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

internal class TDContextProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        AppContextHolder.init(context!!.applicationContext)
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun getType(uri: Uri): String? = null
}
