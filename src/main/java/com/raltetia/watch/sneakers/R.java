package com.raltetia.watch.sneakers;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int icon_96=0x7f020002;
        public static final int shoe_2011_12_1=0x7f020003;
        public static final int shoe_2011_12_10=0x7f020004;
        public static final int shoe_2011_12_11=0x7f020005;
        public static final int shoe_2011_12_2=0x7f020006;
        public static final int shoe_2011_12_3=0x7f020007;
        public static final int shoe_2011_12_4=0x7f020008;
        public static final int shoe_2011_12_5=0x7f020009;
        public static final int shoe_2011_12_6=0x7f02000a;
        public static final int shoe_2011_12_7=0x7f02000b;
        public static final int shoe_2011_12_8=0x7f02000c;
        public static final int shoe_2011_12_9=0x7f02000d;
        public static final int shoe_2012_01_1=0x7f02000e;
        public static final int shoe_2012_01_10=0x7f02000f;
        public static final int shoe_2012_01_11=0x7f020010;
        public static final int shoe_2012_01_12=0x7f020011;
        public static final int shoe_2012_01_2=0x7f020012;
        public static final int shoe_2012_01_3=0x7f020013;
        public static final int shoe_2012_01_4=0x7f020014;
        public static final int shoe_2012_01_5=0x7f020015;
        public static final int shoe_2012_01_6=0x7f020016;
        public static final int shoe_2012_01_7=0x7f020017;
        public static final int shoe_2012_01_8=0x7f020018;
        public static final int shoe_2012_01_9=0x7f020019;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int peekview=0x7f030001;
        public static final int watch=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
}
