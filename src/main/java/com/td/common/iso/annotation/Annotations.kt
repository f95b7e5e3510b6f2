package com.td.common.iso.annotation

import kotlin.reflect.KClass

/**
 * The column (and bean key) a field is stored under.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonField(val name: String)

/**
 * The column is NOT NULL.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class RequiredField

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Table(val tableName: String)

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Database(val entities: Array<KClass<*>>, val name: String, val version: Int)

/**
 * On a DAO method's parameter: the column that the parameter's value is matched against.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class ColumnInfo(val columnName: String)
