package ru.obvonex.tabletpos.engine.api;

import com.google.gson.annotations.SerializedName;

/**
 * Запрос на подтверждение аккаунта на сервере обновлений.
 */
public class ConfirmRequest {

    /**
     * Идентификатор устройства.
     */
    @SerializedName("deviceId")
    private String deviceId;

    /**
     * Код подтверждения.
     */
    @SerializedName("code")
    private String code;

    /**
     * Gson serializes the fields under the "deviceId" and "code" keys.
     */
    public ConfirmRequest(String deviceId, String code) {
        this.deviceId = deviceId;
        this.code = code;
    }
}
