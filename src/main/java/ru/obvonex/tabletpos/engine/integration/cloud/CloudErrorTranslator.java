/*
 * Turns unsuccessful Retrofit responses from the cloud API into readable messages. translate gives
 * status 404 a fixed resource text. Every other status goes through describeError, which reads the
 * error body and passes it with the raw response to buildErrorMessage. That method prefers a
 * top-level "message" field. Otherwise it builds one line per item of a Gson-parsed error list,
 * then a line for the status.
 */
package ru.obvonex.tabletpos.engine.integration.cloud;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.exception.AppException;
import ru.obvonex.tabletpos.engine.integration.api.model.ErrorItem;
import ru.obvonex.tabletpos.engine.integration.api.model.ErrorResponse;

public class CloudErrorTranslator implements ErrorTranslator {

    private final Context context;
    private final Gson gson;
    /**
     * Returns the string under "message". It returns null when the body is not a JSON object or
     * has no such key, since both cases raise JSONException.
     */
    public static String extractMessage(String errorBody) {
        String msg = null;
        try {
            JSONObject body = new JSONObject(errorBody);
            msg = body.getString("message");
        } catch (JSONException ignored) {

        }

        return msg;
    }
    public CloudErrorTranslator(Gson gson, Context context) {
        this.context = context;
        this.gson = gson;
    }

    public String describeError(Response response) {
        // Starts empty, so a body that cannot be read still gives a status-based message.
        String body = "";
        try {
            body = response.errorBody().string();
        }
        catch (IOException ignored){

        }
        return buildErrorMessage(response.raw(), body);
    }

    @Override
    public String translate(Response response) throws AppException {
        if (response.code() == 404) {
            return formatError(
                    context.getString(R.string.atol_cloud_get_barcode_error_404),
                    String.valueOf(response.code()));
        }
        return describeError(response);
    }

    private String buildErrorMessage(okhttp3.Response response, String errorBody) {
        String error = extractMessage(errorBody);
        // The multi-line text is built only when there is no "message" field. Example: status 503
        // with body {"errors":[{"error":"X","code":"E1"}]} gives "X (E1).\n" and then the 503 text
        // followed by " (503).\n".
        if (error == null) {
            // Statuses 403, 500, 503 and 504 get resource texts, and other statuses use the HTTP
            // reason phrase. If that is also null, the unknown-error text is used.
            error = statusMessage(response.code());
            if (error == null) {
                error = response.message();
            }
            StringBuilder errors = new StringBuilder();
            try {
                ErrorResponse errorResponse = gson.fromJson(errorBody, ErrorResponse.class);
                // Gson gives null for an empty body, and malformed JSON is ignored, so the list
                // part may be empty.
                if (errorResponse != null && errorResponse.getErrors() != null) {
                    for (ErrorItem errorItem : errorResponse.getErrors()) {
                        appendLine(errors, errorItem.getError(), errorItem.getCode());
                    }
                }
            } catch (JsonSyntaxException ignored) {
            }
            appendLine(errors, error != null ? error : context.getString(R.string.atol_cloud_error_unknown_error),
                    String.valueOf(response.code()));
            error = errors.toString();
        }
        return error;
    }

    private String statusMessage(int status) {
        Resources res = context.getResources();
        switch (status) {
            case 403:
                return res.getString(R.string.atol_cloud_error_403);
            case 500:
                return res.getString(R.string.atol_cloud_error_500);
            case 503:
                return res.getString(R.string.atol_cloud_error_503);
            case 504:
                return res.getString(R.string.atol_cloud_error_504);
        }
        return null;
    }

    private void appendLine(StringBuilder sb, String message, String errorCode) {
        sb.append(formatError(message, errorCode));
        sb.append("\n");
    }

    /**
     * Produces "message (code)." with no newline. appendLine adds one newline per line.
     */
    private String formatError(String message, String errorCode) {
        return message + " (" + errorCode + ").";
    }

}
