/*
 * Gson model of one error object with a message and a code, both kept as the strings received;
 * ErrorResponse holds it under errors.
 */
package ru.obvonex.tabletpos.engine.integration.response;

import com.google.gson.annotations.SerializedName;

public class ErrorInfo {

    @SerializedName("message")
    private String message;

    @SerializedName("code")
    private String code;

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }
}
