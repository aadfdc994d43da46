package com.android.volley;

public final class R {

    public static final class color {

        public static final int photo_crop_dim_color = 2131099792;

        public static final int photo_crop_highlight_color = 2131099793;

        public static final int solid_black = 2131099808;
    }

    public static final class dimen {

        public static final int photo_crop_stroke_width = 2131165356;

        public static final int photo_crop_width = 2131165357;

        public static final int photo_preview_size = 2131165358;
    }

    public static final class string {

        public static final int auth_failed = 2131689518;

        public static final int generic_error = 2131689608;

        public static final int generic_server_down = 2131689609;

        public static final int generic_server_timeout = 2131689610;

        public static final int no_internet = 2131689674;

        public static final int no_network_connection = 2131689676;

        public static final int parsing_failed = 2131689688;
    }
}
