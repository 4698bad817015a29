/*
 * Generic wrapper for a JSON response whose payload is a list under data; the element type is
 * fixed wherever T is supplied for deserialization.
 */
package ru.obvonex.tabletpos.engine.integration.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataResponse<T> {

    @SerializedName("data")
    private List<T> data;

    public List<T> getData() {
        return data;
    }
}
