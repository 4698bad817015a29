/*
 * One journal record: an id, a timestamp, a level, a source operation, a message and details.
 * These are set only in a constructor, because the class has no setters. The shorter constructor
 * stamps the record with the current time by creating a new Date. toString returns only the
 * details text, so any list that renders entries through toString shows the details and not the
 * message.
 */
package ru.obvonex.tabletpos.engine.common.log;

import java.util.Date;

import org.apache.commons.lang3.ObjectUtils;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.model2.OperationType;

/**
 * Запись журнала.
 */
public class LogEntry extends IdentifiedEntity {

    private Date timestamp;
    private LogLevel level;
    private OperationType source;
    private String message;
    private String details;

    public LogEntry(Long id, LogLevel level, OperationType source, String message, String details) {
        this(id, new Date(), level, source, message, details);
    }

    /**
     * The timestamp passes through ObjectUtils.clone here and again in getTimestamp. Keep both sides matched
     * if that call changes.
     */
    public LogEntry(Long id, Date timestamp, LogLevel level, OperationType source, String message, String details) {
        super(id);
        // ObjectUtils.clone returns null for a null Date, so a null timestamp is kept as null and
        // does not cause an error.
        this.timestamp = ObjectUtils.clone(timestamp);
        this.level = level;
        this.source = source;
        this.message = message;
        this.details = details;
    }

    @Override
    public String toString() {
        return details;
    }

    public Date getTimestamp() {
        // The caller gets a copy, so changing the returned Date does not change the time stored in
        // the record.
        return ObjectUtils.clone(timestamp);
    }

    public LogLevel getLevel() {
        return level;
    }

    public OperationType getSource() {
        return source;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }
}
