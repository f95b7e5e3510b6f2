/*
 * Opens a SQLite database through SQLiteOpenHelper and builds one table per entity from its
 * @JsonField fields. The helpers tableName, columnName and columnFields are shared with BaseDao,
 * so the schema and the row mapping use the same names.
 */
package com.td.common.iso

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.td.common.iso.annotation.Database
import com.td.common.iso.annotation.JsonField
import com.td.common.iso.annotation.RequiredField
import com.td.common.iso.annotation.Table
import java.lang.reflect.Field

/**
 * Base of a database class: its @Database names the file, the version and the entities, one table each.
 */
abstract class DatabaseHelper {
    /**
     * Set by open(); using it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var db: SQLiteDatabase

    internal fun open(context: Context, database: Database) {
        // writableDatabase opens or creates the file now, so onCreate or onUpgrade runs before
        // open() returns.
        db = object : SQLiteOpenHelper(context, database.name, null, database.version) {
            override fun onCreate(db: SQLiteDatabase) {
                database.entities.forEach { db.execSQL(createSql(it.java)) }
            }

            // A version change drops every table and makes it again
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
                database.entities.forEach { db.execSQL("DROP TABLE IF EXISTS ${tableName(it.java)}") }
                onCreate(db)
            }

            // Rebuilds on downgrade too, because SQLiteOpenHelper's default onDowngrade throws.
            override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) =
                onUpgrade(db, oldVersion, newVersion)
        }.writableDatabase
    }

    private fun createSql(cls: Class<*>): String = columnFields(cls).joinToString(
        prefix = "CREATE TABLE IF NOT EXISTS ${tableName(cls)} (", postfix = ")"
    ) {
        val type = when (it.type) {
            String::class.java -> "TEXT"
            Double::class.javaPrimitiveType, Float::class.javaPrimitiveType -> "REAL"
            else -> "INTEGER"
        }
        "${columnName(it)} $type" + if (it.isAnnotationPresent(RequiredField::class.java)) " NOT NULL" else ""
    }
}

internal fun tableName(cls: Class<*>): String = cls.getAnnotation(Table::class.java)!!.tableName

internal fun columnName(field: Field): String = field.getAnnotation(JsonField::class.java)!!.name

/**
 * The @JsonField fields of the class and its superclasses.
 */
internal fun columnFields(cls: Class<*>): List<Field> = generateSequence(cls) { it.superclass }
    .flatMap { it.declaredFields.asSequence() }
    .filter { it.isAnnotationPresent(JsonField::class.java) }
    .onEach { it.isAccessible = true }
    .toList()
