/*
 * FlaggedValue subtype; ValueFactory.flagged passes its optional argument into the inherited
 * negated field.
 */
package ru.obvonex.tabletpos.engine.data.query;

public class FlaggedOptionalValue<T> extends FlaggedValue<T> {
    FlaggedOptionalValue(T value, boolean negated) {
        super(value, negated);
    }
}
