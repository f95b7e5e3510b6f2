/*
 * Stores one StrategyBean per unit ID in the shared cache database through a singleton DAO. A
 * write first looks for a row with the same unit ID, then inserts or updates it. Reads return
 * either all rows or the first row that matches.
 */
package com.td.core.cache.dao

import com.td.common.iso.BaseDao
import com.td.common.iso.annotation.ColumnInfo
import com.td.core.cache.CacheDatabase
import com.td.core.cache.entity.StrategyBean

object StrategyDao : BaseDao(CacheDatabase.instance) {

    /**
     * 增加或者修改StrategyBean
     * @param strategy StrategyBean
     * @param unitId 融合ID
     */
    fun addOrUpdateStrategy(
        strategy: StrategyBean, @ColumnInfo(columnName = "unit_id") unitId: String = strategy.unitId
    ) {
        if (getStrategyByUnitId(unitId) == null) {
            insert(strategy)
        } else {
            // unitId defaults to strategy.unitId, and the lambda passes it as the only selection
            // argument.
            update(strategy, { arrayOf(unitId) }, null)
        }
    }

    /**
     * 获取StrategyBean列表
     * @return StrategyBean列表
     */
    fun getAllStrategy(): List<StrategyBean> {
        return select(StrategyBean::class.java, null, null, null, null)
    }

    /**
     * 获取StrategyBean
     * @param unitId 融合ID
     * @return StrategyBean
     */
    fun getStrategyByUnitId(@ColumnInfo(columnName = "unit_id") unitId: String): StrategyBean? {
        val beans = select(StrategyBean::class.java, { arrayOf(unitId) }, null, null, null)
        // No match gives null; if several rows match, only the first one returned is used.
        return if (beans.isEmpty()) {
            null
        } else {
            beans[0]
        }
    }
}
