package com.mpaas.nebula.adapter.fatbundle.api;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int mpadapter_h5_input_num = 2131820546;

        private xml() {
        }
    }

    public static final class style {
        public static final int AppThemeNew = 2131689484;
        public static final int TransparentNoAnimationTheme = 2131689774;

        private style() {
        }
    }

    public static final class string {
        public static final int cancel = 2131624033;

        public static final int download = 2131624075;
        public static final int ok = 2131624624;

        public static final int h5_error_message = 2131624190;

        public static final int h5_choose_album = 2131624167;
        public static final int h5_list_empty = 2131624209;
        public static final int h5_video = 2131624294;
        public static final int h5_photo = 2131624251;
        public static final int h5_no_right = 2131624246;
        public static final int h5_no_right_invoke = 2131624247;
        public static final int h5_provider = 2131624252;

        public static final int h5_download_warn = 2131624182;
        public static final int h5_download_warn_not_wifi = 2131624183;
        public static final int h5_download_warn_title = 2131624184;
        public static final int h5_app_update_data = 2131624154;
        public static final int h5_file_notFound = 2131624201;
        public static final int h5_biz_cannot_find_service = 2131624156;
        public static final int h5_biz_no_permission = 2131624158;
        public static final int h5_biz_service_already_started = 2131624159;
        public static final int h5_biz_cannot_save_result = 2131624157;

        public static final int nav_share = 2131624584;
        public static final int h5_shareurl = 2131624278;

        public static final int h5_error_app_msg = 2131624188;
        public static final int h5_update_again = 2131624289;
        public static final int h5_update_fail = 2131624290;
        public static final int h5_update_loading = 2131624291;
        public static final int h5_error_getAppInfo = 2131624189;

        public static final int h5_cancel = 2131624165;
        public static final int locate_failed = 2131624507;
        public static final int locate_failed_gps = 2131624509;

        public static final int not_get_value = 2131624614;
        public static final int h5_upload_file = 2131624292;
        public static final int long_string_error = 2131624519;
        public static final int rpc_exception = 2131624674;
        public static final int rpc_exception_message = 2131624675;

        public static final int add_favorites_failed = 2131623997;
        public static final int add_favorites_success = 2131623998;
        public static final int send_to_contact = 2131624694;
        public static final int send_to_favorites = 2131624695;
        public static final int dec_qrcode = 2131624062;
        public static final int save_to_phone = 2131624681;
        public static final int save_image_to = 2131624679;
        public static final int save_failed = 2131624677;
        public static final int save_image_failed = 2131624678;
        public static final int ppdownload = 2131624653;
        public static final int startdownload = 2131624749;
        public static final int downloading = 2131624088;
        public static final int downloadfail = 2131624087;
        public static final int locationmsg = 2131624515;
        public static final int locationnegbtn = 2131624516;
        public static final int locationposbtn = 2131624517;
        public static final int notagreeuseloc = 2131624616;
        public static final int canceldownload = 2131624036;
        public static final int whetherdownload = 2131624863;
        public static final int wifidownload = 2131624864;
        public static final int downloadsuccess = 2131624089;

        public static final int favoriteurl = 2131624103;
        public static final int getcontact_failed_auth = 2131624134;
        public static final int norightinvoke = 2131624610;
        public static final int logoutfail = 2131624518;
        public static final int inputsafe = 2131624443;
        public static final int locate_failed_auth = 2131624508;
        public static final int invalidparam = 2131624451;
        public static final int networkbusi = 2131624598;
        public static final int syncupfail = 2131624789;
        public static final int lossparam = 2131624520;
        public static final int registerfail = 2131624664;
        public static final int locate_timeout = 2131624512;
        public static final int locate_net_error = 2131624511;

        private string() {
        }
    }

    public static final class layout {
        public static final int mpaas_default_title_bar = 2131427566;
        public static final int com_mpaas_nebula_adapter_h5_keyboard = 2131427489;


        private layout() {
        }
    }

    public static final class id {
        public static final int h5_title_bar = 2131296796;
        public static final int h5_rl_title = 2131296780;
        public static final int h5_rl_title_bar = 2131296781;
        public static final int h5_ll_title = 2131296742;
        public static final int h5_v_divider = 2131296808;
        public static final int h5_nav_options = 2131296767;
        public static final int h5_bt_options1 = 2131296695;
        public static final int h5_nav_options1 = 2131296768;
        public static final int h5_tv_nav_back = 2131296800;
        public static final int h5_bt_image1 = 2131296693;
        public static final int h5_bt_image = 2131296692;
        public static final int h5_bt_options = 2131296694;
        public static final int h5_bt_text1 = 2131296697;
        public static final int h5_bt_text = 2131296696;
        public static final int h5_tv_title = 2131296806;
        public static final int h5_tv_title_img = 2131296807;
        public static final int h5_tv_subtitle = 2131296805;
        public static final int h5_status_bar_adjust_view = 2131296788;
        public static final int my_longclickdialog_itemtxt = 2131297055;
        public static final int h5_title_bar_layout = 2131296797;
        public static final int h5_h_divider_intitle = 2131296731;
        public static final int h5_nav_close = 2131296762;

        public static final int keyboard_view = 2131296960;
        public static final int keyboard_layout = 2131296959;

        private id() {
        }
    }

    public static final class drawable {
        public static final int com_mpaas_nebula_adapter_h5_title_bar_back_btn_bg_selector = 2131230903;
        public static final int com_mpaas_nebula_adapter_h5_title_bar_back_btn_selector = 2131230904;
        public static final int h5_title_bar_back_btn_press = 2131231058;
        public static final int h5_title_bar_back_btn = 2131231057;
        public static final int default_nebulaadapter_loading_icon = 2131230917;
        public static final int mpaas_default_title_back = 2131231162;
        public static final int mpaas_default_title_close = 2131231163;
        public static final int mpadapter_btn_keyboard_key = 2131231164;
        public static final int mpadapter_ic_ime_delete = 2131231165;
        public static final int mpadapter_iconfont_enter = 2131231166;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int h5_loading_title_width = 2131165557;
        public static final int h5_loading_title_height = 2131165553;
        public static final int h5_loading_title_margin_top = 2131165555;
        public static final int h5_loading_title_margin_left = 2131165554;
        public static final int h5_loading_divider_width = 2131165545;
        public static final int h5_loading_divider_height = 2131165544;
        public static final int h5_loading_back_button_width = 2131165540;
        public static final int h5_loading_titlebar_height = 2131165558;
        public static final int h5_loading_icon_size = 2131165552;
        public static final int h5_loading_icon_margin_top = 2131165551;
        public static final int h5_loading_dot_margin_top = 2131165548;
        public static final int h5_loading_dot_margin = 2131165546;
        public static final int h5_loading_dot_margin_center = 2131165547;
        public static final int h5_loading_dot_size = 2131165550;
        public static final int h5_loading_dot_margin_top_new = 2131165549;
        public static final int h5_loading_title_margin_top_new = 2131165556;

        private dimen() {
        }
    }

    public static final class color {
        public static final int h5_web_loading_text = 2131099881;
        public static final int h5_web_loading_dot_light = 2131099879;
        public static final int h5_web_loading_dot_dark = 2131099877;
        public static final int h5_web_loading_dot_light_new = 2131099880;
        public static final int h5_web_loading_dot_dark_new = 2131099878;
        public static final int h5_web_loading_default_bg = 2131099876;

        public static final int mpadapter_black = 2131099925;
        public static final int mpadapter_gray = 2131099926;
        public static final int mpadapter_UIControlStateHighlighted = 2131099924;
        public static final int H5_AU_COLOR_SEARCH_INPUT_ICON = 2131099710;
        public static final int H5_AU_COLOR_SEARCH_INPUT_HINT = 2131099709;

        private color() {
        }
    }
}
