/*
 * Runs a subclass's doWork() off the main thread under the wait dialog of ProgressTask. On the
 * main thread it then passes either the data to onResult() or an error message to an info dialog.
 * IOException and AppException are packed into a failed TaskResult instead of being thrown.
 */
package ru.obvonex.tabletpos.engine.async;

import android.content.Context;

import java.io.IOException;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.exception.AppException;
import ru.obvonex.tabletpos.ui.dialog.InfoMessageDialog;

/**
 * Асинхронная задача работы с сетью
 */
public abstract class NetworkTask<ResultData> extends ProgressTask<Object, Integer, TaskResult<ResultData>> {

    public NetworkTask(Context context) {
        super(context, R.string.please_wait);
    }

    @Override
    protected final TaskResult<ResultData> doInBackground(Object... params) {
        try {
            ResultData data = doWork();
            return new TaskResult<ResultData>(true, null, data);
        } catch (IOException e) {
            // The IOException's own text is replaced by a fixed cannot-connect string.
            return new TaskResult<ResultData>(false,
                    context.getString(R.string.cannot_connect_to_the_server), null);
        } catch (AppException e) {
            return new TaskResult<ResultData>(false, e.getMessage(), null);
        }
    }

    @Override
    protected void onPostExecute(TaskResult<ResultData> result) {
        // The superclass dismisses the wait dialog before any error dialog or result handling
        // runs.
        super.onPostExecute(result);

        if (!result.isSuccess()) {
            showError(result.getMessage());
        } else {
            onResult(result.getData());
        }
    }

    public void showError(String message) {
        new InfoMessageDialog(context, message, null, true).show();
    }

    /**
     * Выполнение действия
     * @return Результат выполнения действия
     */
    public abstract ResultData doWork() throws IOException, AppException;

    /**
     * Вызывается по окончании работы обработчика в случае, если обработчик выполнился успешно.
     * Вызывается в основном потоке.
     * @param result Данные, возвращаемые обработчиком.
     */
    public abstract void onResult(ResultData result);

}
