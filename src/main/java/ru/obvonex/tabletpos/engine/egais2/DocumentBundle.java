/*
 * Mutable holder of a title, a note and a list of StringPair items.
 */
package ru.obvonex.tabletpos.engine.egais2;

import java.util.ArrayList;
import java.util.List;

public class DocumentBundle {

    /**
     * Starts as an empty list and has no setter; getItems returns this same list, so callers add
     * items through it.
     */
    private List<StringPair> items = new ArrayList<>();
    private String title;
    private String note;

    public List<StringPair> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
