package ru.ixvimex.phoneformatter;

public final class R {
    public static final class id {
        public static final int country_am=0x7F0E0004;
        public static final int country_az=0x7F0E0005;
        public static final int country_by=0x7F0E0006;
        public static final int country_ee=0x7F0E0007;
        public static final int country_gb=0x7F0E0008;
        public static final int country_ge=0x7F0E0009;
        public static final int country_il=0x7F0E000A;
        public static final int country_in=0x7F0E000B;
        public static final int country_jp=0x7F0E000C;
        public static final int country_kg=0x7F0E000D;
        public static final int country_kr=0x7F0E000E;
        public static final int country_kz=0x7F0E000F;
        public static final int country_lt=0x7F0E0010;
        public static final int country_lv=0x7F0E0011;
        public static final int country_md=0x7F0E0012;
        public static final int country_pa=0x7F0E0013;
        public static final int country_ru=0x7F0E0014;
        public static final int country_th=0x7F0E0015;
        public static final int country_tj=0x7F0E0016;
        public static final int country_tr=0x7F0E0017;
        public static final int country_ua=0x7F0E0018;
        public static final int country_us=0x7F0E0019;
        public static final int country_uz=0x7F0E001A;
        public static final int country_vn=0x7F0E001B;
    }
    public static final class xml {
        public static final int phone_formats=0x7F050000;
    }
}
