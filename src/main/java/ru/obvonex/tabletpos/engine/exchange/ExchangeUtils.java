/*
 * Static helpers for exchange file names and for data access to channels and exchange tasks. Every
 * data-access method runs under Locks.primaryLock and releases it in finally, so DAO calls are
 * serialised with other users of that lock. Changes to channels are written to EventJournal only
 * after the DAO reports success. updateExchangeTask groups several saves into one transaction.
 */
package ru.obvonex.tabletpos.engine.exchange;

import android.content.res.Resources;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.obvonex.tabletpos.Locks;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.query.DocumentRepository;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.channel.AbstractChannel;
import ru.obvonex.tabletpos.engine.channel.ExchangeChannel;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;

import org.apache.commons.lang3.time.DateFormatUtils;

public class ExchangeUtils {

    /**
     * Replaces each template token, whose text comes from resources, with the current value. The
     * date becomes, for example, 05-03-2024_14-07-09. The report number is the next id: a stored
     * export report id of 41 gives "42". Every occurrence of a token is replaced, and text that is
     * not a token is left unchanged.
     */
    public static String replaceFileNameTemplates(String fileName, Resources resources) {
        final AppSettings settings = AppSettings.getInstance();
        return fileName
                .replace(resources.getString(R.string.dlg_filename_template_date_time_template),
                        DateFormatUtils.format(new Date(), "dd-MM-yyyy_HH-mm-ss", Locale.US))
                .replace(resources.getString(R.string.dlg_filename_template_pos_number_template),
                        String.valueOf(settings.getAstuPosNumber()))
                .replace(resources.getString(R.string.dlg_filename_template_unit_number_template),
                        String.valueOf(settings.getAstuUnitNumber()))
                .replace(resources.getString(R.string.dlg_filename_template_report_number_template),
                        String.valueOf(AppSettings.getInstance().getExportReportId() + 1));
    }

    public static AbstractChannel getChannel(long id) {
        Locks.primaryLock.lock();
        try {
            return EngineProvider.getEngine().getChannelDao().findById(id, false);
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * The rows are copied into a list and the cursor is closed before the lock is released, so the
     * result can be used freely.
     */
    public static List<AbstractChannel> getAllChannels() {
        Locks.primaryLock.lock();
        try {
            Cursor2<AbstractChannel> c = null;
            try {
                c = EngineProvider.getEngine().getChannelDao().query(false);
                return c.toList();
            }
            finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * The lock guards only the opening of the query. The cursor is returned after the lock has
     * been released, so the caller must close it and reads it without the lock.
     */
    public static Cursor2<AbstractChannel> openChannelCursor() {
        Locks.primaryLock.lock();
        try {
            return EngineProvider.getEngine().getChannelDao().query(false);
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    public static boolean insertChannel(AbstractChannel channel) {
        Locks.primaryLock.lock();
        try {
            // The DAO returns false on failure. In that case nothing is journaled and false is
            // passed back to the caller.
            if (!EngineProvider.getEngine().getChannelDao().insert(channel)) {
                return false;
            }

            EventJournal.logItemAdded(R.string.dict_name_channel_properties_text,
                    channel.toString());
            return true;
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    public static boolean updateChannel(AbstractChannel channel) {
        Locks.primaryLock.lock();
        try {
            if (!EngineProvider.getEngine().getChannelDao().update(channel)) {
                return false;
            }

            EventJournal.logItemEdited(R.string.dict_name_channel_properties_text,
                    channel.toString());
            return true;
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    public static boolean deleteChannel(AbstractChannel channel) {
        Locks.primaryLock.lock();
        try {
            // Deletes by id only, so the channel needs a valid id. Its toString is used afterwards
            // only for the journal text.
            if (!EngineProvider.getEngine().getChannelDao().deleteById(channel.getId())) {
                return false;
            }

            EventJournal.logItemRemoved(R.string.dict_name_channel_properties_text,
                    channel.toString());
            return true;
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * A channel counts as used when the document repository holds an entry for this id. This is
     * checked before a channel may be removed.
     */
    public static boolean isChannelUsed(long id) {
        Locks.primaryLock.lock();
        try {
            return EngineProvider.getEngine().getDocumentRepository().exists(id);
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * The task update, the export channels and the import channel are saved in that order inside
     * one transaction. A false result at any step rolls everything back and returns false, and so
     * does any Throwable. The journal event is written only after the transaction is marked
     * successful.
     */
    public static boolean updateExchangeTask(ExchangeChannel exchangeTask, AbstractChannel importChannel,
            List<AbstractChannel> exportChannels, Resources resources) {
        Locks.primaryLock.lock();
        try {
            DaoProvider engine = EngineProvider.getEngine();
            try {
                engine.beginTransaction();
                // Each early exit ends the transaction without marking it successful.
                if (!engine.getExchangeChannelDao().update(exchangeTask)) {
                    engine.endTransaction();
                    return false;
                }
                DocumentRepository documentRepository = engine.getDocumentRepository();
                if (!documentRepository.saveAll(exchangeTask, exportChannels)) {
                    engine.endTransaction();
                    return false;
                }
                if (!documentRepository.save(exchangeTask, importChannel)) {
                    engine.endTransaction();
                    return false;
                }

                engine.setTransactionSuccessful();
                EventJournal.logEvent(LogLevel.INFO, OperationType.AUTO_EXCHANGE,
                        resources.getString(R.string.registered_event_update_exchange_task));
                return true;
            }
            catch (Throwable e) {
                // Any Throwable, including one from the journal call after the transaction is
                // marked successful, leads here and returns false.
                SqlHelper.rollbackTransaction(e, engine);
                return false;
            }
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    public static ExchangeChannel getExchangeTask(Long id) {
        Locks.primaryLock.lock();
        try {
            return EngineProvider.getEngine().getExchangeChannelDao().findById(id, false);
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * The export channels linked to the task are copied into a list, and the cursor is closed
     * inside the lock.
     */
    public static List<AbstractChannel> getExportChannels(ExchangeChannel exchangeTask) {
        Locks.primaryLock.lock();
        try {
            Cursor2<AbstractChannel> c = null;
            try {
                c = EngineProvider.getEngine().getDocumentRepository().search(exchangeTask);
                return c.toList();
            }
            finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    public static AbstractChannel getImportChannel(ExchangeChannel exchangeTask) {
        Locks.primaryLock.lock();
        try {
            return EngineProvider.getEngine().getDocumentRepository().load(exchangeTask);
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }
}
