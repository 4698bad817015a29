/*
 * A mutable pair of strings that start out null. It does not override equals or hashCode, so two
 * pairs compare by identity.
 */
package ru.obvonex.tabletpos.engine.egais2;

public class StringPair {
    private String first;
    private String second;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
