/*
 * Gson model of an error body whose errors key holds a single ErrorInfo object, not a list.
 */
package ru.obvonex.tabletpos.engine.integration.response;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {

    @SerializedName("errors")
    private ErrorInfo errors;

    public ErrorInfo getErrors() {
        return errors;
    }
}
