/*
 * Holds a string key and value in public final fields, without checks, so either one may be null.
 */
package ru.obvonex.tabletpos.engine.model.setting;

/**
 * Пара "ключ - значение"
 */
public class KeyValuePair {
    public final String key;
    public final String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
