package plugin.cydenia.nativeutils;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int adSize = 2130837538;
        public static final int adSizes = 2130837539;
        public static final int adUnitId = 2130837540;
        public static final int font = 2130837636;
        public static final int fontProviderAuthority = 2130837638;
        public static final int fontProviderCerts = 2130837639;
        public static final int fontProviderFetchStrategy = 2130837640;
        public static final int fontProviderFetchTimeout = 2130837641;
        public static final int fontProviderPackage = 2130837642;
        public static final int fontProviderQuery = 2130837643;
        public static final int fontStyle = 2130837644;
        public static final int fontWeight = 2130837646;
    }

    public static final class bool {
        private bool() {}

        public static final int abc_action_bar_embed_tabs = 2130903040;
    }

    public static final class color {
        private color() {}

        public static final int notification_action_color_filter = 2130968658;
        public static final int notification_icon_bg_color = 2130968659;
        public static final int notification_material_background_media_default_color = 2130968660;
        public static final int primary_text_default_material_dark = 2130968665;
        public static final int ripple_material_light = 2130968670;
        public static final int secondary_text_default_material_dark = 2130968671;
        public static final int secondary_text_default_material_light = 2130968672;
    }

    public static final class dimen {
        private dimen() {}

        public static final int compat_button_inset_horizontal_material = 2131034200;
        public static final int compat_button_inset_vertical_material = 2131034201;
        public static final int compat_button_padding_horizontal_material = 2131034202;
        public static final int compat_button_padding_vertical_material = 2131034203;
        public static final int compat_control_corner_material = 2131034204;
        public static final int notification_action_icon_size = 2131034222;
        public static final int notification_action_text_size = 2131034223;
        public static final int notification_big_circle_margin = 2131034224;
        public static final int notification_content_margin_start = 2131034225;
        public static final int notification_large_icon_height = 2131034226;
        public static final int notification_large_icon_width = 2131034227;
        public static final int notification_main_column_padding_top = 2131034228;
        public static final int notification_media_narrow_margin = 2131034229;
        public static final int notification_right_icon_size = 2131034230;
        public static final int notification_right_side_padding_top = 2131034231;
        public static final int notification_small_icon_background_padding = 2131034232;
        public static final int notification_small_icon_size_as_large = 2131034233;
        public static final int notification_subtext_size = 2131034234;
        public static final int notification_top_pad = 2131034235;
        public static final int notification_top_pad_large_text = 2131034236;
    }

    public static final class drawable {
        private drawable() {}

        public static final int notification_action_background = 2131099795;
        public static final int notification_bg = 2131099796;
        public static final int notification_bg_low = 2131099797;
        public static final int notification_bg_low_normal = 2131099798;
        public static final int notification_bg_low_pressed = 2131099799;
        public static final int notification_bg_normal = 2131099800;
        public static final int notification_bg_normal_pressed = 2131099801;
        public static final int notification_icon_background = 2131099802;
        public static final int notification_template_icon_bg = 2131099803;
        public static final int notification_template_icon_low_bg = 2131099804;
        public static final int notification_tile_bg = 2131099805;
        public static final int notify_panel_notification_icon_bg = 2131099806;
    }

    public static final class id {
        private id() {}

        public static final int action0 = 2131165225;
        public static final int action_container = 2131165233;
        public static final int action_divider = 2131165235;
        public static final int action_image = 2131165236;
        public static final int action_text = 2131165243;
        public static final int actions = 2131165244;
        public static final int async = 2131165257;
        public static final int blocking = 2131165265;
        public static final int cancel_action = 2131165273;
        public static final int chronometer = 2131165279;
        public static final int end_padder = 2131165294;
        public static final int forever = 2131165300;
        public static final int icon = 2131165304;
        public static final int icon_group = 2131165305;
        public static final int info = 2131165309;
        public static final int italic = 2131165313;
        public static final int line1 = 2131165316;
        public static final int line3 = 2131165317;
        public static final int media_actions = 2131165321;
        public static final int normal = 2131165339;
        public static final int notification_background = 2131165340;
        public static final int notification_main_column = 2131165341;
        public static final int notification_main_column_container = 2131165342;
        public static final int right_icon = 2131165355;
        public static final int right_side = 2131165356;
        public static final int status_bar_latest_event_content = 2131165382;
        public static final int text = 2131165395;
        public static final int text2 = 2131165396;
        public static final int time = 2131165399;
        public static final int title = 2131165400;
    }

    public static final class integer {
        private integer() {}

        public static final int cancel_button_image_alpha = 2131230722;
        public static final int google_play_services_version = 2131230724;
        public static final int status_bar_notification_info_maxnum = 2131230725;
    }

    public static final class layout {
        private layout() {}

        public static final int notification_action = 2131361842;
        public static final int notification_action_tombstone = 2131361843;
        public static final int notification_media_action = 2131361844;
        public static final int notification_media_cancel_action = 2131361845;
        public static final int notification_template_big_media = 2131361846;
        public static final int notification_template_big_media_custom = 2131361847;
        public static final int notification_template_big_media_narrow = 2131361848;
        public static final int notification_template_big_media_narrow_custom = 2131361849;
        public static final int notification_template_custom_big = 2131361850;
        public static final int notification_template_icon_group = 2131361851;
        public static final int notification_template_lines_media = 2131361852;
        public static final int notification_template_media = 2131361853;
        public static final int notification_template_media_custom = 2131361854;
        public static final int notification_template_part_chronometer = 2131361855;
        public static final int notification_template_part_time = 2131361856;
    }

    public static final class string {
        private string() {}

        public static final int common_google_play_services_unknown_issue = 2131623969;
        public static final int s1 = 2131623992;
        public static final int s2 = 2131623993;
        public static final int s3 = 2131623994;
        public static final int s4 = 2131623995;
        public static final int s5 = 2131623996;
        public static final int s6 = 2131623997;
        public static final int s7 = 2131623998;
        public static final int status_bar_notification_info_overflow = 2131624000;
    }

    public static final class style {
        private style() {}

        public static final int TextAppearance_Compat_Notification = 2131689711;
        public static final int TextAppearance_Compat_Notification_Info = 2131689712;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131689713;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689714;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689715;
        public static final int TextAppearance_Compat_Notification_Media = 2131689716;
        public static final int TextAppearance_Compat_Notification_Time = 2131689717;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131689718;
        public static final int TextAppearance_Compat_Notification_Title = 2131689719;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131689720;
        public static final int Theme_IAPTheme = 2131689746;
        public static final int Widget_Compat_NotificationActionContainer = 2131689829;
        public static final int Widget_Compat_NotificationActionText = 2131689830;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] AdsAttrs = {
            2130837538, 2130837539, 2130837540 };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] FontFamily = {
            2130837638, 2130837639, 2130837640, 2130837641, 2130837642, 2130837643 };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130837636,
            2130837644, 2130837645, 2130837646, 2130837791 };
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
    }
}
