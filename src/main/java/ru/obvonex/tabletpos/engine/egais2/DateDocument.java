/*
 * Stores one date for an owned document, passing it through DateUtils.copyDate both when storing
 * it and on every read.
 */
package ru.obvonex.tabletpos.engine.egais2;

import java.util.Date;

import ru.obvonex.common.DateUtils;

public class DateDocument extends OwnedDocument {
    private Date date;

    public DateDocument(Long id, String owner, Date date) {
        super(id, owner);
        this.date = DateUtils.copyDate(date);
    }

    public Date getDate() {
        return DateUtils.copyDate(date);
    }
}
