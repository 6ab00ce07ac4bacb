package com.zalvovan.ja1;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class JA1DataManager {
    public static final String SETTING_FILENAME = "ZalvovanS.JA1";
    static final String TAG = JA1DataManager.class.getSimpleName();

    public static final String KEY_VERSION = "ZalvovanS.JA1Version";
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
        if (context == null) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();

        // A null or empty version removes the key, so the next getVersion falls back to "1.0.0".
        if (TextUtils.isEmpty(version)) {
            editor.remove(KEY_VERSION);
        } else {
            editor.putString(KEY_VERSION, version);
        }

        editor.apply();
    }

    public static String getVersion(Context context) {
        if (context == null) {
            return null;
        }

        createPreference(context);

        // Gives "1.0.0" when nothing is stored; null comes back only when context is null.
        return preferences.getString(KEY_VERSION, "1.0.0");
    }
}
