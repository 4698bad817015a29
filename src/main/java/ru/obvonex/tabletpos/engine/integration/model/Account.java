package ru.obvonex.tabletpos.engine.integration.model;

import com.google.gson.annotations.SerializedName;

/**
 * An account of the booking service's company: type 0 is cash, 1 is cashless. toString returns the title.
 */
public class Account {
    @SerializedName("id")
    private Integer id;

    @SerializedName("title")
    private String title;

    @SerializedName("type")
    private int type;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return title;
    }
}
