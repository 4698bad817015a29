/*
 * Runs automatic data export and import as an Android started service with one background worker.
 * onStartCommand maps each start intent to a Job that carries its startId and queues it. The
 * worker polls the queue, runs the job through an ExchangeSystem from the exchange factory, shows
 * progress and result notifications, and then calls stopSelf with that startId. The worker is also
 * the ExchangeMonitor passed into each exchange. A service stop therefore surfaces as
 * ExchangeException2 inside the exchange, and a main thread waiting on the primary lock gets a
 * pause.
 */
package ru.obvonex.tabletpos.engine.exchange.auto;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;

import ru.obvonex.common.NotificationHelper;
import ru.obvonex.common.NotificationType;
import ru.obvonex.tabletpos.Application;
import ru.obvonex.tabletpos.Locks;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.engine.ScopedLogger;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.db.upgrade.ForbiddenUpgradeHandler;
import ru.obvonex.tabletpos.engine.db.upgrade.UpgradeForbiddenException;
import ru.obvonex.tabletpos.engine.exchange.ExchangeController;
import ru.obvonex.tabletpos.engine.exchange.ExchangeException;
import ru.obvonex.tabletpos.engine.exchange.ExchangeException2;
import ru.obvonex.tabletpos.engine.exchange.ExchangeMonitor;
import ru.obvonex.tabletpos.engine.exchange.ExchangeSystem;
import ru.obvonex.tabletpos.engine.exchange.document.ExchangeFactory;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.engine.channel.ExchangeSystemType;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

/**
 * Сервис автоматического обмена данными
 */
public class AutoExchangeService extends Service {

    /**
     * Action strings are prefixed with the class name; onStartCommand matches the received action
     * against them with equals.
     */
    private static final String EXPORT_ACTION = AutoExchangeService.class.getName() + ".EXPORT";

    private static final String IMPORT_ACTION = AutoExchangeService.class.getName() + ".IMPORT";

    private static final String DOCUMENT_REGISTERED_ACTION = AutoExchangeService.class.getName() + ".DOCUMENT_REGISTERED";

    private static final String TAG = AutoExchangeService.class.getName();

    private NotificationManager notificationManager;

    private Bitmap icon;

    private ConcurrentLinkedQueue<Job> jobQueue;

    private WorkingThread workingThread;

    /**
     * Set in initialize; it stays null if initialize catches UpgradeForbiddenException.
     */
    private ExchangeFactory exchangeTask;

    /**
     * Останавливает авто обмен.
     *
     * @param context Context
     */
    public static void stopExchange(Context context) {
        // Stopping the service only reaches onDestroy, which flags the worker without waiting.
        // Taking primaryLock and releasing it at once then blocks the caller until the current
        // holder lets go. When the worker holds it during an exchange, this returns only after
        // that exchange ends or unwinds through the worker's cancellation path.
        context.stopService(new Intent(context, AutoExchangeService.class));
        // ждем, пока не закончится экспорт или импорт, если он идет
        Locks.primaryLock.lock();
        Locks.primaryLock.unlock();
    }

    /**
     * Builds the export intent without starting anything; startExport passes it to startService.
     */
    public static Intent exportIntent(Context context) {
        Intent intent = new Intent(context, AutoExchangeService.class);
        intent.setAction(EXPORT_ACTION);
        return intent;
    }

    /**
     * Запускает задачу экспорта данных.
     *
     * @param context Context
     */
    public static void startExport(Context context) {
        context.startService(exportIntent(context));
    }

    public static Intent importIntent(Context context) {
        Intent intent = new Intent(context, AutoExchangeService.class);
        intent.setAction(IMPORT_ACTION);
        return intent;
    }

    /**
     * Запускает задачу импорта данных.
     *
     * @param context Context
     */
    public static void startImport(Context context) {
        context.startService(importIntent(context));
    }

    /**
     * Unlike startExport, this request is checked against the settings in onStartCommand and may
     * be dropped there.
     */
    public static void startDocumentRegistered(Context context) {
        Intent intent = new Intent(context, AutoExchangeService.class);
        intent.setAction(DOCUMENT_REGISTERED_ACTION);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        // The worker reads these fields, so they are assigned before its thread starts, and
        // initialize runs first so exchangeTask is set before the first job is polled.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        jobQueue = new ConcurrentLinkedQueue<Job>();
        workingThread = new WorkingThread();
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.tabletpos);
        initialize();
        // Jobs run on this separate thread, so onStartCommand returns at once on the main thread.
        new Thread(workingThread).start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Start");

        // A null intent or an unrecognized action queues nothing.
        if (intent != null) {
            if (EXPORT_ACTION.equals(intent.getAction())) {
                // offer and add behave alike on an unbounded ConcurrentLinkedQueue; both always
                // enqueue.
                jobQueue.offer(new Job(JobType.EXPORT, startId));
            } else if (IMPORT_ACTION.equals(intent.getAction())) {
                jobQueue.add(new Job(JobType.IMPORT, startId));
            } else if (DOCUMENT_REGISTERED_ACTION.equals(intent.getAction())) {
                AppSettings appSettings = AppSettings.getInstance();
                // Если автообмен выключен или выбрана система АСТУ, заканчиваем работу сервиса
                if (!appSettings.isAutoExchangeEnabled() || appSettings.getExchangeSystemType() == ExchangeSystemType.ASTU) {
                    // stopSelf(startId) stops the service only if no later start request has
                    // arrived.
                    stopSelf(startId);
                    return Service.START_NOT_STICKY;
                }
                // A registered document produces the same job as an explicit export request.
                jobQueue.add(new Job(JobType.EXPORT, startId));
            }
        }

        // If the process is killed, the system restarts the service and redelivers each intent
        // whose startId was not yet passed to stopSelf.
        return Service.START_REDELIVER_INTENT;
    }

    private void initialize() {
        try {
            // initialize may throw UpgradeForbiddenException, caught below.
            EngineProvider.getEngine().initialize(this, new ForbiddenUpgradeHandler(this, null));

            // Settings storage is attached only once, so a repeated onCreate does not replace an
            // existing one.
            if (!AppSettings.getInstance().hasStorage()) {
                AppSettings.getInstance().attachStorage(EngineProvider.getEngine().getSettingsSource());
            }
            EventJournal.setResources(getResources());
            exchangeTask = Application.from(getApplicationContext()).getComponent().exchangeManager();
        } catch (UpgradeForbiddenException e) {
            // On failure the service stops itself and exchangeTask stays null.
            stopSelf();
            Log.e(TAG, "Невозможно инициализировать соединение с базой данных", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Destroy");
        // Only sets the flag. The worker sees it at its next loop pass or at the next
        // checkCancelled call inside an exchange.
        workingThread.requestStop();
        super.onDestroy();
    }

    /**
     * Sole consumer of jobQueue; it runs one job at a time, so jobs in this service never overlap.
     */
    private class WorkingThread implements Runnable, ExchangeMonitor {

        /**
         * Written by onDestroy on the main thread and read by the worker; volatile makes the write
         * visible without locking.
         */
        private volatile boolean stopped;

        @Override
        public void run() {
            for (; ; ) {
                // Checked only between jobs; a running job learns of the stop through
                // checkCancelled.
                if (stopped) {
                    return;
                }

                // читаем из очереди задачу на импорт или экспорт
                Job job = jobQueue.poll();

                // еще нет задачи, ждем
                if (job == null) {
                    try {
                        // Polls once a second while the queue is empty. An interrupt just ends the
                        // sleep early, and the loop then rechecks stopped.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // игнорируем
                    }
                    continue;
                }

                try {
                    // выполняем полученную задачу
                    switch (job.type) {
                        case EXPORT:
                            exportData();
                            break;
                        case IMPORT:
                            importData();
                    }

                    // останавливаем сервис обменом с переданным идентификатором
                    AutoExchangeService.this.stopSelf(job.startId);
                } catch (ExchangeException2 ex) {
                    // снимаем блокировку, если она удерживается текущим потоком
                    while (Locks.primaryLock.isHeldByCurrentThread()) {
                        Locks.primaryLock.unlock();
                    }
                    Log.e("TabletPOS", "AutoExchangeService.WorkingThread Terminated");
                    // The worker ends here; jobs still queued are never run.
                    return;
                } catch (Throwable e) {
                    // Any other failure is logged, the job is dropped, and the loop moves on to
                    // the next job.
                    MoneyFormatter.logError(e);
                    // останавливаем сервис обменом с переданным идентификатором
                    AutoExchangeService.this.stopSelf(job.startId);
                }

            }
        }

        public void requestStop() {
            stopped = true;
        }

        /**
         * Exports first to the configured system, then also to the effective system when that
         * differs, using the discount-system notifications. Example: with configured A and
         * effective B, A runs and then B. If A fails while ExchangeController reports auto
         * exchange enabled, B is skipped. If A succeeds, or auto exchange is off, B is still
         * tried.
         */
        public void exportData() throws ExchangeException2 {
            ScopedLogger logger = new ScopedLogger(OperationType.AUTO_EXCHANGE, false);
            AppSettings appSettings = AppSettings.getInstance();
            ExchangeSystemType type = appSettings.getExchangeSystemType();
            boolean success = exportWithNotification(type, logger,
                    NotificationType.EXPORT_EXCHANGE_SYSTEM_PROGRESS,
                    NotificationType.EXPORT_EXCHANGE_SYSTEM_INFO);
            if (!success && ExchangeController.isAutoExchangeEnabled()) {
                return;
            }
            if (type != appSettings.getEffectiveExchangeSystemType()) {
                // The result is ignored, but ExchangeException2 still propagates to run.
                exportWithNotification(appSettings.getEffectiveExchangeSystemType(), logger,
                        NotificationType.EXPORT_DISCOUNT_SYSTEM_PROGRESS,
                        NotificationType.EXPORT_DISCOUNT_SYSTEM_INFO);
            }
        }

        /**
         * Returns false without any notification when the type is null, no exchange exists for it,
         * or prepareExport throws. ExchangeException2 is rethrown so the worker terminates.
         */
        private boolean exportWithNotification(ExchangeSystemType type, ScopedLogger logger,
                                               NotificationType typeProgress,
                                               NotificationType typeInfo
        ) throws ExchangeException2 {
            if (type == null) {
                return false;
            }
            // A null result means no exchange exists for this type.
            ExchangeSystem system = exchangeTask.createExchange(type);
            if (system == null) {
                return false;
            }

            try {
                system.prepareExport(AutoExchangeService.this, true, null, logger);
            } catch (ExchangeException exception) {
                return false;
            }

            // The progress notification appears only after prepareExport succeeded, so a failed
            // preparation leaves no notification.
            NotificationHelper.showNotification(getApplicationContext(), notificationManager,
                    icon, typeProgress, getExportMessage(type, R.string.tablet_pos_exchange_export_data),
                    true, true);
            try {
                // Passing this as the monitor lets the export check for a stop and yield to the
                // main thread.
                system.exportData(AutoExchangeService.this, null, logger, this);

                // Every branch cancels the progress notification before showing the result.
                NotificationHelper.cancelNotification(notificationManager, typeProgress);

                NotificationHelper.showNotification(getApplicationContext(), notificationManager,
                        icon, typeInfo, getExportMessage(type, R.string.tablet_pos_exchange_success_export_data),
                        false, false);
                return true;
            } catch (ExchangeException2 ex) {
                NotificationHelper.cancelNotification(notificationManager, typeProgress);

                String message = getExportMessage(type, R.string.tablet_pos_exchange_terminated_export_data);
                NotificationHelper.showNotification(getApplicationContext(), notificationManager,
                        icon, typeInfo, message,
                        false, false);
                logger.log(LogLevel.ERROR, message);

                // при прерывании синхронизации пробрасываем исключение дальше
                throw ex;
            } catch (ExchangeException e) {
                NotificationHelper.cancelNotification(notificationManager, typeProgress);

                NotificationHelper.showNotification(getApplicationContext(), notificationManager,
                        icon, typeInfo, getExportMessage(type, R.string.tablet_pos_exchange_error_export_data),
                        false, false);

                // The log line puts the system label before the exception's own message, whereas
                // the notification uses a fixed error text.
                logger.log(LogLevel.ERROR, formatExportMessage(type, e.getMessage()));
                return false;
            }
        }

        private String getExportMessage(ExchangeSystemType type, int resId) {
            return formatExportMessage(type, getString(resId));
        }

        private String formatExportMessage(ExchangeSystemType type, String message) {
            // type must be non-null; callers get here only after exportWithNotification's null
            // check. The result is the formatted prefix followed directly by the message, with no
            // separator added.
            return getString(R.string.tablet_pos_exchange_export_to_system, type.getLabel()) + message;
        }

        /**
         * Imports only from the configured system, even when the effective system differs.
         */
        public void importData() throws ExchangeException2 {
            ScopedLogger logger = new ScopedLogger(OperationType.AUTO_EXCHANGE, false);
            AppSettings appSettings = AppSettings.getInstance();
            ExchangeSystemType type = appSettings.getExchangeSystemType();
            ExchangeSystem system = exchangeTask.createExchange(type);
            if (system == null) {
                return;
            }

            try {
                system.prepareImport(AutoExchangeService.this, true, logger);
            } catch (ExchangeException exception) {
                // A failure from prepareImport ends the import silently, with no notification.
                return;
            }

            NotificationHelper.showNotificationWithResource(getApplicationContext(), notificationManager,
                    icon, NotificationType.IMPORT_PROGRESS, R.string.tablet_pos_exchange_import_data,
                    true, true);
            try {
                system.importData(AutoExchangeService.this, logger, this);

                NotificationHelper.cancelNotification(notificationManager, NotificationType.IMPORT_PROGRESS);
                // The exchange's warning state selects which success text is shown.
                if (system.hasWarnings()) {
                    NotificationHelper.showNotificationWithResource(getApplicationContext(), notificationManager,
                            icon, NotificationType.IMPORT_INFO,
                            R.string.tablet_pos_exchange_import_data_with_warnings, false, false);
                } else {
                    NotificationHelper.showNotificationWithResource(getApplicationContext(), notificationManager,
                            icon, NotificationType.IMPORT_INFO,
                            R.string.tablet_pos_exchange_success_import_data, false, false);
                }
            } catch (ExchangeException2 e) {
                NotificationHelper.cancelNotification(notificationManager, NotificationType.IMPORT_PROGRESS);

                NotificationHelper.showNotificationWithResource(getApplicationContext(), notificationManager,
                        icon, NotificationType.IMPORT_INFO, R.string.tablet_pos_exchange_terminated_import_data,
                        false, false);

                logger.log(LogLevel.ERROR, getString(R.string.tablet_pos_exchange_terminated_import_data));

                // Rethrown so run releases the lock and ends the worker.
                throw e;
            } catch (ExchangeException e) {
                NotificationHelper.cancelNotification(notificationManager, NotificationType.IMPORT_PROGRESS);

                NotificationHelper.showNotificationWithResource(getApplicationContext(), notificationManager,
                        icon, NotificationType.IMPORT_INFO, R.string.tablet_pos_exchange_error_import_data,
                        false, false);

                // The error is logged and swallowed, so run still calls stopSelf for this job.
                logger.log(LogLevel.ERROR, e.getMessage());
            }
        }

        @Override
        public void checkCancelled() throws ExchangeException2 {
            if (stopped) {
                throw new ExchangeException2();
            }
        }

        @Override
        public void yieldIfMainWaiting(Yieldable yieldable) throws ExchangeException2 {
            // hasQueuedThread is true only while the main looper's thread is waiting for
            // primaryLock; otherwise this does nothing.
            if (Locks.primaryLock.hasQueuedThread(getMainLooper().getThread())) {
                // onYieldStart and onYieldEnd bracket the pause, and either may throw
                // ExchangeException2 to the caller.
                yieldable.onYieldStart();
                // Даем основному потоку время на получение блокировки
                try {
                    // An interrupt only shortens the pause.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // Ignore
                }
                yieldable.onYieldEnd();
            }
        }
    }

    // внутренний класс, описывающий задачу экспорта или импорта данных
    private static class Job {

        JobType type;

        int startId;

        public Job(JobType type, int startId) {
            this.type = type;
            this.startId = startId;
        }
    }

    // типы задачи
    private static enum JobType {

        EXPORT, IMPORT
    }
}
