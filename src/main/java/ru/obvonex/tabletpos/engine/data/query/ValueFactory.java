/*
 * Static factories that turn raw arguments into query Value objects, which other packages must use
 * because every Value constructor here is package-private. A null input becomes a marker value:
 * NullValue on the wrapValue and listValue paths, EmptyValue on the wrapObject and objectListValue
 * paths. Lists are copied and stripped of nulls, and a stripped null is signalled by bundling the
 * cleaned list with the matching marker.
 */
package ru.obvonex.tabletpos.engine.data.query;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class ValueFactory {
    /**
     * A null input yields NullValue rather than a SingleValue holding null, so every SingleValue
     * built here has content.
     */
    public static <T> Value wrapValue(T value) {
        if (value == null)
            return emptyValue();
        return new SingleValue<>(value);
    }

    public static Value emptyValue() {
        return new NullValue();
    }

    /**
     * Same null check as wrapValue, but the empty marker is EmptyValue, which keeps the object
     * path separate from the plain value path.
     */
    public static Value wrapObject(Object object) {
        if (object == null)
            return emptyObject();
        return new ObjectValue<>(object);
    }

    public static Value emptyObject() {
        return new EmptyValue();
    }

    /**
     * combine and compositeOf differ only in the wrapper class; listValue uses ValueArray and
     * objectListValue uses CompositeValue.
     */
    public static Value combine(Value... values) {
        return new ValueArray(values);
    }

    public static Value compositeOf(Value[] values) {
        return new CompositeValue(values);
    }

    /**
     * A null array gives an empty list rather than failing; for example new String[]{"a", null}
     * becomes a ValueArray holding ListValue [a] and a NullValue.
     */
    public static <T> Value listOf(T[] e) {
        List<T> list = new LinkedList<T>();
        if (e != null)
            list.addAll(Arrays.asList(e));
        return listValue(list);
    }

    // Null entries are dropped from the copy and represented by a separate NullValue.
    public static <T> Value listValue(List<T> list) {
        boolean optional = false;
        // Copying leaves the caller's list unchanged and makes Iterator.remove work even for
        // fixed-size inputs such as Arrays.asList; a null list throws NullPointerException here,
        // unlike a null array in listOf.
        list = new LinkedList<T>(list);
        for (Iterator<T> iterator = list.iterator(); iterator.hasNext(); ) {
            T value = iterator.next();
            if (value == null) {
                optional = true;
                // Removing through the iterator avoids ConcurrentModificationException; several
                // nulls still set the flag only once.
                iterator.remove();
            }
        }
        // An all-null list ends up as an empty ListValue beside the NullValue.
        if (optional)
            return combine(new Value[] { new ListValue<>(list), new NullValue() });
        return new ListValue<T>(list);
    }

    // Null entries are dropped from the copy and represented by a separate EmptyValue.
    public static <T> Value objectListValue(List<T> list) {
        boolean optional = false;
        // Same copy-and-strip steps as listValue, but a stripped null produces CompositeValue with
        // EmptyValue instead.
        list = new LinkedList<T>(list);
        for (Iterator<T> iterator = list.iterator(); iterator.hasNext(); ) {
            T value = iterator.next();
            if (value == null) {
                optional = true;
                iterator.remove();
            }
        }
        if (optional)
            return compositeOf(new Value[] { new ObjectListValue<>(list), new EmptyValue() });
        return new ObjectListValue<T>(list);
    }

    /**
     * flagged and negatedFlag both store their boolean in the negated field; the resulting objects
     * differ only by class.
     */
    public static <T> Value flagged(T value, boolean optional) {
        return new FlaggedOptionalValue<>(value, optional);
    }

    public static <T> Value negatedFlag(T value, boolean negated) {
        return new NegatedFlagValue<>(value, negated);
    }

    public static StringValue stringValue(String string) {
        return new StringValue(string);
    }

    /**
     * Either element may be null; nothing here checks them.
     */
    public static <T> Value pair(T value1, T value2) {
        return new PairValue<>(value1, value2);
    }
}
