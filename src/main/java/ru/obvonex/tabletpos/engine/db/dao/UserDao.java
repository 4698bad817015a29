/*
 * Stores users (Item) in USERS, linked to their profile by PROFILE_ID, and reads them back joined
 * to PROFILES. The default select is JOIN_QUERY, which adds the profile's ID, NAME and CODE under
 * aliased names. readUser then has the injected ProfileDao read those columns into a
 * TransactionGroup. Writes store only the profile id, never the profile's fields or rights. For
 * ProductData queries, extra WHERE and select items come from its price condition, applied to
 * USERS.PROFILE_ID.
 */
package ru.obvonex.tabletpos.engine.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.model.ProductData;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.access.Item;
import ru.obvonex.tabletpos.engine.access.TransactionGroup;

public class UserDao extends AbstractDao {
    /**
     * The profile columns are aliased with "PROFILES", and readUser finds them through
     * prefixColumn with that table name. The two QueryBuilder helpers must therefore name columns
     * the same way. The LEFT JOIN keeps users without a profile, with null profile columns.
     */
    public static final String JOIN_QUERY = "select USERS.*, "
            + QueryBuilder.aliasColumn("ID", "PROFILES") + ", "
            + QueryBuilder.aliasColumn("NAME", "PROFILES") + ", "
            + QueryBuilder.aliasColumn("CODE", "PROFILES")
            + " from USERS LEFT JOIN PROFILES ON USERS.PROFILE_ID = PROFILES.ID";

    /**
     * Gives the same string as columnsFor("USERS").
     */
    public static final String USER_COLUMNS =
            QueryBuilder.aliasColumn("ID", "USERS") + ", "
                    + QueryBuilder.aliasColumn("CODE", "USERS") + ", "
                    + QueryBuilder.aliasColumn("NAME", "USERS") + ", "
                    + QueryBuilder.aliasColumn("PASSWORD_HASH", "USERS")
                    + ", "
                    + QueryBuilder.aliasColumn("PROFILE_ID", "USERS");

    /**
     * Reads the profile part of each joined row. It must be non-null when readUser runs with
     * isJoined false.
     */
    private ProfileDao profileDao;

    public UserDao(TransactionManager transactionManager, ProfileDao profileDao) {
        super(transactionManager);
        this.profileDao = profileDao;
        searchEnabled = true;
    }

    @Override
    protected boolean afterInsert(SQLiteDatabase db, ContentValues row,
                               IdentifiedEntity item) throws Exception {
        // Insert writes nothing past the USERS row. The only follow-up is copying the stored code
        // back onto the entity.
        return applyCode(db, row, (Item) item);
    }

    @Override
    public String selectSql(boolean subQuery) {
        if (subQuery) {
            return super.selectSql(subQuery);
        }
        return JOIN_QUERY;
    }

    @Override
    protected ContentValues toContentValues(IdentifiedEntity item) {
        return buildValues((Item) item);
    }

    protected ContentValues buildValues(Item item) {
        ContentValues values = new ContentValues();
        if (item.getId() != null) {
            values.put("ID", item.getId());
        }
        // CODE takes the item's code, or a generated code when the code is null; NAME takes
        // getName().
        if (item.getCode() == null) {
            values.put("CODE", getNextCode());
        } else {
            values.put("CODE", item.getCode());
        }
        values.put("NAME", item.getName());
        // The null is written explicitly, so clearing the hash on the entity also clears it in the
        // row on update.
        if (item.getPasswordHash() != null) {
            values.put("PASSWORD_HASH", item.getPasswordHash());
        } else {
            values.putNull("PASSWORD_HASH");
        }
        // A user without a profile (getProfile() returning null) leaves PROFILE_ID out, so an update
        // keeps the stored profile.
        if (item.getProfile() != null) {
            // A profile that has no id yet stores a null PROFILE_ID.
            values.put("PROFILE_ID", item.getProfile().getId());
        }
        return values;
    }

    @Override
    public Object mapRow(Cursor c, boolean isJoined, String alias) {
        return readUser(c, isJoined, alias);
    }

    public Item readUser(Cursor c, boolean isJoined, String alias) {
        Item user = null;
        TransactionGroup profile = null;

        // User columns are resolved under the given alias. The profile columns are resolved
        // separately in readProfile.
        int id = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", alias));
        int code = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("CODE", alias));
        int name = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("NAME", alias));
        int passwordHash = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("PASSWORD_HASH", alias));

        if (!c.isNull(id)) {
            // With isJoined true no profile is read, and the user gets a null profile. Otherwise
            // the cursor must carry JOIN_QUERY's aliased profile columns.
            if (!isJoined) {
                // Returns null when the LEFT JOIN found no profile, so the user is built with a
                // null profile.
                profile = profileDao.readProfile(c, true, profileDao.getTableName());
            }
            user = new Item(c.getLong(id), c.getString(code), c.getString(name), c.getString(passwordHash),
                    profile);
        }
        return user;
    }

    protected boolean applyCode(SQLiteDatabase db, ContentValues row,
                                Item user) {
        // Copies the stored CODE, which may have been generated in buildValues, back onto the
        // entity.
        user.setCode(row.getAsString("CODE"));
        return true;
    }

    @Override
    public String getTableName() {
        return "USERS";
    }

    /**
     * Builds the aliased column list for any table alias. For example, columnsFor("USERS") equals
     * USER_COLUMNS.
     */
    public static String columnsFor(String tableName) {
        StringBuilder columns = new StringBuilder();
        return columns.append(QueryBuilder.aliasColumn("ID", tableName)).append(", ")
                .append(QueryBuilder.aliasColumn("CODE", tableName)).append(", ")
                .append(QueryBuilder.aliasColumn("NAME", tableName)).append(", ")
                .append(QueryBuilder.aliasColumn("PASSWORD_HASH", tableName)).append(", ")
                .append(QueryBuilder.aliasColumn("PROFILE_ID", tableName)).toString();
    }

    @Override
    public List<String> getWhereColumns(QueryBase queryData) {
        List<String> columns = super.getWhereColumns(queryData);
        if (queryData instanceof ProductData) {
            ProductData productData = (ProductData) queryData;
            // The ProductData price condition is turned into SQL on USERS.PROFILE_ID. A null
            // result adds no clause.
            String priceProfileColumn = QueryBuilder.conditionToSql(
                    getTableName() + ".PROFILE_ID", productData.price);
            if (priceProfileColumn != null) {
                columns.add(priceProfileColumn);
            }
        }
        return columns;
    }

    @Override
    public List<String> getSelectColumns(QueryBase queryBase) {
        List<String> columns = super.getSelectColumns(queryBase);
        if (queryBase instanceof ProductData) {
            // Hands the select list and the same price condition to collectArguments, which may
            // append items derived from that condition.
            QueryBuilder.collectArguments(columns, ((ProductData) queryBase).price);
        }
        return columns;
    }
}
