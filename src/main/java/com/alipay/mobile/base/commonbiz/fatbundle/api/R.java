package com.alipay.mobile.base.commonbiz.fatbundle.api;

/**
 * 对外暴露的资源ID.
 */
public final class R {

    private R() {
    }
    
    public static final class string {
        private string() {
        }
        public static final int city_select = 2131624044;
        public static final int amap = 2131624008;
        public static final int baidu_map = 2131624021;
        public static final int baidu_map_not_installed = 2131624022;
        public static final int current = 2131624058;
        public static final int current_city = 2131624059;
        public static final int get_location_auth_failed = 2131624131;
        public static final int get_location_failed = 2131624132;
        public static final int get_location_net_failed = 2131624133;
        public static final int hot = 2131624301;
        public static final int hot_city = 2131624302;
        public static final int locate_failed = 2131624507;
        public static final int locate_failed_auth = 2131624508;
        public static final int locate_failed_gps = 2131624509;
        public static final int locate_in_progress = 2131624510;
        public static final int locate_net_error = 2131624511;
        public static final int locate_timeout = 2131624512;
        public static final int location_failure = 2131624513;
        public static final int location_perm_required = 2131624514;
        public static final int notagreeuseloc = 2131624616;

        public static final int webar_permission_camera_allow = 2131624857;
        public static final int webar_permission_camera_content = 2131624858;
        public static final int webar_permission_camera_deny = 2131624859;
        public static final int webar_permission_camera_title = 2131624860;
    }

    public static final class layout {
        private layout() {
        }
        public static final int activity_chooselocation = 2131427362;
        public static final int activity_city_select = 2131427363;
        public static final int activity_h5map = 2131427368;
        public static final int item_city = 2131427538;
        public static final int item_footer = 2131427540;
        public static final int item_hot_city = 2131427542;
        public static final int item_hotcities = 2131427543;
        public static final int item_poi = 2131427546;
        public static final int item_section = 2131427548;
        public static final int view_info_window = 2131427633;
    }

    public static final class id {
        private id() {
        }
        public static final int badge = 2131296389;
        public static final int blade = 2131296408;
        public static final int city = 2131296479;
        public static final int container = 2131296504;
        public static final int gridLayout = 2131296661;
        public static final int list = 2131296979;
        public static final int map_container = 2131297024;
        public static final int pois = 2131297178;
        public static final int snippet = 2131297370;
        public static final int text = 2131297423;
        public static final int title = 2131297456;
        public static final int title_bar = 2131297460;
    }

    public static final class drawable {
        private drawable() {
        }
        public static final int custom_info_bubble = 2131230909;
        public static final int default_commonbiz_loading_icon = 2131230915;
        public static final int icon_goto = 2131231125;
        public static final int item_bg = 2131231136;
        public static final int item_highlight_bg = 2131231137;
        public static final int item_hot_city_bg = 2131231138;
        public static final int item_hot_city_bg_highlight = 2131231139;
        public static final int item_hot_city_bg_normal = 2131231140;
        public static final int item_normal_bg = 2131231141;
        public static final int location = 2131231149;
        public static final int marker = 2131231152;

    }

    public static final class dimen {
        private dimen() {
        }
        public static final int BL_LARGE = 2131165256;
        public static final int BL_SMALL = 2131165257;
        public static final int default_left_margin = 2131165453;
        public static final int default_left_margin15px = 2131165454;
        public static final int default_left_margin20px = 2131165455;
        public static final int default_left_margin30px = 2131165456;
        public static final int default_right_margin = 2131165457;
        public static final int default_right_margin15px = 2131165458;
        public static final int default_row_margin = 2131165459;
        public static final int default_sub_row_margin = 2131165460;
        public static final int default_top_margin = 2131165461;
        public static final int expression_min_width = 2131165518;
        public static final int h5_loading_back_button_width = 2131165540;
        public static final int h5_loading_bottom_tip_height = 2131165541;
        public static final int h5_loading_bottom_tip_margin_bottom = 2131165542;
        public static final int h5_loading_bottom_tip_width = 2131165543;
        public static final int h5_loading_divider_height = 2131165544;
        public static final int h5_loading_divider_width = 2131165545;
        public static final int h5_loading_dot_margin = 2131165546;
        public static final int h5_loading_dot_margin_center = 2131165547;

        public static final int h5_loading_dot_margin_top = 2131165548;
        public static final int h5_loading_dot_margin_top_new = 2131165549;
        public static final int h5_loading_dot_size = 2131165550;

        public static final int h5_loading_icon_margin_top = 2131165551;
        public static final int h5_loading_icon_size = 2131165552;
        public static final int h5_loading_title_height = 2131165553;
        public static final int h5_loading_title_margin_left = 2131165554;
        public static final int h5_loading_title_margin_top = 2131165555;
        public static final int h5_loading_title_margin_top_new = 2131165556;
        public static final int h5_loading_title_width = 2131165557;
        public static final int h5_loading_titlebar_height = 2131165558;
        public static final int home_title_search_btn_height = 2131165579;
        public static final int icon_height = 2131165580;
        public static final int icon_width = 2131165581;
        public static final int lifepay_letters_item_fontsize = 2131165605;

        public static final int lifepay_letters_item_little_fontsize = 2131165606;
        public static final int titlemenu_margin_right = 2131165721;


    }

    public static final class color {
        private color() {
        }
        public static final int TextColorBlack = 2131099711;
        public static final int citylist_item_click_color = 2131099770;
        public static final int citylist_item_default_color = 2131099771;
        public static final int colorEnableFalse = 2131099774;
        public static final int emotion_btn_gray = 2131099844;
        public static final int emotion_btn_white = 2131099845;

        public static final int h5_web_loading_bottom_tip_text = 2131099875;
        public static final int h5_web_loading_default_bg = 2131099876;
        public static final int h5_web_loading_dot_dark = 2131099877;
        public static final int h5_web_loading_dot_dark_new = 2131099878;
        public static final int h5_web_loading_dot_light = 2131099879;
        public static final int h5_web_loading_dot_light_new = 2131099880;
        public static final int h5_web_loading_text = 2131099881;
        public static final int launcher_title_bar_bg = 2131099895;
        public static final int list_line_color = 2131099906;
        public static final int permission_dialog_color = 2131099949;
        public static final int poi_snippet = 2131099953;
        public static final int poi_title = 2131099954;
        public static final int search_text_color_dark = 2131099979;
        public static final int text_light_gray = 2131100018;
        public static final int tf_default_click_color = 2131100021;
        public static final int tf_default_item_color = 2131100022;
        public static final int white = 2131100056;
    }

}
