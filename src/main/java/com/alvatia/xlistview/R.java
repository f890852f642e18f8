package com.alvatia.xlistview;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020096;
        public static final int xlistview_arrow=0x7f020214;
    }
    public static final class id {
        public static final int xlistview_header_text=0x7f0b02b5;
        public static final int xlistview_footer_content=0x7f0b02b1;
        public static final int xlistview_footer_progressbar=0x7f0b02b2;
        public static final int xlistview_footer_hint_textview=0x7f0b02b3;
        public static final int xlistview_header_content=0x7f0b02b4;
        public static final int xlistview_header_hint_textview=0x7f0b02b6;
        public static final int xlistview_header_time=0x7f0b02b7;
        public static final int xlistview_header_arrow=0x7f0b02b8;
        public static final int xlistview_header_progressbar=0x7f0b02b9;
    }
    public static final class layout {
        public static final int xlistview_footer=0x7f0300b1;
        public static final int xlistview_header=0x7f0300b2;
    }

    public static final class string {
        public static final int app_name=0x7f060000;

        public static final int xlistview_header_last_time=0x7f060004;
        public static final int xlistview_header_hint_loading=0x7f060003;
        public static final int xlistview_header_hint_normal=0x7f060001;
        public static final int xlistview_header_hint_ready=0x7f060002;
        public static final int xlistview_footer_hint_ready=0x7f060006;
        public static final int xlistview_footer_hint_normal=0x7f060005;
    }

    public static final class style {
        public static final int AppBaseTheme=0x7f070000;

        public static final int AppTheme=0x7f070001;
    }
}
