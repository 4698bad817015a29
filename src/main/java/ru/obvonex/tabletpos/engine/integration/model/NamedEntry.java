/*
 * Gson model of an id and title pair. toString returns the title, and setTitle can replace it
 * after parsing, while id can only come from JSON.
 */
package ru.obvonex.tabletpos.engine.integration.model;

import com.google.gson.annotations.SerializedName;

public class NamedEntry {

    @SerializedName("id")
    private Integer id;

    @SerializedName("title")
    private String title;

    public void setTitle(String value) { title = value; }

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
