/*
 * Singleton holding a fixed set of six code strings. isNotExciseCode returns true when the given
 * code is not exactly equal to one of them.
 */
package ru.obvonex.tabletpos.engine.catalog;

import kotlin.collections.ArraysKt;

public final class ExciseCodes  {

    private static final String[] EXCISE_CODES = {"261", "262", "263", "500", "510", "520"};

    public static final ExciseCodes INSTANCE = new ExciseCodes();

    private ExciseCodes() {
    }

    public final boolean isNotExciseCode(String code) {
        return !ArraysKt.contains(EXCISE_CODES, code);
    }
}
