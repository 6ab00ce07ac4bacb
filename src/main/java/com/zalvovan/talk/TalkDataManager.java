package com.zalvovan.talk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Talk's own preferences: the version last reported and the name of the last downloaded
 * prohibited-words file.
 */
public class TalkDataManager {
    public static final String SETTING_FILENAME = "ZalvovanS.Talk";

    public static final String KEY_VERSION = "ZalvovanS.TalkVersion";
    public static final String KEY_PROHIBITED_FILE_NAME = "ZalvovanS.TalkProhibitedFileName";
    private static SharedPreferences preferences;

    /**
     * Opens the preferences file on first use only; later calls reuse that handle whatever context
     * they pass.
     */
    static void createPreference(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    public static void setVersion(Context context, String version) {
        putString(context, KEY_VERSION, version);
    }

    /**
     * Gives "" when nothing is stored; null comes back only when context is null.
     */
    public static String getVersion(Context context) {
        return getString(context, KEY_VERSION);
    }

    public static void setProhibitedFileName(Context context, String fileName) {
        putString(context, KEY_PROHIBITED_FILE_NAME, fileName);
    }

    public static String getProhibitedFileName(Context context) {
        return getString(context, KEY_PROHIBITED_FILE_NAME);
    }

    /**
     * A null or empty value removes the key.
     */
    private static void putString(Context context, String key, String value) {
        if (context == null) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();

        if (TextUtils.isEmpty(value)) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }

        editor.apply();
    }

    private static String getString(Context context, String key) {
        if (context == null) {
            return null;
        }

        createPreference(context);

        return preferences.getString(key, "");
    }
}
