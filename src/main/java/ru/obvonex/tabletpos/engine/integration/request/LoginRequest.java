/*
 * Immutable request body carrying a login and a password. The fields have no getters and reach the
 * server only through Gson serialization.
 */
package ru.obvonex.tabletpos.engine.integration.request;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {
    @SerializedName("login")
    private String login;

    @SerializedName("password")
    private String password;

    public LoginRequest(String login, String password) {
        this.login = login;
        this.password = password;
    }
}
