/*
 * Stores profiles (TransactionGroup) in PROFILES, with each right in its own PROFILES_RIGHTS row.
 * Insert and update write the main row from buildValues, then rewrite the profile's rights, and
 * delete removes the rights first. A plain read uses a LEFT JOIN that returns one row per right,
 * and wrap folds those rows back into one profile per ID with its rights list. Subquery and joined
 * reads go through the base class and readProfile, which reads only ID, CODE and NAME.
 */
package ru.obvonex.tabletpos.engine.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.SimpleListCursor;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.access.TransactionGroup;
import ru.obvonex.tabletpos.engine.access.UserRight;

public class ProfileDao extends AbstractDao {

    public ProfileDao(TransactionManager transactionManager) {
        super(transactionManager);
        searchEnabled = true;
    }

    @Override
    protected boolean afterInsert(SQLiteDatabase db, ContentValues row,
                               IdentifiedEntity item) throws Exception {
        return saveProfile(db, row, (TransactionGroup) item);
    }

    protected boolean saveProfile(SQLiteDatabase db, ContentValues row,
                                  TransactionGroup profile) {
        // The row may carry a code made by buildValues, so copying CODE back keeps the entity's
        // code equal to the stored one.
        profile.setCode(row.getAsString("CODE"));
        // insertRights takes PROFILE_ID from profile.getId(), so the id must already be set on the
        // entity when this runs.
        insertRights(db, profile);
        return true;
    }

    @Override
    protected boolean afterUpdate(SQLiteDatabase db, ContentValues row,
                                 IdentifiedEntity item) throws Exception {
        return updateProfile(db, row, (TransactionGroup) item);
    }

    protected boolean updateProfile(SQLiteDatabase db, ContentValues row,
                                    TransactionGroup profile) {
        // Delete then insert replaces the whole set, so rights taken off the entity vanish from
        // the table and each right in the current list gets a fresh row.
        deleteRights(db, profile.getId());
        insertRights(db, profile);
        return true;
    }

    @Override
    protected void beforeDelete(SQLiteDatabase db, Long id) {
        // Rights go before the profile row, so no PROFILES_RIGHTS row is left pointing at a
        // deleted profile id.
        deleteRights(db, id);
    }

    private void deleteRights(SQLiteDatabase db, Long id) {
        // Long.toString unboxes id, so a null id throws NullPointerException here.
        db.delete("PROFILES_RIGHTS", "PROFILE_ID = ?",
                new String[]{Long.toString(id)});
    }

    private void insertRights(SQLiteDatabase db, TransactionGroup profile) {
        // One ContentValues is reused. PROFILE_ID is set once and RIGHT is overwritten each pass,
        // so every insert writes one right. An empty rights list inserts nothing.
        ContentValues profilesRights = new ContentValues();
        profilesRights.put("PROFILE_ID", profile.getId());
        for (UserRight right : profile.getRights()) {
            // The enum name is stored, and wrap turns it back into a right with UserRight.valueOf.
            profilesRights.put("RIGHT", right.name());
            db.insert("PROFILES_RIGHTS", null, profilesRights);
        }
    }

    @Override
    protected ContentValues toContentValues(IdentifiedEntity item) {
        return buildValues((TransactionGroup) item);
    }

    protected ContentValues buildValues(TransactionGroup profile) {
        ContentValues values = new ContentValues();
        // ID goes in only when the entity has one. A new profile with a null id leaves the column
        // out of the row.
        if (profile.getId() != null) {
            values.put("ID", profile.getId());
        }
        // A null code gets a generated one. The code goes to CODE and the name to NAME.
        if (profile.getCode() == null) {
            values.put("CODE", getNextCode());
        } else {
            values.put("CODE", profile.getCode());
        }
        values.put("NAME", profile.getName());
        return values;
    }

    @Override
    public Object mapRow(Cursor c, boolean isJoined, String alias) {
        return readProfile(c, isJoined, alias);
    }

    public TransactionGroup readProfile(Cursor c, boolean isJoined, String alias) {
        TransactionGroup profile = null;
        // The alias prefixes each column name, as UserDao's join needs. getColumnIndexOrThrow
        // throws IllegalArgumentException when a column is absent.
        int id = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", alias));
        int code = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("CODE", alias));
        int name = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("NAME", alias));
        // A null ID, as when a LEFT JOIN from USERS finds no profile, gives null instead of a
        // profile.
        if (!c.isNull(id)) {
            profile = new TransactionGroup(c.getLong(id), c.getString(code), c.getString(name));
        }
        return profile;
    }

    @Override
    public Cursor2<TransactionGroup> wrap(Cursor c, boolean isJoined) {
        Cursor2<TransactionGroup> cursor;
        if (isJoined) {
            // A joined cursor holds no rights rows, so the base wrapper maps it row by row.
            cursor = super.wrap(c, isJoined);
        } else {
            List<TransactionGroup> profiles = new ArrayList<TransactionGroup>();
            TransactionGroup profile = null;
            Long lastId = null;
            try {
                // one row per right; consecutive rows with the same ID belong to one profile
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndexOrThrow("ID");
                    do {
                        Long id = c.getLong(columnIndex);
                        // Only consecutive rows are merged. Rows (1,A), (1,B), (2,null) give
                        // profile 1 with rights [A, B] and profile 2 with none. If rows of one
                        // profile were not adjacent, a second entry with the same ID would be
                        // added.
                        if (!id.equals(lastId)) {
                            profile = readProfile(c, false, null);
                            profiles.add(profile);
                            lastId = id;
                        }
                        String rights = c.getString(c
                                .getColumnIndexOrThrow("RIGHT"));
                        // A profile without rights comes back from the LEFT JOIN as a single row
                        // with a null RIGHT. It is still added, with an empty list. An unknown
                        // name makes valueOf throw IllegalArgumentException.
                        if (rights != null) {
                            profile.getRights()
                                    .add(UserRight.valueOf(rights));
                        }
                    } while (c.moveToNext());
                }
            } finally {
                // The cursor closes even when mapping throws. The caller gets a list-backed cursor
                // over profiles already read, not the database cursor.
                if (c != null) {
                    c.close();
                }
            }
            cursor = new SimpleListCursor<TransactionGroup>(profiles);
        }
        return cursor;
    }

    @Override
    public String selectSql(boolean subQuery) {
        if (subQuery) {
            return super.selectSql(subQuery);
        }
        // This join returns one row per right and matches the grouping in wrap.
        return "select * from PROFILES LEFT JOIN PROFILES_RIGHTS ON PROFILES.ID = PROFILES_RIGHTS.PROFILE_ID";
    }

    @Override
    public String getTableName() {
        return "PROFILES";
    }

    @Override
    protected void afterDeleteAll(SQLiteDatabase db) throws Exception {
        super.afterDeleteAll(db);
        // Rights rows are cleared after the base hook, so none stay behind once the profiles are
        // gone.
        db.execSQL("delete from PROFILES_RIGHTS");
    }
}
