package ru.obvonex.tabletpos.engine.integration.request;

import com.google.gson.annotations.SerializedName;

/**
 * Registration of a new booking service user by e-mail; Gson sends the fields as the JSON body.
 */
public class RegisterRequest {
    @SerializedName("email")
    private String email;

    @SerializedName("phone")
    private String phone;

    @SerializedName("name")
    private String name;

    public RegisterRequest(String email, String phone, String name) {
        this.email = email;
        this.phone = phone;
        this.name = name;
    }
}
