/*
 * Lets callers read a number and a label from any implementing transaction; the number is a
 * nullable Integer.
 */
package ru.obvonex.tabletpos.engine.transaction;

public interface Numbered {
    Integer getNumber();

    String getLabel();
}
