package com.zalvovan.log;

public final class R {

    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] AdsAttrs = {2130837538, 2130837539, 2130837540};
        public static final int[] LoadingImageView = {2130837585, 2130837677, 2130837678};
        public static final int[] SignInButton = {2130837571, 2130837600, 2130837736};
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131558691;
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131492942;
        public static final int common_google_play_services_enable_text = 2131492943;
        public static final int common_google_play_services_enable_title = 2131492944;
        public static final int common_google_play_services_install_button = 2131492945;
        public static final int common_google_play_services_install_title = 2131492947;
        public static final int common_google_play_services_notification_ticker = 2131492949;
        public static final int common_google_play_services_unknown_issue = 2131492950;
        public static final int common_google_play_services_unsupported_text = 2131492951;
        public static final int common_google_play_services_update_button = 2131492952;
        public static final int common_google_play_services_update_text = 2131492953;
        public static final int common_google_play_services_update_title = 2131492954;
        public static final int common_google_play_services_updating_text = 2131492955;
        public static final int common_google_play_services_wear_update_text = 2131492956;
        public static final int common_open_on_phone = 2131492957;
        public static final int common_signin_button_text = 2131492958;
        public static final int common_signin_button_text_long = 2131492959;
        public static final int nm_failed_to_purchase = 2131492988;
        public static final int nm_promotion_not_show_today = 2131493006;
        public static final int nm_promotion_unexpected_error = 2131493007;
        public static final int nm_uiview_download_game_cancle = 2131493015;
        public static final int nm_uiview_download_game_confirm = 2131493016;
        public static final int nm_uiview_download_game_desc = 2131493017;
        public static final int nm_uiview_network_error = 2131493018;
        public static final int nm_uiview_ok = 2131493019;
        public static final int nm_uiview_start_game_cancle = 2131493020;
        public static final int nm_uiview_start_game_confirm = 2131493021;
        public static final int nm_uiview_start_game_desc = 2131493022;
        public static final int push_close = 2131493026;
        public static final int push_run = 2131493027;
    }

    public static final class layout {
        public static final int nm_confirm_dialog_no_titlebar = 2131296304;
        public static final int nm_network_error = 2131296317;
        public static final int nm_push_custom_notification_folded_view = 2131296322;
        public static final int nm_push_custom_notification_unfolded_image_view = 2131296323;
        public static final int nm_push_custom_notification_unfolded_text_view = 2131296324;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131230724;
    }

    public static final class id {
        public static final int adjust_height = 2131165211;
        public static final int adjust_width = 2131165212;
        public static final int auto = 2131165217;
        public static final int dark = 2131165257;
        public static final int dialog_left_button = 2131165260;
        public static final int dialog_message_text = 2131165261;
        public static final int dialog_right_button = 2131165262;
        public static final int icon_only = 2131165283;
        public static final int light = 2131165292;
        public static final int nm_push_content = 2131165513;
        public static final int nm_push_content_image = 2131165514;
        public static final int nm_push_content_layout = 2131165515;
        public static final int nm_push_custom_notification = 2131165516;
        public static final int nm_push_icon_image = 2131165517;
        public static final int nm_push_time = 2131165518;
        public static final int nm_push_title = 2131165519;
        public static final int none = 2131165536;
        public static final int standard = 2131165577;
        public static final int wide = 2131165639;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131099762;
        public static final int common_google_signin_btn_icon_dark = 2131099763;
        public static final int common_google_signin_btn_icon_dark_focused = 2131099764;
        public static final int common_google_signin_btn_icon_dark_normal = 2131099765;
        public static final int common_google_signin_btn_icon_light = 2131099768;
        public static final int common_google_signin_btn_icon_light_focused = 2131099769;
        public static final int common_google_signin_btn_icon_light_normal = 2131099770;
        public static final int common_google_signin_btn_text_dark = 2131099772;
        public static final int common_google_signin_btn_text_dark_focused = 2131099773;
        public static final int common_google_signin_btn_text_dark_normal = 2131099774;
        public static final int common_google_signin_btn_text_light = 2131099777;
        public static final int common_google_signin_btn_text_light_focused = 2131099778;
        public static final int common_google_signin_btn_text_light_normal = 2131099779;
        public static final int ic_plusone_medium_off_client = 2131099783;
        public static final int ic_plusone_small_off_client = 2131099784;
        public static final int ic_plusone_standard_off_client = 2131099785;
        public static final int ic_plusone_tall_off_client = 2131099786;
        public static final int nm_dialog_background = 2131099915;
        public static final int nm_dialog_left_button = 2131099916;
        public static final int nm_dialog_right_button = 2131099917;
        public static final int nm_network_error_character = 2131100005;
        public static final int nm_progress = 2131100033;
        public static final int nm_promotion_checkbox = 2131100034;
        public static final int nm_promotion_checkbox_checked = 2131100035;
        public static final int nm_promotion_checkbox_drawable = 2131100036;
        public static final int nm_promotion_close_button = 2131100037;
        public static final int nm_promotion_close_button_drawable = 2131100038;
        public static final int nm_promotion_close_button_pressed = 2131100039;
        public static final int nm_promotion_progressbar = 2131100040;
        public static final int nm_promotion_progressbar_1 = 2131100041;
        public static final int nm_promotion_progressbar_2 = 2131100042;
        public static final int nm_promotion_progressbar_3 = 2131100043;
        public static final int nm_promotion_progressbar_4 = 2131100044;
        public static final int nm_promotion_title_background = 2131100045;
    }

    public static final class dimen {
        public static final int uiview_gnb_height = 2131034438;
        public static final int uiview_gnb_left_button_width = 2131034439;
        public static final int uiview_gnb_right_button_width = 2131034440;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2130968643;
        public static final int common_google_signin_btn_text_dark_default = 2130968644;
        public static final int common_google_signin_btn_text_dark_disabled = 2130968645;
        public static final int common_google_signin_btn_text_dark_focused = 2130968646;
        public static final int common_google_signin_btn_text_dark_pressed = 2130968647;
        public static final int common_google_signin_btn_text_light = 2130968648;
        public static final int common_google_signin_btn_text_light_default = 2130968649;
        public static final int common_google_signin_btn_text_light_disabled = 2130968650;
        public static final int common_google_signin_btn_text_light_focused = 2130968651;
        public static final int common_google_signin_btn_text_light_pressed = 2130968652;
    }

    public static final class attr {
        public static final int adSize = 2130837538;
        public static final int adSizes = 2130837539;
        public static final int adUnitId = 2130837540;
        public static final int buttonSize = 2130837571;
        public static final int circleCrop = 2130837585;
        public static final int colorScheme = 2130837600;
        public static final int imageAspectRatio = 2130837677;
        public static final int imageAspectRatioAdjust = 2130837678;
        public static final int scopeUris = 2130837736;
    }
}
