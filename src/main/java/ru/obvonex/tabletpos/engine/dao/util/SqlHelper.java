/*
 * Static DAO helpers with no shared state. They run a SQL script stored as a raw resource, convert
 * Java values to the strings bound as query arguments, and parse dates back from the same
 * "yyyy-MM-dd HH:mm:ss" form. Others encode lists as JSON or enum ordinals, do BigDecimal money
 * arithmetic, end a transaction after an error, delete a database with its side files and fill a
 * temporary table of days.
 */
package ru.obvonex.tabletpos.engine.dao.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.data.DatabaseSession;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

/**
 * Набор методов для обеспечения работоспособности DAO
 */
public class SqlHelper {

    /**
     * Lines are appended to a buffer, which is executed once a line's last character is ";"; the
     * count of executed statements is returned. Lines are joined with no separator, so a statement
     * spread over lines needs its own spacing at line ends, and text after the final ";" never
     * runs.
     */
    public static int executeScript(Context context, int resourceId, SQLiteDatabase db) throws IOException {

        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            inputStream = context.getResources().openRawResource(resourceId);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder query = new StringBuilder();
            String line;
            int queryCount = 0;
            while (reader.ready()) {
                line = reader.readLine();
                if (line != null) {
                    query.append(line);
                    if (line.endsWith(";")) {
                        String queryStr = query.toString();
                        query.setLength(0);
                        Log.d("TabletPOS", "Proceed sql: " + queryStr);
                        db.execSQL(queryStr);
                        queryCount++;
                    }
                }
            }
            return queryCount;
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }


    /**
     * Rounds the product to a whole number with HALF_UP, e.g. 2.5 × 3 = 7.5 gives 8 and -7.5 gives
     * -8; longValue keeps only the low 64 bits of a larger result.
     */
    public static long multiplyAsLong(BigDecimal first, BigDecimal second) {
        return first.multiply(second)
                .setScale(0, BigDecimal.ROUND_HALF_UP)
                .longValue();
    }

    /**
     * Values with ordinals 0 and 2 give "0, 2"; a null or empty list gives "".
     */
    public static <T extends Enum> String ordinalsToString(List<T> list) {
        StringBuilder b = new StringBuilder();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                b.append(list.get(i).ordinal());
                if (i != list.size() - 1) {
                    b.append(", ");
                }
            }
        }
        return b.toString();
    }

    public static String toJsonArray(List<String> list) {
        JSONArray jsonArray = new JSONArray();

        if (list != null) {
            for (String value : list) {
                jsonArray.put(value);
            }
        }

        return jsonArray.toString();
    }

    /**
     * Text that is not a JSON array is logged and read as an empty list, so bad data looks the
     * same as no items.
     */
    public static List<String> jsonToStringList(String value) {
        List<String> result;
        try {
            JSONArray jsonArray = new JSONArray(value);
            result = new ArrayList<>(jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                String item = jsonArray.getString(i);
                result.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = new ArrayList<>();
        }

        return result;
    }

    /**
     * Null passes through; 150 / 100 gives 1.5, while a non-terminating quotient such as 10 / 3,
     * or a zero divider, makes divide throw ArithmeticException.
     */
    public static BigDecimal divideAsDecimal(Long value, BigDecimal divider) {
        return value == null ? null : new BigDecimal(value).divide(divider);
    }

    /**
     * true gives "1", an enum gives its ordinal, a date gives the text parseSqlDate reads,
     * anything else its toString, and null stays null.
     */
    public static String toSqlValue(Object value) {
        String result;
        if (value instanceof Date) {
            result = DateUtils.formatDate((Date) value, "yyyy-MM-dd HH:mm:ss");
        } else if (value instanceof Boolean) {
            result = ((Boolean) value) ? "1" : "0";
        } else if (value instanceof Enum) {
            result = String.valueOf(((Enum) value).ordinal());
        } else {
            result = value != null
                    ? value.toString()
                    : null;
        }
        return result;
    }

    /**
     * Escapes the backslash and the LIKE wildcards with a backslash.
     */
    public static String escapeLike(String value) {
        // The backslash is replaced first; doing it later would double the backslashes just added,
        // turning "5%" into "5\\%" instead of "5\%".
        return StringUtils.replace(
                StringUtils.replace(
                        StringUtils.replace(value, "\\", "\\\\"),
                        "%", "\\%"),
                "_", "\\_");
    }

    /**
     * Parses a date stored as "yyyy-MM-dd HH:mm:ss".
     */
    public static Date parseSqlDate(String strValue) {
        // Fields come from fixed positions, so the text needs at least 19 characters; only
        // NumberFormatException is caught, logged and turned into null. The month is lowered by
        // one because Calendar months start at zero, and milliseconds are cleared so equal text
        // gives equal Dates in the default time zone.
        Date result;
        if (strValue == null) {
            result = null;
        } else {
            try {
                final int year = Integer.parseInt(strValue.substring(0, 4));
                final int month = Integer.parseInt(strValue.substring(5, 7));
                final int day = Integer.parseInt(strValue.substring(8, 10));
                final int hours = Integer.parseInt(strValue.substring(11, 13));
                final int minutes = Integer.parseInt(strValue.substring(14, 16));
                final int seconds = Integer.parseInt(strValue.substring(17, 19));
                final Calendar calendar = Calendar.getInstance();
                calendar.set(year, month - 1, day, hours, minutes, seconds);
                calendar.set(Calendar.MILLISECOND, 0);
                result = calendar.getTime();
            } catch (NumberFormatException e) {
                Crashlytics.logException(e);
                result = null;
            }
        }
        return result;
    }


    public static void rollbackTransaction(Throwable e, DaoProvider daoProvider) {
        MoneyFormatter.logError(e);
        Log.e("TabletPOS", "Something wrong! Rollback operation!");
        daoProvider.endTransaction();
        Log.e("TabletPOS", "Done!");
    }

    public static void rollbackSession(Throwable e, DatabaseSession session) {
        MoneyFormatter.logError(e);
        Log.e("TabletPOS", "Something wrong! Rollback operation!");
        session.endTransaction();
        Log.e("TabletPOS", "Done!");
    }

    /**
     * Deletes the database file together with its journal, shm, wal and master journal files.
     */
    public static boolean deleteDatabaseFiles(File file) {
        if (file == null) {
            throw new IllegalArgumentException("file must not be null");
        }

        // The result is true if at least one file was removed; each deletion runs in its own
        // statement, so every file is tried even after one fails.
        boolean deleted = false;

        deleted |= file.delete();
        deleted |= new File(file.getPath() + "-journal").delete();
        deleted |= new File(file.getPath() + "-shm").delete();
        deleted |= new File(file.getPath() + "-wal").delete();

        // Master journals are found by listing the parent directory for names starting with the
        // database name plus "-mj"; no parent or an unlistable directory skips this step.
        File dir = file.getParentFile();
        if (dir != null) {
            final String prefix = file.getName() + "-mj";
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File candidate) {
                    return candidate.getName().startsWith(prefix);
                }
            });
            if (files != null) {
                for (File masterJournal : files) {
                    deleted |= masterJournal.delete();
                }
            }
        }
        return deleted;
    }

    /**
     * Empties the temp table TEMP_DATE and inserts one row per day from from to to inclusive, so
     * days 1 to 3 of a month give three rows; the ContentValues is reused because put replaces
     * DATE each pass.
     */
    public static void fillTempDates(SQLiteDatabase db, Date from, Date to) {
        //заполняем дополнительную таблицу с требуемыми деньками
        db.execSQL("CREATE TEMP TABLE IF NOT EXISTS TEMP_DATE(ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, DATE TIMESTAMP NOT NULL)");
        db.execSQL("DELETE FROM TEMP_DATE");
        int diffDays = DateUtils.daysBetween(from, to) + 1;
        ContentValues values = new ContentValues();
        for (int i = 0; i < diffDays; ++i) {
            Date date = DateUtils.addToDate(from, Calendar.DATE, i);
            values.put("DATE", SqlHelper.toSqlValue(date));
            db.insert("TEMP_DATE", null, values);
        }
    }



}
