/*
 * Gson model that reads user_token, the same shape as AuthResponse; getUserToken returns null if
 * the key is missing.
 */
package ru.obvonex.tabletpos.engine.integration.response;

import com.google.gson.annotations.SerializedName;

public class TokenResponse {

    @SerializedName("user_token")
    private String userToken;

    public String getUserToken() {
        return userToken;
    }
}
