package com.selratec.sdk;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f060020;
    }
    public static final class mipmap {
        public static final int e2logo = 0x7f030000;
    }
    public static final class layout {
        public static final int activity_task = 0x7f04001b;
    }
    public static final class id {
        public static final int browserContainer = 0x7f0b0055;
        public static final int container = 0x7f0b0054;
        public static final int content = 0x7f0b005d;
        public static final int core = 0x7f0b005e;
        public static final int cover = 0x7f0b0059;
        public static final int coverImage = 0x7f0b0061;
        public static final int coverView = 0x7f0b0060;
        public static final int instructions = 0x7f0b005f;
        public static final int navigation = 0x7f0b005b;
        public static final int progress = 0x7f0b0062;
        public static final int progressBar = 0x7f0b005c;
        public static final int relativeLayout1 = 0x7f0b0056;
        public static final int videoLayout = 0x7f0b0063;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f070011;
        public static final int activity_vertical_margin = 0x7f070048;
    }
}
