package ru.obvonex.tabletpos.engine.egais2;

import java.util.Date;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.common.DateUtils;

/**
 * An entity with a nullable parent id, a code, a title, a comment and a date, all read-only after
 * construction.
 */
public class Transfer extends IdentifiedEntity {

    private Long parentId;
    private String code;
    private String title;
    private String comment;
    private Date date;

    public Long getParentId() {
        return parentId;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getComment() {
        return comment;
    }

    public Transfer(Long id, Long parentId, String code, String title, String comment, Date date) {
        super(id);
        this.parentId = parentId;
        this.code = code;
        this.title = title;
        this.comment = comment;
        // The date goes through DateUtils.copyDate here and again in getDate.
        this.date = DateUtils.copyDate(date);
    }

    public Date getDate() {
        return DateUtils.copyDate(date);
    }
}
