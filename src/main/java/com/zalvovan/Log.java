package com.zalvovan;

import com.zalvovan.core.ConfigurationImpl;

/**
 * SDK log. Every call goes to android.util.Log under the given tag; tags may be longer than 23
 * characters, so isLoggable is never asked. Nothing is logged when nmconfiguration's useLog is
 * false.
 */
public class Log {
    public static void v(String tag, String msg) {
        if (ConfigurationImpl.getInstance().getUseLog()) {
            android.util.Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (ConfigurationImpl.getInstance().getUseLog()) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (ConfigurationImpl.getInstance().getUseLog()) {
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (ConfigurationImpl.getInstance().getUseLog()) {
            android.util.Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (ConfigurationImpl.getInstance().getUseLog()) {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }

    /**
     * Logged on entry to a public API; params is "Parameters\n..." or null.
     */
    public static void APICalled(String api, String params) {
        i("API", "[Called] " + api + (params == null ? "" : "\n" + params));
    }

    public static void APIReturn(String api, String result) {
        i("API", "[Return] " + api + " " + result);
    }

    public static void APICallback(String api, String desc) {
        i("API", "[Callback] " + api + " " + desc);
    }
}
