/*
 * Converts ProductInfo rows between ContentValues, cursors and entities, turns ItemOperandPair
 * filters into WHERE fragments and their bound arguments, and reads products together with the
 * summed quantity of their commodities. getWhereColumns emits the placeholders and
 * getSelectColumns collects the matching arguments in the same order, first the name condition and
 * then the ALC_CODE condition. The rawQuery in queryDecimal depends on that order staying aligned.
 * The upper-case name columns and the upper-casing of the search text both use Locale.US, which
 * makes name matching case-insensitive.
 */
package ru.obvonex.tabletpos.engine.dao.egais

import android.content.ContentValues
import android.database.Cursor
import ru.obvonex.tabletpos.engine.data.Cursor2
import ru.obvonex.tabletpos.engine.data.QueryBase
import ru.obvonex.tabletpos.engine.core.AbstractDao
import ru.obvonex.tabletpos.engine.core.BaseQuery
import ru.obvonex.tabletpos.engine.core.CursorIterator
import ru.obvonex.tabletpos.engine.core.TransactionManager
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder.aliasColumn
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder.buildQuery
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder.collectArguments
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder.conditionToSql
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder.getNullableLong
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder.prefixColumn
import ru.obvonex.tabletpos.engine.data.filter.ItemOperandPair
import ru.obvonex.tabletpos.engine.data.filter.NestedItemOperandPair
import ru.obvonex.tabletpos.engine.data.filter.OperandDecimalQuery
import ru.obvonex.tabletpos.engine.egais2.AlcoholKind
import ru.obvonex.tabletpos.engine.egais2.ProductInfo
import java.math.BigDecimal
import java.util.Locale

class ProductInfoTable(db: TransactionManager) : AbstractDao<ProductInfo>(db), OperandDecimalQuery {

    companion object {
        /**
         * Select list of every product column, each passed through aliasColumn with this table's
         * name.
         */
        val columns: String = """
                ${aliasColumn("ID", "EGAIS_PRODUCT_INFO")},
                ${aliasColumn("TYPE", "EGAIS_PRODUCT_INFO")},
                ${aliasColumn("FULL_NAME", "EGAIS_PRODUCT_INFO")},
                ${aliasColumn("FULL_NAME_UPPER_CASE", "EGAIS_PRODUCT_INFO")},
                ${aliasColumn("SHORT_NAME", "EGAIS_PRODUCT_INFO")},
                ${aliasColumn("SHORT_NAME_UPPER_CASE", "EGAIS_PRODUCT_INFO")},
                ${aliasColumn("ALC_CODE", "EGAIS_PRODUCT_INFO")},
                ${aliasColumn("CAPACITY", "EGAIS_PRODUCT_INFO")},
                ${aliasColumn("ALC_VOLUME", "EGAIS_PRODUCT_INFO")},
                ${aliasColumn("PRODUCER_ID", "EGAIS_PRODUCT_INFO")},
                ${aliasColumn("IMPORTER_ID", "EGAIS_PRODUCT_INFO")},
                ${aliasColumn("PRODUCT_V_CODE", "EGAIS_PRODUCT_INFO")}
                """
    }

    override fun mapRow(cursor: Cursor, close: Boolean, tableName: String?): ProductInfo? {
        return readEntity(cursor, close, tableName)
    }

    override fun getTableName(): String {
        return "EGAIS_PRODUCT_INFO"
    }

    override fun toContentValues(entity: ProductInfo): ContentValues {
        return entityToValues(entity)
    }

    /**
     * ID is written only when the entity already has one. TYPE stores the enum name, which
     * readEntity turns back into an AlcoholKind with valueOf.
     */
    protected fun entityToValues(entity: ProductInfo): ContentValues {
        val values = ContentValues()
        if (entity.id != null) {
            values.put("ID", entity.id)
        }
        values.put("TYPE", entity.type.name)
        values.put("FULL_NAME", entity.fullName)
        // Upper-case copies are stored next to the originals so filters can compare against search
        // text that getSelectColumns upper-cases the same way.
        values.put("FULL_NAME_UPPER_CASE", entity.fullName.uppercase(Locale.US))
        values.put("SHORT_NAME", entity.shortName)
        values.put("SHORT_NAME_UPPER_CASE", entity.shortName?.uppercase(Locale.US))
        values.put("ALC_CODE", entity.alcCode)
        values.put("CAPACITY", entity.capacity)
        values.put("ALC_VOLUME", entity.alcVolume)
        values.put("PRODUCER_ID", entity.producerId)
        values.put("IMPORTER_ID", entity.importerId)
        values.put("PRODUCT_V_CODE", entity.productVersionCode)
        return values
    }

    /**
     * Column indexes are looked up through prefixColumn with the given table name, and
     * queryDecimal passes null to use the plain names. Any missing column throws, and a TYPE value
     * that is not an AlcoholKind name makes valueOf throw.
     */
    fun readEntity(cursor: Cursor, close: Boolean, tableName: String?): ProductInfo? {
        val id = cursor.getColumnIndexOrThrow(prefixColumn("ID", tableName))
        val type = cursor.getColumnIndexOrThrow(prefixColumn("TYPE", tableName))
        val fullName = cursor.getColumnIndexOrThrow(prefixColumn("FULL_NAME", tableName))
        val shortName = cursor.getColumnIndexOrThrow(prefixColumn("SHORT_NAME", tableName))
        val alcCode = cursor.getColumnIndexOrThrow(prefixColumn("ALC_CODE", tableName))
        val capacity = cursor.getColumnIndexOrThrow(prefixColumn("CAPACITY", tableName))
        val alcVolume = cursor.getColumnIndexOrThrow(prefixColumn("ALC_VOLUME", tableName))
        val producerId = cursor.getColumnIndexOrThrow(prefixColumn("PRODUCER_ID", tableName))
        val importerId = cursor.getColumnIndexOrThrow(prefixColumn("IMPORTER_ID", tableName))
        val productVersionCode = cursor.getColumnIndexOrThrow(prefixColumn("PRODUCT_V_CODE", tableName))
        // A NULL ID yields null instead of an entity.
        return if (cursor.isNull(id)) {
            null
        } else {
            ProductInfo(
                cursor.getLong(id),
                AlcoholKind.valueOf(cursor.getString(type)),
                cursor.getString(fullName),
                cursor.getString(shortName),
                cursor.getString(alcCode),
                cursor.getString(capacity),
                cursor.getString(alcVolume),
                getNullableLong(cursor, producerId),
                getNullableLong(cursor, importerId),
                cursor.getString(productVersionCode)
            )
        }
    }

    /**
     * Adds up to two fragments after the base ones: an OR of the full-name and short-name
     * conditions, and the ALC_CODE condition built from the operand.
     */
    override fun getWhereColumns(query: QueryBase?): MutableList<String> {
        val list = super.getWhereColumns(query)
        if (query is ItemOperandPair) {
            val item = query.item
            if (item != null) {
                val fullName: String? = conditionToSql("FULL_NAME_UPPER_CASE", item)
                val shortName = conditionToSql("SHORT_NAME_UPPER_CASE", item)
                // The name condition is added only when both conditionToSql calls give SQL.
                if (fullName != null && shortName != null) {
                    list.add(java.lang.String.format("((%1\$s) OR (%2\$s))", fullName, shortName))
                }
            }
            val operand = query.operand
            val alcCode: String? = conditionToSql("ALC_CODE", operand)
            if (alcCode != null) {
                list.add(alcCode)
            }
        }
        return list
    }

    /**
     * Collects bound arguments in the order getWhereColumns places its fragments. The item's text
     * is upper-cased in place, so the caller's query object is changed.
     */
    override fun getSelectColumns(query: QueryBase?): MutableList<String> {
        val list = super.getSelectColumns(query)
        if (query is ItemOperandPair) {
            val item = query.item
            if (item != null) {
                item.text = item.text.uppercase(Locale.US)
                // one argument each for the full and the short name condition
                collectArguments(list, query.item)
                collectArguments(list, query.item)
            }
            // The operand's arguments come after the two name arguments, matching the ALC_CODE
            // fragment that follows the name fragment.
            val operand = query.operand
            collectArguments(list, operand)
        }
        return list
    }

    /**
     * Lists products with their commodity quantity totals. The optional item pair filters the
     * rows, and the nested operand filters on the scaled total.
     */
    override fun queryDecimal(nestedPair: NestedItemOperandPair?): Cursor2<Pair<ProductInfo?, BigDecimal>> {
        val whereColumns = getWhereColumns(nestedPair?.itemPair)
        var having: String = ""
        if (nestedPair != null) {
            val operand = nestedPair.operand
            if (operand != null) {
                // The HAVING condition compares the total after dividing it by SCALE_3 and
                // rounding to three places, the same scaling readPair applies.
                val condition = conditionToSql("ROUND(SUM(QUANTITY) / " + BaseQuery.SCALE_3 + ", 3)", operand)
                if (condition != null) {
                    having = " HAVING $condition"
                }
            }
        }
        // The LEFT JOIN keeps products that have no commodities. The HAVING text is appended
        // directly after the grouping column ID.
        val query =  buildQuery("""
                 SELECT *, SUM(QUANTITY) FROM
                 (
                     SELECT EGAIS_PRODUCT_INFO.*, EGAIS_COMMODITY.QUANTITY AS QUANTITY
                     FROM EGAIS_PRODUCT_INFO
                     LEFT JOIN EGAIS_COMMODITY
                         ON EGAIS_COMMODITY.PRODUCT_INFO_ID = EGAIS_PRODUCT_INFO.ID
                 )
                 """, joinConditions(whereColumns), "ID$having", null, null)
        // Arguments for the WHERE fragments come first and the HAVING operand's arguments last,
        // matching their order in the SQL.
        val arguments = getSelectColumns(nestedPair?.itemPair)
        if (nestedPair != null) {
            collectArguments(arguments, nestedPair.operand)
        }

        // Execute the SQL query and get the cursor
        val cursor = connection.readableDatabase.rawQuery(query, toArray(arguments))

        // Return a CursorIterator for the query results
        return object : CursorIterator<Pair<ProductInfo?, BigDecimal>>(cursor, false) {
            override fun getCurrent(): Pair<ProductInfo?, BigDecimal>? {
                return readPair()
            }

            fun readPair(): Pair<ProductInfo?, BigDecimal> {
                // The total is read by its unaliased result column name and converted to a decimal
                // with the same SCALE_3 divisor used in the HAVING clause.
                var sumQuantity = SqlHelper.divideAsDecimal(
                    cursor.getLong(cursor.getColumnIndexOrThrow("SUM(QUANTITY)")),
                    BaseQuery.SCALE_3
                )
                // A null table name makes readEntity use the plain column names produced by
                // EGAIS_PRODUCT_INFO.*.
                val product = readEntity(
                    cursor,
                    closeOnEnd,
                    null
                )
                return Pair(product, sumQuantity)
            }
        }
    }
}
