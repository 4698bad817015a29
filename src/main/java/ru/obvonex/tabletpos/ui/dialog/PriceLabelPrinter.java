/*
 * Prints price labels inside a ProgressTask. Subclasses supply the printer commands through
 * getPriceItems(), and print() sends them one by one to the engine's device monitor while progress
 * is shown. The message field is shared between the background step and the UI callbacks: it holds
 * the status, print error or info text returned by the device monitor, is displayed after
 * publishProgress, and on completion is passed to MoneyFormatter.reportMetricaEvent. Cancelling
 * the progress dialog cancels the task, and the listener hears of the state change on normal
 * completion and in the no-argument onCancelled.
 */
package ru.obvonex.tabletpos.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.engine.EventJournal;
import ru.obvonex.tabletpos.engine.async.ProgressTask;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.engine.device.printer.DeviceCommand;
import ru.obvonex.tabletpos.engine.device.printer.PrinterStateListener;
import ru.obvonex.tabletpos.engine.model2.OperationType;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

public abstract class PriceLabelPrinter {
    private ProgressTask<Void, Void, Void> printTask;
    private String message;

    public void print(final EngineFacade engine, final Context context, final PrinterStateListener listener) {
        // Reset on each run so a message from an earlier print is neither shown nor reported
        // again.
        this.message = null;
        printTask = new ProgressTask<Void, Void, Void>(context, context.getString(R.string.action_print_prices), false, true, new DialogInterface.OnCancelListener() {
            public void onCancel(final DialogInterface dialog) {
                // false lets the command in progress finish; the loop checks isCancelled() before
                // sending the next command.
                printTask.cancel(false);
                message = context.getString(R.string.action_print_prices_cancel);
                printTask.setMessage(message);
            }
        }) {
            @Override
            protected Void doInBackground(final Void... params) {
                return printPrices(params);
            }

            @Override
            protected void onCancelled(final Void result) {
                handleCancelled(result);
            }

            @Override
            protected void onPostExecute(final Void result) {
                finishPrinting(result);
            }

            @Override
            protected void onProgressUpdate(final Void... values) {
                updateMessage(values);
            }

            protected Void printPrices(final Void... params) {
                // A null list prints nothing and leaves message null.
                final List<DeviceCommand> commands = getPriceItems();
                if (commands != null) {
                    message = engine.getDeviceMonitor().getStatus();
                    // A non-null status blocks all printing, and that status is shown instead.
                    if (message == null) {
                        for (DeviceCommand command : commands) {
                            // Cancellation takes effect between commands, never in the middle of
                            // one.
                            if (isCancelled()) {
                                break;
                            }
                            EventJournal.logEvent(LogLevel.INFO, OperationType.DICTS, String.format(context.getString(R.string.registered_event_print_pricelabels), command.title));
                            message = engine.getDeviceMonitor().print(command);
                            // The first non-null print result is shown and ends the run, so
                            // getInfo() is not asked.
                            if (message != null) {
                                publishProgress();
                                return null;
                            }
                        }
                        // After every command has gone out, optional info text from the device
                        // monitor is shown if there is any.
                        message = engine.getDeviceMonitor().getInfo();
                        if (message != null) {
                            publishProgress();
                        }
                    } else {
                        publishProgress();
                    }
                }
                return null;
            }

            protected void finishPrinting(final Void unused) {
                super.onPostExecute(unused);
                // Only a non-null message is reported; a run with no text reports nothing.
                if (message != null)
                    MoneyFormatter.reportMetricaEvent(context, message);
                notifyListener();
            }

            protected void handleCancelled(final Void result) {
                super.onCancelled(result);
            }

            @Override
            protected void onCancelled() {
                // Notifies the listener on the cancel path, as finishPrinting does on the normal
                // path.
                super.onCancelled();
                notifyListener();
            }

            protected void updateMessage(final Void... values) {
                super.onProgressUpdate(values);
                // publishProgress carries no values, so the progress text is taken from the shared
                // message field.
                printTask.setMessage(message);
            }

            private void notifyListener() {
                if (listener != null) {
                    listener.onStateChanged();
                }
            }
        };
        printTask.execute();
    }

    public abstract List<DeviceCommand> getPriceItems();
}
