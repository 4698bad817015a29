package ru.obvonex.tabletpos.engine.async;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import ru.obvonex.tabletpos.ui.dialog.WaitDialog;

/**
 * Задача, выполняющаяся в фоновом потоке с отображением прогресс-диалога в потоке пользовательского интерфейса
 * @param <Params> Параметры, с которыми будет вызвана задача.
 * @param <Progress> Параметр, используемый для публикации прогресса выполнения задачи.
 * @param <Result> Результат задачи.
 */
public abstract class ProgressTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected Context context;
    protected String message;
    protected Dialog dialog;
    protected WaitDialog progressDialog;
    private boolean cancelable;
    private boolean indeterminate;
    private DialogInterface.OnCancelListener cancelListener;

    /**
     * Создание задачи
     * @param context Контекст
     * @param messageId Идентификатор строки сообщения
     */
    public ProgressTask(Context context, int messageId) {
        this(context, messageId, false);
    }

    /**
     * Создание задачи
     * @param context Контекст
     * @param messageId Идентификатор строки сообщения
     * @param cancelable Признак отмены задачи по нажатию кнопки Back
     */
    public ProgressTask(Context context, int messageId, boolean cancelable) {
        this(context, context.getString(messageId), cancelable);
    }

    /**
     * Создание задачи
     * @param context Контекст
     * @param message Текст сообщения
     * @param cancelable Признак отмены задачи по нажатию кнопки Back
     */
    public ProgressTask(Context context, String message, boolean cancelable) {
        this(context, message, cancelable, false, null);
    }

    public ProgressTask(Context context, String message, boolean cancelable,
                        boolean indeterminate, DialogInterface.OnCancelListener cancelListener) {
        this.context = context;
        this.message = message;
        this.cancelable = cancelable;
        this.indeterminate = indeterminate;
        this.cancelListener = cancelListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new WaitDialog(context, message, cancelable, indeterminate, cancelListener);
        dialog = progressDialog.show();
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        dismissDialog();
    }

    @Override
    protected void onCancelled(Result result) {
        super.onCancelled(result);
        dismissDialog();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissDialog();
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Выводит в диалоге прогресса переданный текст
     */
    public void setMessage(String message) {
        this.message = message;
        progressDialog.setMessage(this.message);
    }

}
