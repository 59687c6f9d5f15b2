package com.obtedor.parallaxlistview;

public final class R {

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165529;
        public static final int activity_vertical_margin = 2131165580;
        public static final int size_default_height = 2131165609;
    }

    public static final class string {
        public static final int action_settings = 2131100255;
        public static final int app_name = 2131099782;
        public static final int hello_world = 2131100264;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230723;
        public static final int AppTheme = 2131230767;
    }
}
