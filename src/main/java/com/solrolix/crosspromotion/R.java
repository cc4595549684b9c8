package com.solrolix.crosspromotion;

public final class R {
    public static final class drawable {
        public static final int button_close=0x7f020000;
        public static final int button_download=0x7f020001;
        public static final int button_exit=0x7f020002;
        public static final int button_rate=0x7f020003;
        public static final int close=0x7f020004;
        public static final int featured_frame_bg=0x7f02001d;
        public static final int featured_frame_close_a=0x7f02001e;
        public static final int featured_frame_close_b=0x7f02001f;
        public static final int featured_frame_exit_a=0x7f020020;
        public static final int featured_frame_exit_b=0x7f020021;
        public static final int featured_frame_game=0x7f020022;
        public static final int featured_frame_rate=0x7f020023;
        public static final int featured_frame_rate_a=0x7f020024;
        public static final int featured_frame_rate_b=0x7f020025;
        public static final int offerwall_download_a=0x7f02002d;
        public static final int offerwall_download_b=0x7f02002e;
        public static final int self=0x7f020031;
    }
    public static final class layout {
        public static final int cp_dialog=0x7f030000;
        public static final int cp_fullscreen=0x7f030001;
    }
    public static final class id {
        public static final int btn_close=0x7f060017;
        public static final int btn_exit=0x7f06001a;
        public static final int btn_url=0x7f060019;
        public static final int fl_container=0x7f06001b;
        public static final int img_content=0x7f060018;
        public static final int imgv_title=0x7f060016;
        public static final int top=0x7f060015;
        public static final int content_panel=0x7f060014;
    }
    public static final class styleable {
        public static final int[] RatioImageView={
        com.solrolix.crosspromotion.R.attr.aspectRatio,	com.solrolix.crosspromotion.R.attr.adjustWidth		};
        public static final int RatioImageView_aspectRatio=0;
        public static final int RatioImageView_adjustWidth=1;
    }
    public static final class color {
        public static final int translucent=0x7f040001;
        public static final int white=0x7f040000;
    }
    public static final class attr {
        public static final int aspectRatio=0x7f010000;
        public static final int adjustWidth=0x7f010001;
    }
}
