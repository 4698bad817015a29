/*
 * Generic helpers that walk any Iterable once, in its iteration order, and collect the results
 * into a new ArrayList.
 */
package ru.obvonex.common;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

/**
 * Функции для работы с коллекциями
 */
public class CollectionUtils {
    public static <V, T extends Iterable<V>, R> List<R> map(T collection, Func1<V, R> proc) {
        List<R> result = new ArrayList<>();
        for (V v : collection) {
            result.add(proc.call(v));
        }
        return result;
    }

    public static <V, T extends Iterable<V>> List<V> reject(T collection, Func1<V, Boolean> pred) {
        List<V> result = new ArrayList<>();
        for (V v : collection) {
            // Elements for which pred returns false are kept; a null Boolean from pred would throw
            // on unboxing.
            if (!pred.call(v)) {
                result.add(v);
            }
        }
        return result;
    }
}
