package ru.obvonex.tabletpos.engine.egais2;

public enum QueryBCodeParamType {
    /**
     * Parser.parse matches these strings exactly; editing one stops text already in that form from
     * parsing.
     */
    INFORM2_REG_ID("ФОРМА2"),
    ALC_CODE("AlcCode");

    private final String value;

    public final String getValue() {
        return this.value;
    }

    private QueryBCodeParamType(String value) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(value, "value");
        this.value = value;
    }

    /**
     * Parser holds no state, so this single instance serves every caller.
     */
    public static final QueryBCodeParamType.Parser parser = new QueryBCodeParamType.Parser((kotlin.jvm.internal.DefaultConstructorMarker) null);

    public static final class Parser {
        // Unknown values are rejected with IllegalArgumentException
        public final QueryBCodeParamType parse(String value) {
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(value, "value");
            // Every constant needs a branch here, or its getValue text can be produced but never
            // parsed back.
            if(kotlin.jvm.internal.Intrinsics.areEqual((Object) value, (Object) QueryBCodeParamType.INFORM2_REG_ID.getValue())) {
                return QueryBCodeParamType.INFORM2_REG_ID;
            } else if(kotlin.jvm.internal.Intrinsics.areEqual((Object) value, (Object) QueryBCodeParamType.ALC_CODE.getValue())) {
                return QueryBCodeParamType.ALC_CODE;
            } else {
                throw new IllegalArgumentException();
            }
        }

        private Parser() {
        }

        public Parser(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

}
