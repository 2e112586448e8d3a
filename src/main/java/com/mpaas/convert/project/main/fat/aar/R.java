package com.mpaas.convert.project.main.fat.aar;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int big_progress_bar = 2131230852;
        public static final int h5_title_bar_progress_bg = 2131231059;
        public static final int h5_title_bar_progress_bg_gold = 2131231060;
        public static final int ic_back_normal = 2131231078;
        public static final int ic_back_pressed = 2131231079;
        public static final int ic_flash_off = 2131231098;
        public static final int ic_flash_on = 2131231099;
        public static final int ic_refresh = 2131231109;
        public static final int ic_seek_dot = 2131231111;
        public static final int ic_stream_video_shadow = 2131231112;
        public static final int ic_video_pause = 2131231121;
        public static final int ic_video_play = 2131231122;
        public static final int ic_video_top_shadow = 2131231123;
        public static final int scan_ray = 2131231262;

        private drawable() {
        }
    }
}
