/*
 * Request body that pairs a POS id with a storage id. storageId is a boxed Integer, so a null
 * value is left out of the JSON under Gson's default.
 */
package ru.obvonex.tabletpos.engine.integration.request;

import com.google.gson.annotations.SerializedName;

public class StorageRequest {

    @SerializedName("pos_id")
    private String posId;

    @SerializedName("storage_id")
    private Integer storageId;

    public StorageRequest(String posId, Integer storageId) {
        this.posId = posId;
        this.storageId = storageId;
    }
}
