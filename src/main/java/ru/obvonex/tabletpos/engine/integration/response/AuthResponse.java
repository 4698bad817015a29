/*
 * Gson model of a response carrying a token under user_token; getUserToken returns null if the key
 * is absent.
 */
package ru.obvonex.tabletpos.engine.integration.response;

import com.google.gson.annotations.SerializedName;

public class AuthResponse {

    @SerializedName("user_token")
    private String userToken;

    public String getUserToken() {
        return userToken;
    }
}
