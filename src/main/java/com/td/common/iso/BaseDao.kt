/*
 * Maps entities to SQLite rows by reflection: @Table gives the table, and the @JsonField fields
 * give the columns. WHERE columns are not passed in. Instead, callerColumns walks the call stack
 * to the DAO subclass method that called insert, update, delete or select and reads its
 * @ColumnInfo parameters. The args lambda must therefore return values in that parameter order.
 */
package com.td.common.iso

import android.content.ContentValues
import android.database.Cursor
import com.td.common.iso.annotation.ColumnInfo

/**
 * Rows are entities; a WHERE clause matches the columns that the calling DAO method names with
 * @ColumnInfo on its parameters, in their order, against the values that the args lambda gives.
 */
open class BaseDao(private val helper: DatabaseHelper) {

    fun insert(entity: Any) {
        helper.db.insert(tableName(entity.javaClass), null, toValues(entity))
    }

    /**
     * Writes every column of the entity, or only those in columns, to the matching rows.
     */
    fun update(entity: Any, args: (() -> Array<String>)?, columns: Array<String>?) {
        // Every field is included, and null fields are written as NULL, so a full update
        // overwrites columns with nulls.
        val values = toValues(entity)
        // Keeps only the named columns; names that match no field are ignored.
        columns?.let { values.keySet().retainAll(it.toSet()) }
        // The values from args must match the caller's @ColumnInfo columns in count and order.
        helper.db.update(tableName(entity.javaClass), values, whereClause(args), args?.invoke())
    }

    fun delete(cls: Class<*>, args: (() -> Array<String>)?) {
        helper.db.delete(tableName(cls), whereClause(args), args?.invoke())
    }

    /**
     * A null args lambda selects every row.
     */
    fun <T> select(cls: Class<T>, args: (() -> Array<String>)?, groupBy: String?, having: String?, orderBy: String?): List<T> {
        helper.db.query(tableName(cls), null, whereClause(args), args?.invoke(), groupBy, having, orderBy).use { cursor ->
            val rows = ArrayList<T>()
            // use() closes the cursor even when mapping a row throws.
            while (cursor.moveToNext()) rows.add(fromCursor(cls, cursor))
            return rows
        }
    }

    /**
     * No args means no WHERE clause, so the statement covers every row.
     */
    private fun whereClause(args: (() -> Array<String>)?): String? =
        args?.let { callerColumns().joinToString(" AND ") { "$it = ?" } }

    /**
     * The @ColumnInfo names of the DAO method that called into this class.
     */
    private fun callerColumns(): List<String> {
        // The runtime class and its superclasses below BaseDao. For BannerDao this starts with
        // BannerDao and AdTableDao, so BaseDao's own frames never match.
        val daoClasses = generateSequence<Class<*>>(javaClass) { it.superclass }.takeWhile { it != BaseDao::class.java }.toList()
        // Frames run from innermost outward, so the nearest DAO method wins.
        for (frame in Throwable().stackTrace) {
            val cls = daoClasses.firstOrNull { it.name == frame.className } ?: continue
            // Overloads sharing the frame's method name are all checked; the first one with
            // annotated parameters supplies the columns.
            cls.declaredMethods.filter { it.name == frame.methodName }.forEach { method ->
                val columns = method.parameterAnnotations.mapNotNull { annotations ->
                    annotations.filterIsInstance<ColumnInfo>().firstOrNull()?.columnName
                }
                // A DAO frame whose method has no annotations is passed over. AdTableDao.saveBean
                // is skipped this way, and its caller replace supplies unit_id.
                if (columns.isNotEmpty()) return columns
            }
        }
        // Thrown when a WHERE clause is needed but no DAO frame has annotated parameters.
        throw IllegalStateException("no @ColumnInfo parameters on the calling DAO method")
    }

    private fun toValues(entity: Any) = ContentValues().apply {
        columnFields(entity.javaClass).forEach {
            // Boxed numbers and booleans keep their type; any other value is stored as its
            // toString().
            when (val value = it.get(entity)) {
                null -> putNull(columnName(it))
                is Int -> put(columnName(it), value)
                is Long -> put(columnName(it), value)
                is Double -> put(columnName(it), value)
                is Float -> put(columnName(it), value)
                is Boolean -> put(columnName(it), value)
                else -> put(columnName(it), value.toString())
            }
        }
    }

    /**
     * The entity class needs a no-argument constructor.
     */
    private fun <T> fromCursor(cls: Class<T>, cursor: Cursor): T = cls.getDeclaredConstructor().newInstance().also { entity ->
        columnFields(cls).forEach {
            val index = cursor.getColumnIndex(columnName(it))
            // A missing column or a NULL value leaves the field at its constructor default.
            if (index < 0 || cursor.isNull(index)) return@forEach
            // Only primitive field types use their own getter; every other type is read as a
            // string.
            it.set(entity, when (it.type) {
                Int::class.javaPrimitiveType -> cursor.getInt(index)
                Long::class.javaPrimitiveType -> cursor.getLong(index)
                Double::class.javaPrimitiveType -> cursor.getDouble(index)
                Float::class.javaPrimitiveType -> cursor.getFloat(index)
                // Booleans are stored as 1 or 0, and any non-zero value reads back as true.
                Boolean::class.javaPrimitiveType -> cursor.getInt(index) != 0
                else -> cursor.getString(index)
            })
        }
    }
}
