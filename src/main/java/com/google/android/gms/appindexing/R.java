package com.google.android.gms.appindexing;

/**
 * Wrapper class for R file.
 */
@SuppressWarnings("unused")
public final class R {

    private R() {
    }

    public static final class attr {
        public static final int buttonSize = 0x7f030003;
        public static final int circleCrop = 0x7f030004;
        public static final int colorScheme = 0x7f030005;
        public static final int imageAspectRatio = 0x7f03000d;
        public static final int imageAspectRatioAdjust = 0x7f03000e;
        public static final int scopeUris = 0x7f030042;

        private attr() {
        }
    }

    public static final class color {
        public static final int common_action_bar_splitter = 0x7f040015;
        public static final int common_google_signin_btn_text_dark = 0x7f040016;
        public static final int common_google_signin_btn_text_dark_default = 0x7f040017;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f040018;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f040019;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f04001a;
        public static final int common_google_signin_btn_text_light = 0x7f04001b;
        public static final int common_google_signin_btn_text_light_default = 0x7f04001c;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f04001d;
        public static final int common_google_signin_btn_text_light_focused = 0x7f04001e;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f04001f;
        public static final int common_plus_signin_btn_text_dark = 0x7f040020;
        public static final int common_plus_signin_btn_text_dark_default = 0x7f040021;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f040022;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f040023;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f040024;
        public static final int common_plus_signin_btn_text_light = 0x7f040025;
        public static final int common_plus_signin_btn_text_light_default = 0x7f040026;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f040027;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f040028;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f040029;

        private color() {
        }
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f0600a8;
        public static final int common_google_signin_btn_icon_dark = 0x7f0600a9;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f0600aa;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f0600ab;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f0600ac;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f0600ad;
        public static final int common_google_signin_btn_icon_light = 0x7f0600ae;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f0600af;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f0600b0;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f0600b1;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f0600b2;
        public static final int common_google_signin_btn_text_dark = 0x7f0600b3;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0600b4;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0600b5;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f0600b6;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0600b7;
        public static final int common_google_signin_btn_text_light = 0x7f0600b8;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f0600b9;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0600ba;
        public static final int common_google_signin_btn_text_light_normal = 0x7f0600bb;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f0600bc;
        public static final int common_ic_googleplayservices = 0x7f0600bd;
        public static final int common_plus_signin_btn_icon_dark = 0x7f0600be;
        public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f0600bf;
        public static final int common_plus_signin_btn_icon_dark_focused = 0x7f0600c0;
        public static final int common_plus_signin_btn_icon_dark_normal = 0x7f0600c1;
        public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f0600c2;
        public static final int common_plus_signin_btn_icon_light = 0x7f0600c3;
        public static final int common_plus_signin_btn_icon_light_disabled = 0x7f0600c4;
        public static final int common_plus_signin_btn_icon_light_focused = 0x7f0600c5;
        public static final int common_plus_signin_btn_icon_light_normal = 0x7f0600c6;
        public static final int common_plus_signin_btn_icon_light_pressed = 0x7f0600c7;
        public static final int common_plus_signin_btn_text_dark = 0x7f0600c8;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f0600c9;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f0600ca;
        public static final int common_plus_signin_btn_text_dark_normal = 0x7f0600cb;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f0600cc;
        public static final int common_plus_signin_btn_text_light = 0x7f0600cd;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f0600ce;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f0600cf;
        public static final int common_plus_signin_btn_text_light_normal = 0x7f0600d0;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f0600d1;

        private drawable() {
        }
    }

    public static final class id {
        public static final int adjust_height = 0x7f070011;
        public static final int adjust_width = 0x7f070012;
        public static final int auto = 0x7f070019;
        public static final int dark = 0x7f0700dc;
        public static final int icon_only = 0x7f070162;
        public static final int light = 0x7f070227;
        public static final int none = 0x7f0702b1;
        public static final int normal = 0x7f0702b2;
        public static final int standard = 0x7f070348;
        public static final int wide = 0x7f07051a;

        private id() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f080009;

        private integer() {
        }
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 0x7f0b022d;
        public static final int auth_google_play_services_client_google_display_name = 0x7f0b022e;
        public static final int common_google_play_services_api_unavailable_text = 0x7f0b0281;
        public static final int common_google_play_services_enable_button = 0x7f0b0282;
        public static final int common_google_play_services_enable_text = 0x7f0b0283;
        public static final int common_google_play_services_enable_title = 0x7f0b0284;
        public static final int common_google_play_services_install_button = 0x7f0b0285;
        public static final int common_google_play_services_install_text_phone = 0x7f0b0286;
        public static final int common_google_play_services_install_text_tablet = 0x7f0b0287;
        public static final int common_google_play_services_install_title = 0x7f0b0288;
        public static final int common_google_play_services_invalid_account_text = 0x7f0b0289;
        public static final int common_google_play_services_invalid_account_title = 0x7f0b028a;
        public static final int common_google_play_services_network_error_text = 0x7f0b028b;
        public static final int common_google_play_services_network_error_title = 0x7f0b028c;
        public static final int common_google_play_services_notification_ticker = 0x7f0b028d;
        public static final int common_google_play_services_restricted_profile_text = 0x7f0b028e;
        public static final int common_google_play_services_restricted_profile_title = 0x7f0b028f;
        public static final int common_google_play_services_sign_in_failed_text = 0x7f0b0290;
        public static final int common_google_play_services_sign_in_failed_title = 0x7f0b0291;
        public static final int common_google_play_services_unknown_issue = 0x7f0b0292;
        public static final int common_google_play_services_unsupported_text = 0x7f0b0293;
        public static final int common_google_play_services_unsupported_title = 0x7f0b0294;
        public static final int common_google_play_services_update_button = 0x7f0b0295;
        public static final int common_google_play_services_update_text = 0x7f0b0296;
        public static final int common_google_play_services_update_title = 0x7f0b0297;
        public static final int common_google_play_services_updating_text = 0x7f0b0298;
        public static final int common_google_play_services_updating_title = 0x7f0b0299;
        public static final int common_google_play_services_wear_update_text = 0x7f0b029a;
        public static final int common_open_on_phone = 0x7f0b029c;
        public static final int common_signin_button_text = 0x7f0b029d;
        public static final int common_signin_button_text_long = 0x7f0b029e;

        private string() {
        }
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {0x7f030004, 0x7f03000d, 0x7f03000e};
        /**
         * <p>This symbol is the offset where the {@link attr#circleCrop}
         * attribute's value can be found in the 
         * {@link #LoadingImageView} array.
         */
        public static final int LoadingImageView_circleCrop = 0;
        /**
         * <p>This symbol is the offset where the {@link attr#imageAspectRatio}
         * attribute's value can be found in the 
         * {@link #LoadingImageView} array.
         */
        public static final int LoadingImageView_imageAspectRatio = 1;
        /**
         * <p>This symbol is the offset where the {@link attr#imageAspectRatioAdjust}
         * attribute's value can be found in the 
         * {@link #LoadingImageView} array.
         */
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = {0x7f030003, 0x7f030005, 0x7f030042};
        /**
         * <p>This symbol is the offset where the {@link attr#buttonSize}
         * attribute's value can be found in the 
         * {@link #SignInButton} array.
         */
        public static final int SignInButton_buttonSize = 0;
        /**
         * <p>This symbol is the offset where the {@link attr#colorScheme}
         * attribute's value can be found in the 
         * {@link #SignInButton} array.
         */
        public static final int SignInButton_colorScheme = 1;
        /**
         * <p>This symbol is the offset where the {@link attr#scopeUris}
         * attribute's value can be found in the 
         * {@link #SignInButton} array.
         */
        public static final int SignInButton_scopeUris = 2;

        private styleable() {
        }
    }
}
