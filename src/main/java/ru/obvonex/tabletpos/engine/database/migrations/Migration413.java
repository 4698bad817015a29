/*
 * Rebuilds the UTM_DOCUMENTS table so that each document's XML is no longer kept in a DATA column
 * but in a file under the app's files directory, and the row keeps the file name and a SHA-1
 * checksum. The single step renames the old table and creates the new layout. It then reads each
 * old row through readRecord, writes its XML to a file through toValues and saveXml, and inserts
 * the new row. Finally it drops the old table. The nested enums parse the text values stored in
 * the old rows. The step is an inner class because it reads the context field inherited from
 * Migration.
 */
package ru.obvonex.tabletpos.engine.database.migrations;

import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import ru.obvonex.tabletpos.engine.migration.ColumnDefinition;
import ru.obvonex.tabletpos.engine.migration.MigrationStep;
import ru.obvonex.tabletpos.engine.migration.RawSqlStatement;
import ru.obvonex.tabletpos.engine.migration.TableBuilder;

import static ru.obvonex.tabletpos.engine.dao.util.QueryBuilder.getNullableString;

/**
 * Миграция таблицы документов УТМ: содержимое документов переносится в xml-файлы.
 *
 */
public class Migration413 extends Migration {

    public Migration413(Context context) {
        super(context);
    }

    /**
     * There is only one step, so convert2 runs UtmDocumentsUpgrade once per call.
     */
    @Override
    protected List<MigrationStep> getSteps() {
        List<MigrationStep> result = new LinkedList();
        result.add(new UtmDocumentsUpgrade());
        return result;
    }

    @Override
    protected String getVersion() {
        return "4.1.3";
    }

    @Override
    protected int getVersionCode() {
        // 4×1000000 + 1×1000 + 3 = 4001003, matching "4.1.3".
        return 4001003;
    }

    /**
     * Перенос данных документов УТМ в xml-файлы.
     *
     */
    private class UtmDocumentsUpgrade implements MigrationStep {

        /**
         * Получить значения полей записи для новой таблицы.
         *
         * @param record запись
         * @param xmlDir каталог для xml-файлов
         * @return — набор значений
         * @throws ConverterException
         */
        protected ContentValues toValues(UtmDocumentRecord record, File xmlDir) throws ConverterException {
            // Builds the row for the new table, using the same column names as the TableBuilder
            // layout in execute; DATA is replaced by XML_NAME and XML_HASH.
            ContentValues values = new ContentValues();
            // readRecord never returns a record without an ID, and execute skips null records, so
            // in this flow every copied row keeps its old ID.
            if (record.getId() != null) values.put("ID", record.getId());
            // name() writes back the same constant text that valueOf parsed in readRecord, so
            // DIRECTION and STATUS keep their stored form.
            values.put("DIRECTION", record.getDirection().name());
            values.put("REPLY_ID", record.getReplyId());
            values.put("STATUS", record.getStatus().name());
            // The file is written before the row is inserted. If the write fails, saveXml throws
            // and execute turns that into ConverterException with the IO error as its cause.
            String xmlFileName = saveXml(xmlDir, record.getData());
            values.put("XML_NAME", xmlFileName);
            // The hash is computed from the record's string, not by reading back the written file.
            values.put("XML_HASH", sha1(record.getData()));
            // A missing message type becomes SQL NULL, which the nullable TYPE column accepts.
            if (record.getType() == null)
                values.putNull("TYPE");
            else
                values.put("TYPE", record.getType().name());
            values.put("REJECT_COMMENT", record.getRejectComment());
            return values;
        }

        /**
         * Сохранить xml-строку в случайно называемый файл каталога.
         *
         * @param xmlDir —  каталог для xml-файлов
         * @param xmlString — строка xml
         * @return — имя файла; ошибка записи выбрасывается как RuntimeException
         */
        private String saveXml(File xmlDir, String xmlString) {
            // The name is chosen before writing. The caller stores only this bare name, not the
            // directory path.
            String xmlFileName = newUniqueName(xmlDir);
            File file = new File(xmlDir, xmlFileName);
            try {
                FileUtils.writeStringToFile(file, xmlString);
                return xmlFileName;
            } catch (IOException e) {
                // The IOException is kept as the cause of the unchecked wrapper.
                throw new RuntimeException("Ошибка записи xml-файла: " + file.getAbsolutePath(), e);
            }
        }

        /**
         * Draws random UUIDs until one names no existing entry in xmlDir; a collision only costs
         * another draw.
         */
        private String newUniqueName(File xmlDir) {
            while (true) {
                String name = UUID.randomUUID().toString();
                File testFile = new File(xmlDir, name);
                if (!testFile.exists())
                    return name;
            }
        }

        /**
         * Прочитать запись.
         *
         * @param  c — cursor
         * @return  - запись или null в случае, если данные не содержат
         * достаточно информации
         */
        private UtmDocumentRecord readRecord(Cursor c) {
            // Column indexes are looked up by name on every call. getColumnIndexOrThrow throws
            // IllegalArgumentException if the old table lacks any of these columns, which aborts
            // the whole copy.
            final int idIdx = c.getColumnIndexOrThrow("ID");
            final int directionIdx = c.getColumnIndexOrThrow("DIRECTION");
            final int replyIdIdx = c.getColumnIndexOrThrow("REPLY_ID");
            final int statusIdx = c.getColumnIndexOrThrow("STATUS");
            final int dataIdx = c.getColumnIndexOrThrow("DATA");
            final int typeIdx = c.getColumnIndexOrThrow("TYPE");
            final int rejectCommentIdx = c.getColumnIndexOrThrow("REJECT_COMMENT");
            // A row with a NULL ID yields null and execute skips it, so such a row is lost when
            // the old table is dropped.
            if (c.isNull(idIdx))
                return null;
            // TYPE may be NULL in old rows, so it is parsed only when present; DIRECTION and
            // STATUS are parsed unconditionally.
            String messageTypeString = getNullableString(c, typeIdx);
            return new UtmDocumentRecord(
                    c.getLong(idIdx),
                    Direction.valueOf(c.getString(directionIdx)),
                    c.getString(replyIdIdx),
                    getNullableString(c, dataIdx),
                    ProcessingStatus.valueOf(c.getString(statusIdx)),
                    messageTypeString != null ? MessageType.valueOf(messageTypeString) : null,
                    getNullableString(c, rejectCommentIdx));
        }

        /**
         * Получить контрольную сумму для строки.
         *
         * @param s — строка
         * @return — контрольная сумма в виде строки
         * @throws ConverterException
         */
        private String sha1(String s) throws ConverterException {
            // Digests the UTF-8 bytes of the string and turns the 20-byte SHA-1 result into a
            // string with the ByteUtils helper. Both checked exceptions are rethrown as
            // ConverterException with the original message.
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                byte[] bytes = md.digest(s.getBytes("UTF-8"));
                return ru.evotor.utils.ByteUtils.bytesToString(bytes);
            } catch (NoSuchAlgorithmException|UnsupportedEncodingException ex) {
                throw new ConverterException(ex.getMessage());
            }
        }

        /**
         * Запись таблицы документов до миграции
         */
        public class UtmDocumentRecord {
            /**
             * Fields are set only by the constructor and there are no setters, so a record is a
             * fixed snapshot of one old row, passed from readRecord to toValues.
             */
            protected Long id;
            private Direction direction;
            private String replyId;
            private String data;
            private ProcessingStatus status;
            private MessageType type;
            private String rejectComment;

            public UtmDocumentRecord(Long id, Direction direction, String replyId, String data, ProcessingStatus status, MessageType type, String rejectComment) {
                this.id = id;
                this.direction = direction;
                this.replyId = replyId;
                this.data = data;
                this.status = status;
                this.type = type;
                this.rejectComment = rejectComment;
            }

            public Long getId() {
                return id;
            }

            public String getReplyId() {
                return replyId;
            }

            public String getData() {
                return data;
            }

            public Direction getDirection() {
                return direction;
            }

            public ProcessingStatus getStatus() {
                return status;
            }

            public MessageType getType() {
                return type;
            }

            public String getRejectComment() {
                return rejectComment;
            }

        }

        /**
         * The order matters. The old table is renamed first so the new one can take its name, the
         * new table exists before any insert, and the old table is dropped only after every row is
         * copied.
         */
        @Override
        public void execute(SQLiteDatabase db) throws ConverterException {

            {
                new RawSqlStatement("ALTER TABLE UTM_DOCUMENTS RENAME TO OLD_UTM_DOCUMENTS").execute(db);
                TableBuilder thisTable = new TableBuilder("UTM_DOCUMENTS");
                {
                    // Old rows are inserted with explicit ID values, which are stored as given.
                    ColumnDefinition column = new ColumnDefinition("ID", "INTEGER");
                    column.setPrimaryKey(true);
                    column.setNotNull(true);
                    column.setAutoIncrement(true);
                    thisTable.addColumn(column);
                }
                {
                    ColumnDefinition column = new ColumnDefinition("DIRECTION", "TEXT");
                    column.setNotNull(true);
                    thisTable.addColumn(column);
                }
                {
                    ColumnDefinition column = new ColumnDefinition("REPLY_ID", "TEXT");
                    thisTable.addColumn(column);
                }
                {
                    ColumnDefinition column = new ColumnDefinition("STATUS", "TEXT");
                    column.setNotNull(true);
                    thisTable.addColumn(column);
                }
                {
                    // XML_NAME and XML_HASH take the place of the old DATA column. Both are NOT
                    // NULL, so every copied row must get a file name and a hash.
                    ColumnDefinition column = new ColumnDefinition("XML_NAME", "TEXT");
                    column.setNotNull(true);
                    thisTable.addColumn(column);
                }
                {
                    ColumnDefinition column = new ColumnDefinition("XML_HASH", "TEXT");
                    column.setNotNull(true);
                    thisTable.addColumn(column);
                }
                {
                    ColumnDefinition column = new ColumnDefinition("TYPE", "TEXT");
                    thisTable.addColumn(column);
                }
                {
                    ColumnDefinition column = new ColumnDefinition("REJECT_COMMENT", "TEXT");
                    thisTable.addColumn(column);
                }
                // Creates the table from the column list; no row is inserted until the loop below.
                thisTable.execute(db);
            }

            // Каталог для xml-файлов находится в каталоге файлов приложения.
            File xmlDir = new File(new File(context.getFilesDir(), "utm"), "xml");
            // mkdirs runs only when the directory is missing. If it fails, the step stops after
            // the rebuild but before any row is read, leaving OLD_UTM_DOCUMENTS and an empty
            // UTM_DOCUMENTS.
            if (!xmlDir.exists() && !xmlDir.mkdirs())
                throw new ConverterException("Невозможно создать папку utm/xml");
            Cursor c = null;
            try {
                // SELECT * suits readRecord, which finds columns by name rather than by position.
                c = db.rawQuery("SELECT * FROM OLD_UTM_DOCUMENTS", null);
                // Places the cursor before the first row, so the first moveToNext lands on row 0;
                // an empty table ends the loop at once.
                c.moveToPosition(-1);
                while (c.moveToNext()) {
                    UtmDocumentRecord record = readRecord(c);
                    if (record == null) continue;
                    // insertOrThrow raises SQLException on a constraint failure, such as a
                    // duplicate ID. The nullColumnHack argument only matters for empty values,
                    // which toValues never returns.
                    db.insertOrThrow("UTM_DOCUMENTS", "", toValues(record, xmlDir));
                }
            } catch (Throwable ex) {
                // Any failure in the loop ends up here, whether from enum parsing, a failed file
                // write or a rejected insert. The drop below is then not reached, so
                // OLD_UTM_DOCUMENTS is left in place.
                ConverterException converterException = new ConverterException("Ошибка чтения данных из таблицы: OLD_UTM_DOCUMENTS");
                converterException.initCause(ex);
                throw converterException;
            } finally {
                if (c != null)
                    c.close();
            }

            // This is reached only when every row was copied without an exception.
            new RawSqlStatement("DROP TABLE OLD_UTM_DOCUMENTS").execute(db);


        }


    }

    /**
     * Constants must spell exactly the text stored in old rows, because readRecord parses with
     * valueOf; removing or renaming one makes rows with that value fail the migration.
     */
    enum ProcessingStatus {
        NEW, PROCESSED, REJECTED, FINISH, ERROR
    }

    /**
     * These are the DIRECTION values accepted from old rows.
     */
    enum Direction {
        IN, OUT
    }

    /**
     * These are the accepted TYPE values; a NULL TYPE needs no constant.
     */
    enum MessageType {
        TICKET
        , CONFIRM_TICKET
        , WAY_BILL_ACT
        , TTN_INFORM_B_REG
        , WAY_BILL
        , QUERY_RESTS
        , REPLY_RESTS
        , QUERY_CLIENTS
        , REPLY_CLIENT
        , ACT_WRITE_OFF
    }


}
