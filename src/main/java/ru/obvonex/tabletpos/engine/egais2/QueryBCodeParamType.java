/*
 * Defines the two query parameter types, each tied to the exact string used to write it, and a
 * shared Parser that turns such a string back into its constant.
 */
package ru.obvonex.tabletpos.engine.egais2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum QueryBCodeParamType {
    INFORM2_REG_ID("ФОРМА2"),
    ALC_CODE("AlcCode");

    private final String value;

    public final String getValue() {
        return this.value;
    }

    private QueryBCodeParamType(String value) {
        Intrinsics.checkParameterIsNotNull(value, "value");
        this.value = value;
    }

    public static final QueryBCodeParamType.Parser parser = new QueryBCodeParamType.Parser((DefaultConstructorMarker) null);

    public static final class Parser {
        // Unknown values are rejected with IllegalArgumentException
        public final QueryBCodeParamType parse(String value) {
            Intrinsics.checkParameterIsNotNull(value, "value");
            // Matching uses equals, so it is case-sensitive and whitespace matters:
            // parse("AlcCode") returns ALC_CODE, while parse("alccode") falls through to the
            // throw. A null value is rejected by the check above before any comparison.
            if(Intrinsics.areEqual((Object) value, (Object) QueryBCodeParamType.INFORM2_REG_ID.getValue())) {
                return QueryBCodeParamType.INFORM2_REG_ID;
            } else if(Intrinsics.areEqual((Object) value, (Object) QueryBCodeParamType.ALC_CODE.getValue())) {
                return QueryBCodeParamType.ALC_CODE;
            } else {
                throw new IllegalArgumentException();
            }
        }

        private Parser() {
        }

        public Parser(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

}
