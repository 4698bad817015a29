/*
 * Request body for the POST tabletpos/check call in TabletApi, which Gson writes under the JSON
 * names deviceId, lat, lon and utmIp. The nested CheckResponse is what Gson builds from the reply
 * to that call.
 */
package ru.obvonex.tabletpos.engine.api;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * Запрос на проверку доступности обновлений.
 */
public class CheckRequest {

    /**
     * Идентификатор устройства.
     */
    @SerializedName("deviceId")
    private String deviceId;

    /**
     * Широта текущей позиции.
     */
    @SerializedName("lat")
    private BigDecimal latitude;

    /**
     * Долгота текущей позиции.
     */
    @SerializedName("lon")
    private BigDecimal longitude;

    /**
     * IP-адрес УТМ.
     */
    @SerializedName("utmIp")
    private String utmIp;

    /**
     * Stores all four values as given. Any of them may be null, and Gson by default leaves null
     * fields out of the JSON.
     */
    public CheckRequest(String deviceId, BigDecimal latitude, BigDecimal longitude, String utmIp) {
        this.deviceId = deviceId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.utmIp = utmIp;
    }

    /**
     * Ответ на запрос проверки доступности обновлений.
     */
    public static class CheckResponse {

        /**
         * Флаг показа уведомления.
         */
        @SerializedName("show")
        private boolean show;

        /**
         * Returns false when the reply has no show field, because the primitive keeps its default.
         */
        public boolean getShow() {
            return show;
        }

        @Override
        public String toString() {
            return "Response{" +
                    "show=" + show +
                    '}';
        }
    }
}
