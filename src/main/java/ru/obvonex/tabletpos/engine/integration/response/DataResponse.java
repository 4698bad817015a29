package ru.obvonex.tabletpos.engine.integration.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.obvonex.tabletpos.engine.integration.model.Customer;

public class DataResponse {

    @SerializedName("data")
    private List<Customer> data;

    /**
     * This returns null when the data key is missing, so callers must check before iterating.
     */
    public List<Customer> getData() {
        return data;
    }
}
