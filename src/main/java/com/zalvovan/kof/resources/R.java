package com.zalvovan.kof.resources;

public final class R {

    public static final class style {
        public static final int BaseUnityTheme = 2131558561;
        public static final int UnityThemeSelector = 2131558700;
        public static final int UnityThemeSelector_Translucent = 2131558701;
    }

    public static final class string {
        public static final int GOOGLE_CLIENT_ID = 2131492864;
        public static final int GOOGLE_CLIENT_SECRET = 2131492865;
        public static final int app_name = 2131492908;
        public static final int default_web_client_id = 2131492960;
        public static final int emailauth_client_id = 2131492961;
        public static final int facebook_app_id = 2131492962;
        public static final int fb_login_protocol_scheme = 2131492963;
        public static final int firebase_database_url = 2131492965;
        public static final int gcm_defaultSenderId = 2131492966;
        public static final int gms_app_id = 2131492967;
        public static final int google_api_key = 2131492968;
        public static final int google_app_id = 2131492969;
        public static final int google_crash_reporting_api_key = 2131492970;
        public static final int google_storage_bucket = 2131492971;
        public static final int io_fabric_apikey = 2131492972;
        public static final int project_id = 2131493025;
        public static final int twitter_consumer_key = 2131493055;
        public static final int twitter_consumer_secret = 2131493056;
    }

    public static final class mipmap {
        public static final int app_icon = 2131361792;
        public static final int app_icon_adaptive = 2131361793;
        public static final int app_icon_round = 2131361794;
    }

    public static final class layout {
        public static final int gpgs_popup = 2131296291;
    }

    public static final class id {
        public static final int gpgs_popup = 2131165274;
    }

    public static final class drawable {
        public static final int push_icon = 2131100106;
    }

    public static final class xml {
        public static final int network_security_config = 2131689472;
        public static final int nmconfiguration = 2131689473;
        public static final int nmplugin = 2131689474;
    }
}
