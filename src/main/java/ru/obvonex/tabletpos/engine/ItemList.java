/*
 * Holds an optional name and an ordered list of strings. getItems returns the live backing list,
 * so changes made through it, add or clear are all shared.
 */
package ru.obvonex.tabletpos.engine;

import java.util.LinkedList;
import java.util.List;

/**
 * Именованный список строк.
 */

public class ItemList {
    private String name;

    private List<String> items = new LinkedList<String>();

    public void add(String value) {
        items.add(value);
    }

    public List<String> getItems() {
        return items;
    }

    public void clear() {
        items.clear();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
