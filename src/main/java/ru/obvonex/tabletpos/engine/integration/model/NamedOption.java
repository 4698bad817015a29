/*
 * Read-only Gson model of an id and title pair, with toString returning the title; unlike
 * NamedEntry, it has no setter.
 */
package ru.obvonex.tabletpos.engine.integration.model;

import com.google.gson.annotations.SerializedName;

public class NamedOption {
    @SerializedName("id")
    private Integer id;

    @SerializedName("title")
    private String title;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title;
    }
}
