/*
 * Runs fiscal register operations on a worker thread, always bracketed by engine.getKkm().start()
 * and stop(), while a wait dialog covers the screen, then routes the result on the UI thread.
 * Successful, driver-error and terminated results go straight to the callback; other outcomes can
 * first lead the user through a Z report, a paper reload that reruns the operation, a check of the
 * register clock, or up to five attempts to confirm a critical operation. The result, dialog,
 * callback and caption fields are shared by all these paths, so each step replaces result and the
 * callback finally sees whichever result the last step produced.
 */
package ru.obvonex.tabletpos.engine.fiscal;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.os.Bundle;

import java.util.Date;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.device.cashdrawer.CashDrawer;
import ru.obvonex.tabletpos.engine.criticaloperation.CriticalOperation;
import ru.obvonex.tabletpos.engine.error.CriticalOperationException;
import ru.obvonex.tabletpos.engine.operation.result.DateTimeResult;
import ru.obvonex.tabletpos.engine.operation.result.OperationResult;
import ru.obvonex.tabletpos.engine.operation.result.ResultCode;
import ru.obvonex.tabletpos.ui.dialog.InfoMessageDialog;
import ru.obvonex.tabletpos.ui.dialog.WaitDialog;
import ru.obvonex.tabletpos.ui.dialog.YesNoDialog;

import org.apache.commons.lang3.BooleanUtils;

public class FprintOperationController {

    /**
     * execute runs on the worker thread between start and stop and returns the register's result;
     * onResult is always called on the UI thread.
     */
    public interface OperationCallback {
        public OperationResult execute();
        public void onResult(OperationResult result);
    }

    private Activity activity;
    private Dialog dialog;
    private OperationCallback callback;
    private String caption;
    /**
     * When true, a paper error (-3807) goes straight to the callback instead of asking the user to
     * reload paper and retry.
     */
    private boolean callOnPaperError;
    private EngineFacade engine;

    /**
     * Written by worker threads and read on the UI thread, hence volatile.
     */
    private volatile OperationResult result; // результат выполнения операции

    public FprintOperationController(Activity activity, EngineFacade engine) {
        this.activity = activity;
        this.engine = engine;
    }

    /**
     * Установка handler'а для вызовов
     */
    public void setHandler(OperationCallback callback) {
        this.callback = callback;
    }

    /**
     * Сохранение состояния в Bundle активити
     */
    public void saveState(Bundle outState) {
        // The callback is not saved, so after restoreState a new handler has to be set through
        // setHandler before runOperation, which calls callback.execute().
        outState.putParcelable("BUNDLE_KEY_FPRINT_RESULT", result);
        outState.putString("BUNDLE_KEY_FPRINT_OPERATION_CAPTION", caption);
        outState.putBoolean("BUNDLE_KEY_FPRINT_CALL_HANDLER_ON_PAPER_ERROR", callOnPaperError);
    }

    /**
     * Восстановление состояния из Bundle активити
     */
    public void restoreState(Bundle savedState) {
        result = savedState.getParcelable("BUNDLE_KEY_FPRINT_RESULT");
        caption = savedState.getString("BUNDLE_KEY_FPRINT_OPERATION_CAPTION");
        callOnPaperError = savedState.getBoolean("BUNDLE_KEY_FPRINT_CALL_HANDLER_ON_PAPER_ERROR");
    }

    public void startOperation(String title, OperationCallback callback) {
        // With callOnPaperError false, a paper error prompts the user and reruns the operation
        // rather than reporting it.
        startOperationWithPaperCheck(title, callback, false);
    }

    /**
     * Runs the operation between getKkm().start() and stop() like startOperation, but with no wait
     * dialog and no result handling: onResult gets the result, even null, on the UI thread.
     */
    public void startOperationSilently(final OperationCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                engine.getKkm().start();
                // Kept in a local variable, so the result field and any running operation's state
                // stay untouched.
                final OperationResult silentResult = callback.execute();
                engine.getKkm().stop();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(silentResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Сохранение handler'а заданной операции
     * и вызов метода выполнения этой операции
     * @param title заголовок на диалоге
     * @param callback handler выбранной операции
     */
    public void startOperationWithPaperCheck(String title,
                                             OperationCallback callback,
                                             boolean callOnPaperError) {
        this.caption = title;
        this.callback = callback;
        this.callOnPaperError = callOnPaperError;

        runOperation();
    }

    /**
     * Получение и обработка результата операции
     */
    public void runOperation() {
        // Skips a new run while the wait dialog is still showing, which prevents two overlapping
        // register sessions; callers that chain into runOperation dismiss their own dialog first
        // so this check passes.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new WaitDialog(activity, caption).show();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    engine.getKkm().start();

                    // выполняем операцию по сохраненному handler'у
                    result = callback.execute();

                    engine.getKkm().stop();

                    // обработка результата
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleResult();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Обработка результата операции
     */
    private void handleResult() {
        // убираем диалог ожидания
        if (dialog != null && dialog.isShowing()) {
            // Activity.isDestroyed exists only from API 17, so older devices check isFinishing
            // instead; dismissing a dialog on a destroyed activity would fail.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                    && !activity.isFinishing())
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && !activity.isDestroyed())) {
                dialog.dismiss();
            }
        }

        switch (result.resultCode) {
            // результат готов
            case PE_RES_OK:
            case PE_ERR_DRV_ERROR:
            case PE_RES_TERMINATED: {
                notifyCallback();
                break;
            }

            // проверка критической операции
            case PE_ERR_ECR_ERROR_CHECK_CRITICAL_OPERATION:
                // Starts the confirmation loop at attempt 1; checkCriticalOperation retries up to
                // attempt 5.
                checkCriticalOperation(result.errorCode, 1);
                break;

            // обработка ошибки ККМ
            case PE_ERR_ECR_ERROR:
                // -3822 смена превысила 24 часа
                if (result.errorCode == -3822) {
                    YesNoDialog dialog = new YesNoDialog(activity,
                            "Смена превысила 24 часа. Снять Z-отчёт?\n",
                            new YesNoDialog.ResultCallback() {
                        @Override
                        public void onResult(Boolean result) {
                            // BooleanUtils.isTrue treats null as false, so any answer other than
                            // an explicit yes reports the original result.
                            if (BooleanUtils.isTrue(result)) {
                                printZReport();
                            } else {
                                notifyCallback();
                            }
                        }
                    });
                    dialog.show();
                } else if (result.errorCode == -3807 && !callOnPaperError)  {
                    // Закончилась бумага. Вставить бумагу
                    new InfoMessageDialog(activity,
                            "Нет бумаги или открыта крышка ККМ.\nВставьте бумагу (закройте крышку) и нажмите OK.",
                            new InfoMessageDialog.OnCloseListener() {
                                @Override
                                public void onClosed() {
                                    // Reruns the whole operation, so callback.execute() is called
                                    // again after the user reloads paper.
                                    runOperation();
                                }
                            }
                    ).show();
                } else {
                    // код ошибки принтера
                    notifyCallback();
                }
                break;
            // A yes prints a Z report, and printZReport reruns the original operation once the
            // report succeeds.
            case PE_ERR_DATETIME_SYNC_REQUIRED: {
                YesNoDialog dialog = new YesNoDialog(activity,
                        "Необходимо синхронизировать время с ККМ!\n " +
                                "Для этого необходимо снять Z-отчёт, сделать это сейчас?\n",
                        new YesNoDialog.ResultCallback() {
                            @Override
                            public void onResult(Boolean result) {
                                if (BooleanUtils.isTrue(result)) {
                                    printZReport();
                                } else {
                                    notifyCallback();
                                }
                            }
                        });
                dialog.show();
                break;
            }
            case PE_ERR_DATETIME_SYNC_NOT_ALLOWED: {
                // The callback ends up receiving the register date/time result from
                // checkEcrStatus, not the original result.
                checkEcrStatus();
                break;
            }
            // Any other result code ends here without calling onResult.
            default:
                break;
        }
    }

    /**
     * Печать Z-отчёта
     */
    public void printZReport() {
        dialog = new WaitDialog(activity, "Печать Z-отчёта ...").show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                engine.getKkm().start();
                // The Z report closes the register's shift. On PE_RES_OK the cash drawer is opened
                // in the background. This result replaces the original one, so on failure the
                // callback receives the Z report result.
                OperationResult res = engine.getKkm().printZReport();
                result = res;
                if (res.resultCode == ResultCode.PE_RES_OK) {
                    CashDrawer.openInBackground(activity.getApplicationContext(), engine.getKkm());
                }
                engine.getKkm().stop();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleZReportResult();
                    }
                });
            }
        }).start();
    }

    private void handleZReportResult() {
        // убираем диалог ожидания
        if (dialog != null) {
            dialog.dismiss();
        }
        // Success reruns the original operation through runOperation; any failure goes straight to
        // the callback without the handling in handleResult.
        switch (result.resultCode) {
            case PE_RES_OK:
                runOperation();
                break;
            default:
                if (callback != null) {
                    callback.onResult(result);
                }
                break;
        }
    }

    public void checkEcrStatus() {
        dialog = new WaitDialog(activity, "Получение состояния ККМ...").show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                engine.getKkm().start();
                // Replaces result with a DateTimeResult so handleStatusResult can compare the
                // register clock with the tablet clock.
                result = engine.getKkm().readDateTimeResult();
                engine.getKkm().stop();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleStatusResult();
                    }
                });
            }
        }).start();
    }

    private void handleStatusResult() {
        // убираем диалог ожидания
        if (dialog != null) {
            dialog.dismiss();
        }
        // Also covers a null result, since instanceof is false for null.
        if (!(result instanceof DateTimeResult)) {
            notifyCallback();
        } else {
            DateTimeResult res = (DateTimeResult)result;
            switch (res.resultCode) {
                case PE_RES_OK: {
                    // сообщить о недопустимости синхронизации
                    Date now = new Date();
                    // The Date constructor counts years from 1900 and months from 0, so a register
                    // month of 3 becomes 2 here.
                    Date ecr = new Date(res.year - 1900, res.month - 1, res.day, res.hour, res.minute, res.second);
                    String message = String.format(activity.getResources().getString(
                            R.string.base_nested_a_fprint_error_time_sync_not_allowed),
                            ecr.toLocaleString(), now.toLocaleString());
                    InfoMessageDialog dialog = new InfoMessageDialog(activity, message,
                            new InfoMessageDialog.OnCloseListener() {
                                @Override
                                public void onClosed() {
                                    notifyCallback();
                                }
                            });
                    dialog.show();
                    break;
                }
                default:
                    notifyCallback();
                    break;
            }
        }
    }

    public void disableBluetooth(OperationCallback callback) {
        dialog = new WaitDialog(activity, "Пробуем выключить Bluetooth...").show();

        // Replaces the stored callback, so a later notifyCallback also goes to this handler.
        this.callback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                engine.getKkm().start();
                engine.getKkm().cutPaper();
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null && adapter.isEnabled()) {
                    adapter.disable();
                }
                // The result is PE_RES_OK however cutPaper and the Bluetooth call turn out, and
                // nothing is attempted when the device has no Bluetooth adapter.
                result = new OperationResult(ResultCode.PE_RES_OK);
                engine.getKkm().stop();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleBluetoothResult();
                    }
                });
            }
        }).start();
    }

    private void handleBluetoothResult() {
        // убираем диалог ожидания
        if (dialog != null) {
            dialog.dismiss();
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Sends whatever result currently holds; a missing callback is silently skipped.
     */
    private void notifyCallback() {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    private void checkCriticalOperation(final int operationCode, final int tryNum) {
        InfoMessageDialog.OnCloseListener onCloseListener = new InfoMessageDialog.OnCloseListener() {
            @Override
            public void onClosed() {
                notifyCallback();
            }
        };
        // Reached after five attempts have thrown CriticalOperationException and the user closed
        // each message; the result keeps the check-critical-operation code.
        if (tryNum > 5) {
            // Each branch rewrites result.resultCode in place, so the callback sees the outcome of
            // the check instead of the original code.
            result.resultCode = ResultCode.PE_ERR_ECR_ERROR_CHECK_CRITICAL_OPERATION;
            InfoMessageDialog dialog = new InfoMessageDialog(activity,
                    activity.getResources().getString(
                            R.string.base_nested_a_fprint_close_receipt_error_can_not_check),
                    onCloseListener);
            dialog.show();
        } else {
            CriticalOperation criticalOperation = engine.getKkm().getCheckOperation();
            if (criticalOperation == null) {
                // Without a check operation the outcome cannot be confirmed, so it is reported as
                // a plain register error.
                result.resultCode = ResultCode.PE_ERR_ECR_ERROR;
                notifyCallback();
            } else {
                try {
                    if (criticalOperation.checkResult(engine.getKkm())) {
                        result.resultCode = ResultCode.PE_RES_OK;
                        notifyCallback();
                    } else {
                        result.resultCode = ResultCode.PE_ERR_ECR_ERROR_CHECK_CRITICAL_OPERATION;
                        String message = String.format(activity.getResources().getString(
                                R.string.base_nested_a_fprint_close_receipt_error_template),
                                result.errorDescription);
                        InfoMessageDialog dialog = new InfoMessageDialog(activity,
                                message,
                                onCloseListener);
                        dialog.show();
                    }
                } catch (CriticalOperationException e) {
                    String message = String.format(activity.getResources().getString(
                            R.string.base_nested_a_fprint_close_receipt_error_try_to_check_template),
                            tryNum);
                    InfoMessageDialog dialog = new InfoMessageDialog(activity,
                            message,
                            new InfoMessageDialog.OnCloseListener() {
                                @Override
                                public void onClosed() {
                                    // Each retry waits for the user to close the message, so
                                    // attempt numbers 1 to 5 are shown before the final failure
                                    // message at 6.
                                    checkCriticalOperation(operationCode, tryNum + 1);
                                }
                            });
                    dialog.show();
                }
            }
        }
    }

}
