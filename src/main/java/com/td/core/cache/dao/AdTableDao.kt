/*
 * A cache DAO for one bean class. The @ColumnInfo names on each method's parameters are the WHERE
 * columns, in order, for the values its lambda returns.
 */
package com.td.core.cache.dao

import com.td.common.iso.annotation.ColumnInfo
import com.td.core.base.bean.BaseAdBean
import com.td.core.base.load.AdBeanDao
import com.td.core.cache.CacheDatabase

/**
 * One row per unit: a saved bean replaces the unit's earlier one.
 */
internal open class AdTableDao<Bean : BaseAdBean>(private val beanClass: Class<Bean>) : AdBeanDao<Bean>(CacheDatabase.instance) {

    /**
     * appId is not stored, so the row is keyed by unit alone.
     */
    override fun saveBean(bean: Bean, unitId: String, appId: String) = replace(bean, unitId)

    private fun replace(bean: Bean, @ColumnInfo(columnName = "unit_id") unitId: String) {
        // With no saved row, the bean is inserted; otherwise every column of the unit's rows is
        // overwritten, nulls included.
        if (findByUnitId(unitId) == null) {
            insert(bean)
        } else {
            update(bean, { arrayOf(unitId) }, null)
        }
    }

    override fun findByUnitId(@ColumnInfo(columnName = "unit_id") unitId: String): Bean? =
        select(beanClass, { arrayOf(unitId) }, null, null, null).firstOrNull()

    /**
     * ("banner-1", "r7") selects where unit_id = ? AND id = ? with ["banner-1", "r7"].
     */
    override fun findByUnitIdAndRequest(
        @ColumnInfo(columnName = "unit_id") unitId: String, @ColumnInfo(columnName = "id") requestId: String
    ): Bean? = select(beanClass, { arrayOf(unitId, requestId) }, null, null, null).firstOrNull()

    /**
     * Whether a still valid bean is saved for the unit.
     */
    override fun isCached(@ColumnInfo(columnName = "unit_id") unitId: String, appId: String): Boolean =
        select(beanClass, { arrayOf(unitId) }, null, null, null).any { it.isValid() }

    /**
     * Removes all of the unit's rows.
     */
    override fun deleteByUnitId(@ColumnInfo(columnName = "unit_id") unitId: String) = delete(beanClass, { arrayOf(unitId) })
}
