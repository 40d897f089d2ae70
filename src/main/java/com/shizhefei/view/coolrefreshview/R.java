package com.shizhefei.view.coolrefreshview;

public final class R {
    public static final class string {
        public static final int coolrefreshview_complete = 2131689524;
        public static final int coolrefreshview_pull_down_to_refresh = 2131689525;
        public static final int coolrefreshview_refreshing = 2131689526;
        public static final int coolrefreshview_release_to_refresh = 2131689527;
    }

    public static final class drawable {
        public static final int coolrefreshview_down = 2131165368;
    }

    public static final class id {
        public static final int coolrecyclerview_testhead_text1_textView = 2131230819;
        public static final int coolrecyclerview_testhead_text2_textView = 2131230820;
        public static final int coolrefresh_defaultheader_imageView = 2131230821;
        public static final int coolrefresh_defaultheader_progress_imageView = 2131230822;
        public static final int coolrefresh_defaultheader_textView = 2131230823;
    }

    public static final class layout {
        public static final int coolrecyclerview_testhead = 2131427411;
        public static final int coolrefreshview_defaultheader = 2131427412;
    }
}
