/*
 * Migration from version code 1000001 to 1000002, named "1.0.2", with a single step that hashes
 * stored user passwords. The step first reads the ID and PASSWORD of every USERS row into a list
 * and closes the cursor. It then rewrites each non-null password whose length is not 40 with its
 * SHA-1 result from Sha1Utils. Each rewrite must change exactly one row, or a ConverterException
 * stops the migration.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.migration.MigrationStep;
import ru.evotor.utils.Sha1Utils;

public class UsersPasswordHashConverter extends Migration {
    public UsersPasswordHashConverter(Context context) {
        super(context);
    }

    @Override protected List<MigrationStep> getSteps() {
        List<MigrationStep> steps = new LinkedList<MigrationStep>();
        steps.add(new PasswordHashingStep());
        return steps;
    }

    @Override protected String getVersion() {
        return "1.0.2";
    }

    @Override protected int getVersionCode() {
        return 1000002;
    }

    private static class PasswordHashingStep implements MigrationStep {
        @Override
        public void execute(SQLiteDatabase db) throws ConverterException {
            // Reading all rows before writing keeps the cursor closed while the updates run.
            for (UserRow user : readUsers(db)) {
                // a stored SHA-1 hex digest is 40 characters long
                if (user.password != null && user.password.length() != 40) {
                    // A plain password of exactly 40 characters is taken as already hashed and
                    // left unchanged.
                    updatePassword(db, user.id, hashPassword(user.password));
                }
            }
        }

        /**
         * Returns the users in ascending ID order; the list is empty if USERS has no rows.
         */
        private List<UserRow> readUsers(SQLiteDatabase db) {
            List<UserRow> users = new ArrayList<UserRow>();
            Cursor c = db.rawQuery("select * from USERS order by ID asc", null);
            try {
                // moveToFirst returns false on an empty result, so the loop body never runs.
                boolean loadNext = c.moveToFirst();
                int iId = c.getColumnIndex("ID");
                int iPassword = c.getColumnIndex("PASSWORD");
                while (loadNext) {
                    // A NULL column is kept as null, and the caller skips such users.
                    String password = c.isNull(iPassword) ? null : c.getString(iPassword);
                    if (password != null) {
                        // The ID is read with getInt and widened to long in UserRow.
                        users.add(new UserRow(c.getInt(iId), password));
                    } else {
                        users.add(new UserRow(c.getInt(iId), null));
                    }
                    loadNext = c.moveToNext();
                }
            } finally {
                c.close();
            }
            return users;
        }

        private void updatePassword(SQLiteDatabase db, long id, String password)
                throws ConverterException {
            ContentValues values = new ContentValues();
            values.put("PASSWORD", password);
            // Any count other than one, whether zero for a missing ID or more, aborts the
            // migration with the user's ID in the message.
            if (db.update("USERS", values, "ID=?", new String[] {Long.toString(id)}) != 1) {
                throw new ConverterException("Ошибка обновления пароля пользователя с id=" + id);
            }
        }

        /**
         * Returns null for null input, the SHA-1 result on success, and the input itself if
         * hashing throws.
         */
        private String hashPassword(String password) {
            String result = null;
            if (password != null) {
                // Set to the input first, so a thrown error returns the plain value and
                // updatePassword writes the same value back.
                result = password;
                try {
                    result = Sha1Utils.sha1(password);
                } catch (Throwable e) {
                    // hashing failed: keep the stored value unchanged
                }
            }
            return result;
        }

        /**
         * Holds one USERS row's ID and password between the read pass and the update pass.
         */
        private static class UserRow {
            public final long id;
            public final String password;

            UserRow(long id, String password) {
                this.id = id;
                this.password = password;
            }
        }

    }
}
