/*
 * Gson model of a customer read from JSON. The name is exposed only through toString, and discount
 * is kept as the string received.
 */
package ru.obvonex.tabletpos.engine.integration.model;

import com.google.gson.annotations.SerializedName;

public class Customer {

    @SerializedName("name")
    private String name;

    @SerializedName("phone")
    private String phone;

    @SerializedName("discount")
    private String discount;

    public String getPhone() {
        return phone;
    }

    public String getDiscount() {
        return discount;
    }

    @Override
    public String toString() {
        return name;
    }
}
