/*
 * Maps rows of the EGAIS_ORG_INFO table to Client objects, and back, through the AbstractDao
 * overrides. When a query is an ItemRecord, getWhereColumns builds one SQL condition for each
 * filter value it holds, and getSelectColumns collects those same filter values in the same order.
 * mapRow reads one cursor row, with an optional alias prefix, into a Client whose address is an
 * ItemPickerDialog. toContentValues flattens a Client into column values for writing. Both
 * directions take their column names from the companion object.
 */
package ru.obvonex.tabletpos.engine.dao.egais

import android.content.ContentValues
import android.database.Cursor
import java.util.Locale
import ru.obvonex.tabletpos.engine.data.QueryBase
import ru.obvonex.tabletpos.engine.core.AbstractDao
import ru.obvonex.tabletpos.engine.core.TransactionManager
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder
import ru.obvonex.tabletpos.engine.data.filter.ItemRecord
import ru.obvonex.tabletpos.engine.data.query.Value
import ru.obvonex.tabletpos.engine.egais.dto.WaybillType
import ru.obvonex.tabletpos.engine.egais2.ItemPickerDialog
import ru.obvonex.tabletpos.engine.egais2.Client

/**
 * Таблица с данными организаций ЕГАИС
 */
class EgaisOrgInfoTable(db: TransactionManager) : AbstractDao<Client>(db) {

    /**
     * The call is qualified with the class name so that it reaches the companion's getTableName.
     * An unqualified call here would resolve to this member and recurse forever.
     */
    override fun getTableName() = EgaisOrgInfoTable.getTableName()

    /**
     * Starts from the base class list and appends entries only for an ItemRecord query. Any other
     * query type returns the base list unchanged.
     */
    override fun getSelectColumns(query: QueryBase?): MutableList<String> {
        val args = super.getSelectColumns(query)
        if (query is ItemRecord) {
            QueryBuilder.collectArguments(args, query.operand)
            // These calls run in the same order as the conditions in getWhereColumns: operand,
            // then product, then first, second and third. Product is passed twice to match the two
            // name conditions built there, so keep the two methods in step when adding or
            // reordering filters.
            QueryBuilder.collectArguments(args, query.product as Value?)
            QueryBuilder.collectArguments(args, query.product as Value?)
            QueryBuilder.collectArguments(args, query.first)
            QueryBuilder.collectArguments(args, query.second)
            QueryBuilder.collectArguments(args, query.third)
        }
        return args
    }

    /**
     * Each filter on an ItemRecord becomes a separate entry in the selection list. A filter whose
     * conditionToSql result is null adds nothing, so an ItemRecord with no filter values leaves
     * the base selection unchanged.
     */
    override fun getWhereColumns(query: QueryBase?): MutableList<String> {
        val selection = super.getWhereColumns(query)
        if (query is ItemRecord) {
            // operand filters on CLIENT_REG_ID.
            val condition = QueryBuilder.conditionToSql(EgaisOrgInfoTable.getClientRegIdColumn(), query.operand)
            if (condition != null) {
                selection.add(condition)
            }

            // A single product value is matched against both upper-cased name columns.
            // toContentValues fills those columns with Locale.US upper-case copies of the stored
            // names.
            if (query.product != null) {
                val conditionFullNameUpper = QueryBuilder.conditionToSql(EgaisOrgInfoTable.getFullNameUpperColumn(), query.product as Value?)
                val conditionShortNameUpper = QueryBuilder.conditionToSql(EgaisOrgInfoTable.getShortNameUpperColumn(), query.product as Value?)
                // The name filter is added only when both conditions are non-null. It is then
                // wrapped as one OR group in brackets, so that when the selection entries are
                // joined, a row matches if either its full name or its short name satisfies the
                // condition.
                if (conditionFullNameUpper != null && conditionShortNameUpper != null) {
                    selection.add(String.format("((%1\$s) OR (%2\$s))", conditionFullNameUpper, conditionShortNameUpper))
                }
            }

            // first filters on the INN column, second on TYPE and third on VERSION_WB.
            val conditionIdentity = QueryBuilder.conditionToSql(EgaisOrgInfoTable.getInnColumn(), query.first)
            if (conditionIdentity != null) {
                selection.add(conditionIdentity)
            }

            val conditionType = QueryBuilder.conditionToSql(EgaisOrgInfoTable.getTypeColumn(), query.second)
            if (conditionType != null) {
                selection.add(conditionType)
            }

            val conditionVersionWb = QueryBuilder.conditionToSql(EgaisOrgInfoTable.getVersionWbColumn(), query.third)
            if (conditionVersionWb != null) {
                selection.add(conditionVersionWb)
            }
        }
        return selection
    }

    /**
     * Builds a Client from the cursor's current row. alias, when given, is passed to prefixColumn
     * for every column name, so the same mapping serves queries that select this table under a
     * prefix. toDestination is not used here.
     */
    override fun mapRow(c: Cursor, toDestination: Boolean, alias: String?): Client? {
        // All column indexes are resolved before the null check. A cursor that lacks any of these
        // columns therefore throws, even for a row that would map to null.
        val idColumn = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", alias))
        val typeColumn = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(EgaisOrgInfoTable.getTypeColumn(), alias))
        val identityColumn = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(EgaisOrgInfoTable.getIdentityColumn(), alias))
        val clientRegIdColumn = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(EgaisOrgInfoTable.getClientRegIdColumn(), alias))
        val fullNameColumn = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(EgaisOrgInfoTable.getFullNameColumn(), alias))
        val shortNameColumn = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(EgaisOrgInfoTable.getShortNameColumn(), alias))
        val innColumn = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(EgaisOrgInfoTable.getInnColumn(), alias))
        val kppColumn = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(EgaisOrgInfoTable.getKppColumn(), alias))
        val unpColumn = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(EgaisOrgInfoTable.getUnpColumn(), alias))
        val rnnColumn = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(EgaisOrgInfoTable.getRnnColumn(), alias))
        val addressCountryColumn = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(EgaisOrgInfoTable.getAddressCountryColumn(), alias))
        val addressIndexColumn = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(EgaisOrgInfoTable.getAddressIndexColumn(), alias))
        val addressRegionCodeColumn = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(EgaisOrgInfoTable.getAddressRegionCodeColumn(), alias))
        val addressAreaColumn = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(EgaisOrgInfoTable.getAddressAreaColumn(), alias))
        val addressCityColumn = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(EgaisOrgInfoTable.getAddressCityColumn(), alias))
        val addressPlaceColumn = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(EgaisOrgInfoTable.getAddressPlaceColumn(), alias))
        val addressStreetColumn = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(EgaisOrgInfoTable.getAddressStreetColumn(), alias))
        val addressHouseColumn = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(EgaisOrgInfoTable.getAddressHouseColumn(), alias))
        val addressBuildingColumn = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(EgaisOrgInfoTable.getAddressBuildingColumn(), alias))
        val addressLiterColumn = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(EgaisOrgInfoTable.getAddressLiterColumn(), alias))
        val addressDescriptionColumn = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(EgaisOrgInfoTable.getAddressDescriptionColumn(), alias))
        val stateColumn = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(EgaisOrgInfoTable.getStateColumn(), alias))
        val waybillVersionColumn = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn(EgaisOrgInfoTable.getVersionWbColumn(), alias))

        // A NULL ID means the row holds no organisation record, so the method returns null instead
        // of a Client.
        if (c.isNull(idColumn)) {
            return null
        }

        // TYPE and VERSION_WB hold enum constant names, as written by toContentValues. A NULL
        // becomes a null field. A name that matches no constant makes valueOf throw
        // IllegalArgumentException.
        val type = QueryBuilder.getNullableString(c, typeColumn)?.let { Client.ClientType.valueOf(it) }
        val waybillVersion = QueryBuilder.getNullableString(c, waybillVersionColumn)?.let { WaybillType.valueOf(it) }

        // Values are passed by position, so their order must follow the Client and
        // ItemPickerDialog constructors. The !! on ADDRESS_COUNTRY and ADDRESS_DESCRIPTION makes
        // mapRow throw NullPointerException when either column is NULL.
        return Client(
                QueryBuilder.getNullableLong(c, idColumn),
                type,
                QueryBuilder.getNullableString(c, identityColumn),
                QueryBuilder.getNullableString(c, clientRegIdColumn),
                QueryBuilder.getNullableString(c, fullNameColumn),
                QueryBuilder.getNullableString(c, shortNameColumn),
                QueryBuilder.getNullableString(c, innColumn),
                QueryBuilder.getNullableString(c, kppColumn),
                QueryBuilder.getNullableString(c, unpColumn),
                QueryBuilder.getNullableString(c, rnnColumn),
                ItemPickerDialog(
                        QueryBuilder.getNullableString(c, addressCountryColumn)!!,
                        QueryBuilder.getNullableString(c, addressIndexColumn),
                        QueryBuilder.getNullableString(c, addressRegionCodeColumn),
                        QueryBuilder.getNullableString(c, addressAreaColumn),
                        QueryBuilder.getNullableString(c, addressCityColumn),
                        QueryBuilder.getNullableString(c, addressPlaceColumn),
                        QueryBuilder.getNullableString(c, addressStreetColumn),
                        QueryBuilder.getNullableString(c, addressHouseColumn),
                        QueryBuilder.getNullableString(c, addressBuildingColumn),
                        QueryBuilder.getNullableString(c, addressLiterColumn),
                        QueryBuilder.getNullableString(c, addressDescriptionColumn)!!
                ),
                QueryBuilder.getNullableString(c, stateColumn),
                waybillVersion
        )
    }

    /**
     * Builds a fresh ContentValues holding every column of the table. Nullable Client fields are
     * put as nulls, so an update with these values overwrites those columns with NULL.
     */
    override fun toContentValues(entity: Client): ContentValues {
        val values = ContentValues()
        // ID is put only when the entity already has one. A new entity is written without an
        // explicit ID value.
        if (entity.id != null) {
            values.put("ID", entity.id)
        }
        // Enums are stored by name, which mapRow turns back into a constant with valueOf.
        values.put(EgaisOrgInfoTable.getTypeColumn(), entity.type?.name)
        values.put(EgaisOrgInfoTable.getIdentityColumn(), entity.inn)
        values.put(EgaisOrgInfoTable.getClientRegIdColumn(), entity.regId)
        values.put(EgaisOrgInfoTable.getFullNameColumn(), entity.fullName)
        // The upper-case copy uses Locale.US so the stored search key does not depend on the
        // device locale. For example, "Ооо Вектор" is stored as "ООО ВЕКТОР". fullName is
        // uppercased without a null check, while contact on the next lines goes through a safe
        // call.
        values.put(EgaisOrgInfoTable.getFullNameUpperColumn(), entity.fullName.uppercase(Locale.US))
        values.put(EgaisOrgInfoTable.getShortNameColumn(), entity.contact)
        values.put(EgaisOrgInfoTable.getShortNameUpperColumn(), entity.contact?.uppercase(Locale.US))
        values.put(EgaisOrgInfoTable.getInnColumn(), entity.phone)
        values.put(EgaisOrgInfoTable.getKppColumn(), entity.fax)
        values.put(EgaisOrgInfoTable.getUnpColumn(), entity.bankAccount)
        values.put(EgaisOrgInfoTable.getRnnColumn(), entity.bik)
        // The address is read without a null check, so every Client written here carries an
        // address object. Its fields spread across the ADDRESS_* columns.
        val address = entity.address
        values.put(EgaisOrgInfoTable.getAddressCountryColumn(), address.country)
        values.put(EgaisOrgInfoTable.getAddressIndexColumn(), address.region)
        values.put(EgaisOrgInfoTable.getAddressRegionCodeColumn(), address.district)
        values.put(EgaisOrgInfoTable.getAddressAreaColumn(), address.city)
        values.put(EgaisOrgInfoTable.getAddressCityColumn(), address.locality)
        values.put(EgaisOrgInfoTable.getAddressPlaceColumn(), address.street)
        values.put(EgaisOrgInfoTable.getAddressStreetColumn(), address.house)
        values.put(EgaisOrgInfoTable.getAddressHouseColumn(), address.building)
        values.put(EgaisOrgInfoTable.getAddressBuildingColumn(), address.flat)
        values.put(EgaisOrgInfoTable.getAddressLiterColumn(), address.postCode)
        values.put(EgaisOrgInfoTable.getAddressDescriptionColumn(), address.description)
        values.put(EgaisOrgInfoTable.getStateColumn(), entity.comment)
        // A null waybillVersion is stored as NULL, and mapRow reads it back as null.
        values.put(EgaisOrgInfoTable.getVersionWbColumn(), entity.waybillVersion?.name)
        return values
    }

    /**
     * Holds the table and column names. The public getters let mapping, filtering and writing all
     * use the same strings.
     */
    companion object {
        private val tableName = "EGAIS_ORG_INFO"
        private val typeColumn = "TYPE"
        private val identityColumn = "IDENTITY"
        private val clientRegIdColumn = "CLIENT_REG_ID"
        private val fullNameColumn = "FULL_NAME"
        private val fullNameUpperColumn = "FULL_NAME_UPPER_CASE"
        private val shortNameColumn = "SHORT_NAME"
        private val shortNameUpperColumn = "SHORT_NAME_UPPER_CASE"
        private val innColumn = "INN"
        private val kppColumn = "KPP"
        private val unpColumn = "UNP"
        private val rnnColumn = "RNN"
        private val addressCountryColumn = "ADDRESS_COUNTRY"
        private val addressIndexColumn = "ADDRESS_INDEX"
        private val addressRegionCodeColumn = "ADDRESS_REGION_CODE"
        private val addressAreaColumn = "ADDRESS_AREA"
        private val addressCityColumn = "ADDRESS_CITY"
        private val addressPlaceColumn = "ADDRESS_PLACE"
        private val addressStreetColumn = "ADDRESS_STREET"
        private val addressHouseColumn = "ADDRESS_HOUSE"
        private val addressBuildingColumn = "ADDRESS_BUILDING"
        private val addressLiterColumn = "ADDRESS_LITER"
        private val addressDescriptionColumn = "ADDRESS_DESCRIPTION"
        private val stateColumn = "STATE"
        private val versionWbColumn = "VERSION_WB"

        /**
         * The column getters return the constants unchanged. Renaming a constant renames that
         * column everywhere this class builds SQL or ContentValues.
         */
        fun getTableName() = tableName
        fun getTypeColumn() = typeColumn
        fun getIdentityColumn() = identityColumn
        fun getClientRegIdColumn() = clientRegIdColumn
        fun getFullNameColumn() = fullNameColumn
        fun getFullNameUpperColumn() = fullNameUpperColumn
        fun getShortNameColumn() = shortNameColumn
        fun getShortNameUpperColumn() = shortNameUpperColumn
        fun getInnColumn() = innColumn
        fun getKppColumn() = kppColumn
        fun getUnpColumn() = unpColumn
        fun getRnnColumn() = rnnColumn
        fun getAddressCountryColumn() = addressCountryColumn
        fun getAddressIndexColumn() = addressIndexColumn
        fun getAddressRegionCodeColumn() = addressRegionCodeColumn
        fun getAddressAreaColumn() = addressAreaColumn
        fun getAddressCityColumn() = addressCityColumn
        fun getAddressPlaceColumn() = addressPlaceColumn
        fun getAddressStreetColumn() = addressStreetColumn
        fun getAddressHouseColumn() = addressHouseColumn
        fun getAddressBuildingColumn() = addressBuildingColumn
        fun getAddressLiterColumn() = addressLiterColumn
        fun getAddressDescriptionColumn() = addressDescriptionColumn
        fun getStateColumn() = stateColumn
        fun getVersionWbColumn() = versionWbColumn
    }
}
