/*
 * Turns an unsuccessful Retrofit response into display text of one or two lines, each shaped
 * "message (code).". The first line is the server's own error, present only when the error body
 * parses into an ErrorResponse with an errors object. The second line always describes the HTTP
 * status. It uses a localized string for known codes, otherwise the response's reason phrase,
 * otherwise a generic unknown-error string.
 */
package ru.obvonex.tabletpos.engine.integration.api2;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import retrofit2.Response;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.integration.response.ErrorInfo;
import ru.obvonex.tabletpos.engine.integration.response.ErrorResponse;

/**
 *
 * Класс, генерирующий текеструю ошибку на основе Retrofit ошибки
 */
public class RetrofitErrorFormatter implements ErrorFormatter {

    private final Gson gson;
    private final Context context;

    public RetrofitErrorFormatter(Gson gson, Context context) {
        this.context = context;
        this.gson = gson;
    }

    @Override public String format(Response response) {
        String statusMessage;
        // Known status codes get a localized text from resources; unknown ones yield null here.
        statusMessage = getStatusMessage(response.code());

        // For codes outside the table, the HTTP reason phrase from the response is used instead.
        if (statusMessage == null)  {
            statusMessage = response.message();
        }

        StringBuilder builder = new StringBuilder();

        // Reading errorBody().string() consumes the body stream. If reading fails or the JSON is
        // malformed, only the server line is lost; the status line below is still appended.
        try {

            // запросим тело ошибки
            ErrorResponse body = gson.fromJson(response.errorBody().string(), ErrorResponse.class);

            // Gson returns null for an empty body string, and a body without an errors object
            // leaves getErrors null; either way no server line is written.
            if (body != null && body.getErrors() != null) {
                ErrorInfo errorInfo = body.getErrors();

                appendError(builder, errorInfo.getMessage(), errorInfo.getCode());
            }

        } catch (IOException|JsonSyntaxException e) {
            // тело ошибки не удалось прочитать, пропускаем его
        }

        // Example: a 404 whose body holds message "Not found" and code 10 yields "Not found
        // (10).\n" followed by the localized 404 text and " (404).\n". The error code from the
        // server and the HTTP code are reported separately.
        appendError(builder, statusMessage != null ? statusMessage : context.getString(R.string.yclients_error_unknown_error), String.valueOf(response.code()));

        return builder.toString();
    }

    /**
     * Генерирует текстовое описание для ошибки
     * @param statusCode - код ошибки
     * @return строку ошибки или null, если ошибка неизвестна
     */
    private String getStatusMessage(int statusCode) {
        String statusMessage;

        Resources resources = context.getResources();

        // Only these eleven codes map to resources. Any other code, such as 400 or 502, reaches
        // default and returns null, which makes format fall back to the reason phrase.
        switch (statusCode) {
            case 401:
                statusMessage = resources.getString(R.string.yclients_error_401);
                break;
            case 402:
                statusMessage = resources.getString(R.string.yclients_error_402);
                break;
            case 403:
                statusMessage = resources.getString(R.string.yclients_error_403);
                break;
            case 404:
                statusMessage = resources.getString(R.string.yclients_error_404);
                break;
            case 405:
                statusMessage = resources.getString(R.string.yclients_error_405);
                break;
            case 408:
                statusMessage = resources.getString(R.string.yclients_error_408);
                break;
            case 413:
                statusMessage = resources.getString(R.string.yclients_error_413);
                break;
            case 429:
                statusMessage = resources.getString(R.string.yclients_error_429);
                break;
            case 500:
                statusMessage = resources.getString(R.string.yclients_error_500);
                break;
            case 503:
                statusMessage = resources.getString(R.string.yclients_error_503);
                break;
            case 504:
                statusMessage = resources.getString(R.string.yclients_error_504);
                break;
            default:
                statusMessage = null;
                break;
        }

        return statusMessage;
    }

    /**
     * Добавляет ошибку в результат
     * @param message строка ошибки
     */
    private void appendError(StringBuilder builder, String message, String code) {
        // Every entry ends with a newline, so the returned text always carries a trailing line
        // break.
        builder.append(message).append(" (").append(code).append(").").append('\n');
    }

}
