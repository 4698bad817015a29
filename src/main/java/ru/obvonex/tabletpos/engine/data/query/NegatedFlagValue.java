/*
 * FlaggedValue subtype with no extra fields, created by ValueFactory.negatedFlag.
 */
package ru.obvonex.tabletpos.engine.data.query;

public class NegatedFlagValue<T> extends FlaggedValue<T> {
    NegatedFlagValue(T value, boolean negated) {
        super(value, negated);
    }
}
