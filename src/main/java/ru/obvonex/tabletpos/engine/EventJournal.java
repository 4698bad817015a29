/*
 * Static event journal that writes events to the Android log and, when logging is enabled in
 * AppSettings, to a store reached through the engine's ReportFilter; it also queries, lists,
 * clears and purges stored entries. Every store access runs under primaryLock inside try/finally,
 * so the lock is released even when the store throws. Dictionary helpers format localized messages
 * and funnel into logEvent, then logEventDetailed.
 */
package ru.obvonex.tabletpos.engine;

import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.report.ReportFilter;
import ru.obvonex.tabletpos.engine.report.ReportParams;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.filter.DocumentListFilter.SortMode;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.common.log.LogEntry;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.common.DateUtils;

import static ru.obvonex.tabletpos.Locks.primaryLock;

public class EventJournal {

    /**
     * Stays null until setResources runs, so the dictionary helpers fail with NullPointerException
     * if called before that.
     */
    private static Resources resources;

    public static void setResources(Resources resources) {
        EventJournal.resources = resources;
    }

    /**
     * Returns a cursor over stored entries; the lock covers building and running the query, while
     * the returned cursor is read after the lock is released.
     */
    public static Cursor2<LogEntry> queryEvents(ReportParams params, SortMode sortMode) {
        primaryLock.lock();
        try {
            ReportFilter jf = EngineProvider.getEngine().getReportFilter();
            List<Value> sort = new ArrayList<>();
            // A null sortMode leaves the sort list empty, so query receives a zero-length array.
            if (sortMode != null) {
                switch (sortMode) {
                    case SORT_BY_LEVEL:
                        sort.add(jf.getStart());
                        break;
                    case SORT_BY_TYPE:
                        sort.add(jf.getEnd());
                        break;
                    // Date orders add two values, getTotal then orderById, with the same flag:
                    // false in the DESC case, true in the ACS case.
                    case SORT_BY_DATE_DESC:
                        sort.add(jf.getTotal(false));
                        sort.add(jf.orderById(false));
                        break;
                    case SORT_BY_DATE_ACS:
                        sort.add(jf.getTotal(true));
                        sort.add(jf.orderById(true));
                        break;
                }
            }
            return jf.query(params, true, sort.toArray(new Value[0]));
        }
        finally {
            primaryLock.unlock();
        }
    }

    public static List<String> listNames() {
        primaryLock.lock();
        try {
            return EngineProvider.getEngine().getReportFilter().getTitles();
        }
        finally {
            primaryLock.unlock();
        }
    }

    /**
     * Removes every stored entry through the filter's deleteAll.
     */
    public static void clear() {
        primaryLock.lock();
        try {
            EngineProvider.getEngine().getReportFilter().deleteAll();
        }
        finally {
            primaryLock.unlock();
        }
    }

    public static void purgeOlderThan(int days) {
        primaryLock.lock();
        try {
            // The threshold is the date from DateUtils.getYesterday moved back by days calendar
            // days; for days = 7 it is seven days before that date.
            Date threshold = DateUtils.addToDate(DateUtils.getYesterday(), Calendar.DATE, -days);
            ReportFilter jf = EngineProvider.getEngine().getReportFilter();
            jf.isExpired(threshold);
        }
        finally {
            primaryLock.unlock();
        }
    }

    /**
     * type is a string resource id naming the dictionary and fills the first template argument,
     * title the second; all three dictionary helpers log at INFO under OperationType.DICTS with
     * the user name attached.
     */
    public static void logItemAdded(int type, String title) {
        String message = String.format(resources.getString(R.string.registered_event_added_item_to_dict_template),
                resources.getString(type), title);
        logEvent(LogLevel.INFO, OperationType.DICTS, message);
    }

    public static void logItemEdited(int type, String title) {
        String message = String.format(resources.getString(R.string.registered_event_edited_item_into_dict_template),
                resources.getString(type), title);
        logEvent(LogLevel.INFO, OperationType.DICTS, message);
    }

    public static void logItemRemoved(int type, String title) {
        String message = String.format(resources.getString(R.string.registered_event_removed_item_from_dict_template),
                resources.getString(type), title);
        logEvent(LogLevel.INFO, OperationType.DICTS, message);
    }

    public static void logEvent(LogLevel level, OperationType opType, String message) {
        logEventDetailed(level, opType, message, true);
    }

    /**
     * Android log output comes first, outside the lock and regardless of the enabled setting,
     * tagged with the operation type name; INFO maps to Log.i, WARNING to Log.w, any other level
     * to Log.e.
     */
    public static void logEventDetailed(LogLevel level, OperationType opType, String message, boolean hasUser) {
        switch (level) {
            case INFO:
                Log.i(opType.name(), message);
                break;
            case WARNING:
                Log.w(opType.name(), message);
                break;
            default:
                Log.e(opType.name(), message);
        }
        primaryLock.lock();
        try {
            // Returning here still passes through finally, so the lock is released; with logging
            // disabled nothing is stored.
            if (!AppSettings.getInstance().isLogEnabled()) {
                return;
            }
            String result = null;
            // With hasUser false, or no last logged-in user name, the entry stores an empty string
            // as the user.
            if (hasUser) {
                result = AppSettings.getInstance().getLastLoggedInUserName();
            }
            EngineProvider.getEngine().getReportFilter()
                    .insert(new LogEntry(null, level, opType, result == null ? "" : result, message));
        }
        finally {
            primaryLock.unlock();
        }
    }

}
