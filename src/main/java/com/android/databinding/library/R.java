package com.android.databinding.library;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int font = 2130837680;
        public static final int fontProviderAuthority = 2130837682;
        public static final int fontProviderCerts = 2130837683;
        public static final int fontProviderFetchStrategy = 2130837684;
        public static final int fontProviderFetchTimeout = 2130837685;
        public static final int fontProviderPackage = 2130837686;
        public static final int fontProviderQuery = 2130837687;
        public static final int fontStyle = 2130837688;
        public static final int fontWeight = 2130837690;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130903040;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130968641;
        public static final int notification_icon_bg_color = 2130968642;
        public static final int ripple_material_light = 2130968652;
        public static final int secondary_text_default_material_light = 2130968654;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034187;
        public static final int compat_button_inset_vertical_material = 2131034188;
        public static final int compat_button_padding_horizontal_material = 2131034189;
        public static final int compat_button_padding_vertical_material = 2131034190;
        public static final int compat_control_corner_material = 2131034191;
        public static final int notification_action_icon_size = 2131034203;
        public static final int notification_action_text_size = 2131034204;
        public static final int notification_big_circle_margin = 2131034205;
        public static final int notification_content_margin_start = 2131034206;
        public static final int notification_large_icon_height = 2131034207;
        public static final int notification_large_icon_width = 2131034208;
        public static final int notification_main_column_padding_top = 2131034209;
        public static final int notification_media_narrow_margin = 2131034210;
        public static final int notification_right_icon_size = 2131034211;
        public static final int notification_right_side_padding_top = 2131034212;
        public static final int notification_small_icon_background_padding = 2131034213;
        public static final int notification_small_icon_size_as_large = 2131034214;
        public static final int notification_subtext_size = 2131034215;
        public static final int notification_top_pad = 2131034216;
        public static final int notification_top_pad_large_text = 2131034217;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131099753;
        public static final int notification_bg = 2131099754;
        public static final int notification_bg_low = 2131099755;
        public static final int notification_bg_low_normal = 2131099756;
        public static final int notification_bg_low_pressed = 2131099757;
        public static final int notification_bg_normal = 2131099758;
        public static final int notification_bg_normal_pressed = 2131099759;
        public static final int notification_icon_background = 2131099760;
        public static final int notification_template_icon_bg = 2131099761;
        public static final int notification_template_icon_low_bg = 2131099762;
        public static final int notification_tile_bg = 2131099763;
        public static final int notify_panel_notification_icon_bg = 2131099764;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131165203;
        public static final int action_divider = 2131165205;
        public static final int action_image = 2131165206;
        public static final int action_text = 2131165213;
        public static final int actions = 2131165214;
        public static final int async = 2131165225;
        public static final int blocking = 2131165234;
        public static final int chronometer = 2131165255;
        public static final int dataBinding = 2131165265;
        public static final int forever = 2131165298;
        public static final int icon = 2131165308;
        public static final int icon_group = 2131165309;
        public static final int info = 2131165315;
        public static final int italic = 2131165317;
        public static final int line1 = 2131165322;
        public static final int line3 = 2131165323;
        public static final int normal = 2131165347;
        public static final int notification_background = 2131165348;
        public static final int notification_main_column = 2131165349;
        public static final int notification_main_column_container = 2131165350;
        public static final int right_icon = 2131165369;
        public static final int right_side = 2131165370;
        public static final int text = 2131165419;
        public static final int text2 = 2131165420;
        public static final int time = 2131165425;
        public static final int title = 2131165427;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131230724;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131296291;
        public static final int notification_action_tombstone = 2131296292;
        public static final int notification_template_custom_big = 2131296293;
        public static final int notification_template_icon_group = 2131296294;
        public static final int notification_template_part_chronometer = 2131296295;
        public static final int notification_template_part_time = 2131296296;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131492906;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131558638;
        public static final int TextAppearance_Compat_Notification_Info = 2131558639;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558640;
        public static final int TextAppearance_Compat_Notification_Time = 2131558641;
        public static final int TextAppearance_Compat_Notification_Title = 2131558642;
        public static final int Widget_Compat_NotificationActionContainer = 2131558748;
        public static final int Widget_Compat_NotificationActionText = 2131558749;

        private style() {
        }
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
        public static final int[] FontFamily = new int[]{com.android.databinding.library.R.attr.fontProviderAuthority, com.android.databinding.library.R.attr.fontProviderCerts, com.android.databinding.library.R.attr.fontProviderFetchStrategy, com.android.databinding.library.R.attr.fontProviderFetchTimeout, com.android.databinding.library.R.attr.fontProviderPackage, com.android.databinding.library.R.attr.fontProviderQuery};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, com.android.databinding.library.R.attr.font, com.android.databinding.library.R.attr.fontStyle, 2130837689, com.android.databinding.library.R.attr.fontWeight, 2130837942};

        private styleable() {
        }
    }
}
