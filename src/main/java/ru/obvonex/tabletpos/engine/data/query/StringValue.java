/*
 * Value wrapping text; ValueFactory.stringValue passes any string through, null included.
 */
package ru.obvonex.tabletpos.engine.data.query;

public class StringValue implements Value {
    public String text;

    StringValue(String text) {
        this.text = text;
    }
}
