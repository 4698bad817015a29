package ru.obvonex.tabletpos.engine.data.filter2;

/**
 * A range of free numbers, from included and to excluded.
 */
public class NumberRange {
    private final long from;
    private final long to;

    public NumberRange(long from, long to) {
        this.from = from;
        this.to = to;
    }

    public long getFrom() {
        return from;
    }

    public long getTo() {
        return to;
    }
}
