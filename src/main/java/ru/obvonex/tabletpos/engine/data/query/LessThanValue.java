package ru.obvonex.tabletpos.engine.data.query;

/**
 * Marker subtype of FlaggedValue for "less than": QueryBuilder writes "col < ?", or "col <= ?"
 * when negated is set.
 */
public class LessThanValue<T> extends FlaggedValue<T> {
    LessThanValue(T value, boolean negated) {
        super(value, negated);
    }
}
