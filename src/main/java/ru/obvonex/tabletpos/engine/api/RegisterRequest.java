package ru.obvonex.tabletpos.engine.api;

import com.google.gson.annotations.SerializedName;

/**
 * Запрос на регистрацию аккаунта на сервере обновлений.
 */
public class RegisterRequest {

    /**
     * Идентификатор устройства.
     */
    @SerializedName("deviceId")
    private String deviceId;

    /**
     * Номер телефона.
     */
    @SerializedName("phone")
    private String phone;

    /**
     * Gson serializes the fields under the "deviceId" and "phone" keys.
     */
    public RegisterRequest(String deviceId, String phone) {
        this.deviceId = deviceId;
        this.phone = phone;
    }
}
