/*
 * Gives every existing document a UUID built from its ID, number, type and open date. It then sets
 * each document's SESSION_UUID from the UUID of its session's opening document. The single step
 * runs one update per document type first and only then the session update, because that update
 * reads the UUIDs the first pass wrote.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

import ru.obvonex.tabletpos.engine.migration.MigrationStep;

public class Migration400 extends Migration {

    public Migration400(Context context) {
        super(context);
    }

    @Override
    protected List<MigrationStep> getSteps() {
        LinkedList<MigrationStep> steps = new LinkedList<>();
        steps.add(new DocumentUuidMigration());

        return steps;
    }

    @Override
    protected String getVersion() {
        return "4.0.0";
    }

    @Override
    protected int getVersionCode() {
        return 4000000;
    }

    /** Миграция для заполнения uuid документов */
    private static class DocumentUuidMigration implements MigrationStep {

        /**
         * Yields 36 characters in 8-4-4-4-12 groups. ID is padded to nine digits: its first eight
         * fill group one and its last opens group two. NUMBER is padded to nine digits and fills
         * the rest up to group four. Then come two type digits and yyMMddHHmmss from OPEN_DATE.
         * For example, ID 5, NUMBER 42 and ordinal 2 give 00000000-5000-0000-4202- followed by the
         * date.
         */
        private String uuidSql = "UPDATE [DOCUMENTS] SET UUID=\n" +
                "substr('000000000' || ID, -9, 8)\n" +
                "||'-'\n" +
                "||substr('000000000' || ID, -1, 1)\n" +
                "||substr('000000000' || NUMBER, -9, 3)\n" +
                "||'-'\n" +
                "||substr('000000000' || NUMBER, -6, 4)\n" +
                "||'-'\n" +
                "||substr('000000000' || NUMBER, -2, 2)\n" +
                "||substr('00' || ?, -2, 2)\n" +
                "||'-'\n" +
                "||substr(strftime('%Y%m%d%H%M%S', OPEN_DATE), 3, 12) \n" +
                "where TYPE=?";

        /**
         * Keeps the opening document's UUID for the same SESSION_NUMBER but puts 99 at characters
         * 22–23, where the type digits sit. A document with no matching OPEN_SESSION row gets
         * NULL.
         */
        private String sessionUuidSql = "UPDATE DOCUMENTS SET SESSION_UUID = \n" +
                "    (    \n" +
                "select substr(d2.UUID, 0, 22) || '99' || substr(d2.UUID, 24, 13) as NEW_SESSION_UUID\n" +
                "from [DOCUMENTS] as d1\n" +
                "left join [DOCUMENTS] as d2 on d1.[SESSION_NUMBER]=d2.SESSION_NUMBER\n" +
                "and d2.TYPE = 'OPEN_SESSION'\n" +
                "where d1.ID = DOCUMENTS.ID\n" +
                ")";

        /**
         * Заполняет uuid для документов типа type
         * @param db база данных
         * @param type тип документа
         */
        private void fillUuid(SQLiteDatabase db, DocumentType type) {
            // The ordinal fills the type digits and the name selects the rows, so a type with no
            // documents changes nothing.
            db.execSQL(uuidSql, new Object[] {type.ordinal(), type.name()});
        }

        @Override
        public void execute(SQLiteDatabase db) throws ConverterException {
            for (DocumentType type : DocumentType.values()) {
                fillUuid(db, type);
            }
            db.execSQL(sessionUuidSql);
        }

        /**
         * Ordinals are written into the UUIDs, so reordering these constants changes the generated
         * digits.
         */
        public enum DocumentType {
            CASH_INCOME,
            CASH_OUTCOME,
            SELL,
            PAYBACK,
            ACCEPT,
            RETURN,
            WRITE_OFF,
            FPRINT,
            INVENTORY,
            OPEN_SESSION,
            CLOSE_SESSION,
            REVALUATION,
            OPEN_TARE
        }
    }
}
