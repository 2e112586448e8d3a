package com.android.databinding.library;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily =
            {R.attr.fontProviderAuthority,
                R.attr.fontProviderCerts,
                R.attr.fontProviderFetchStrategy,
                R.attr.fontProviderFetchTimeout,
                R.attr.fontProviderPackage,
                R.attr.fontProviderQuery};
        public static final int[] FontFamilyFont =
            {16844082,
                16844083,
                16844095,
                16844143,
                16844144,
                2130968841,
                2130968849,
                2130968850,
                2130968851,
                2130969464};

        private styleable() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131689730;
        public static final int TextAppearance_Compat_Notification_Info = 2131689731;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689732;
        public static final int TextAppearance_Compat_Notification_Time = 2131689733;
        public static final int TextAppearance_Compat_Notification_Title = 2131689734;
        public static final int Widget_Compat_NotificationActionContainer = 2131689850;
        public static final int Widget_Compat_NotificationActionText = 2131689851;

        private style() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131624750;

        private string() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131427569;
        public static final int notification_action_tombstone = 2131427570;
        public static final int notification_template_custom_big = 2131427571;
        public static final int notification_template_icon_group = 2131427572;
        public static final int notification_template_part_chronometer = 2131427573;
        public static final int notification_template_part_time = 2131427574;

        private layout() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361798;

        private integer() {
        }
    }

    public static final class id {
        public static final int action_container = 2131296299;
        public static final int action_divider = 2131296301;
        public static final int action_image = 2131296304;
        public static final int action_text = 2131296313;
        public static final int actions = 2131296314;
        public static final int async = 2131296346;
        public static final int blocking = 2131296409;
        public static final int chronometer = 2131296477;
        public static final int dataBinding = 2131296531;
        public static final int forever = 2131296642;
        public static final int icon = 2131296850;
        public static final int icon_group = 2131296852;
        public static final int info = 2131296885;
        public static final int italic = 2131296899;
        public static final int line1 = 2131296975;
        public static final int line3 = 2131296976;
        public static final int normal = 2131297070;
        public static final int notification_background = 2131297078;
        public static final int notification_main_column = 2131297079;
        public static final int notification_main_column_container = 2131297080;
        public static final int right_icon = 2131297257;
        public static final int right_side = 2131297259;
        public static final int text = 2131297423;
        public static final int text2 = 2131297424;
        public static final int time = 2131297439;
        public static final int title = 2131297456;

        private id() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231180;
        public static final int notification_bg = 2131231181;
        public static final int notification_bg_low = 2131231182;
        public static final int notification_bg_low_normal = 2131231183;
        public static final int notification_bg_low_pressed = 2131231184;
        public static final int notification_bg_normal = 2131231185;
        public static final int notification_bg_normal_pressed = 2131231186;
        public static final int notification_icon_background = 2131231187;
        public static final int notification_template_icon_bg = 2131231188;
        public static final int notification_template_icon_low_bg = 2131231189;
        public static final int notification_tile_bg = 2131231190;
        public static final int notify_panel_notification_icon_bg = 2131231191;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165437;
        public static final int compat_button_inset_vertical_material = 2131165438;
        public static final int compat_button_padding_horizontal_material = 2131165439;
        public static final int compat_button_padding_vertical_material = 2131165440;
        public static final int compat_control_corner_material = 2131165441;
        public static final int notification_action_icon_size = 2131165625;
        public static final int notification_action_text_size = 2131165626;
        public static final int notification_big_circle_margin = 2131165627;
        public static final int notification_content_margin_start = 2131165628;
        public static final int notification_large_icon_height = 2131165629;
        public static final int notification_large_icon_width = 2131165630;
        public static final int notification_main_column_padding_top = 2131165631;
        public static final int notification_media_narrow_margin = 2131165632;
        public static final int notification_right_icon_size = 2131165633;
        public static final int notification_right_side_padding_top = 2131165634;
        public static final int notification_small_icon_background_padding = 2131165635;
        public static final int notification_small_icon_size_as_large = 2131165636;
        public static final int notification_subtext_size = 2131165637;
        public static final int notification_top_pad = 2131165638;
        public static final int notification_top_pad_large_text = 2131165639;

        private dimen() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099931;
        public static final int notification_icon_bg_color = 2131099932;
        public static final int ripple_material_light = 2131099977;
        public static final int secondary_text_default_material_light = 2131099981;

        private color() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class attr {
        public static final int font = 2130968841;
        public static final int fontProviderAuthority = 2130968843;
        public static final int fontProviderCerts = 2130968844;
        public static final int fontProviderFetchStrategy = 2130968845;
        public static final int fontProviderFetchTimeout = 2130968846;
        public static final int fontProviderPackage = 2130968847;
        public static final int fontProviderQuery = 2130968848;
        public static final int fontStyle = 2130968849;
        public static final int fontWeight = 2130968851;

        private attr() {
        }
    }
}
