/*
 * Stores the device key, player ID and region in one private SharedPreferences file, using static
 * helpers that open the file on each call. Every getter and setter returns quietly when context is
 * null. getDeviceKey also creates its value when none is stored, while the others only read or
 * write what callers give.
 */
package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The session values kept across starts: the device key, the player ID and the region.
 */
public class SessionDataManager {
    public static final String SETTING_FILENAME = "ZalvovanS.Session";

    public static final String KEY_DEVICE_KEY = "ZalvovanS.DeviceKey";
    public static final String KEY_PLAYER_ID = "ZalvovanS.PlayerID";
    public static final String KEY_REGION = "ZalvovanS.Region";

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * A random ID made on the first call and stored, so every later start sends the same one.
     */
    public static String getDeviceKey(Context context) {
        if (context == null) {
            return null;
        }

        SharedPreferences preferences = getPreferences(context);
        String deviceKey = preferences.getString(KEY_DEVICE_KEY, null);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a second call in the same process returns this same key.
        if (deviceKey == null) {
            deviceKey = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_DEVICE_KEY, deviceKey).apply();
        }
        return deviceKey;
    }

    public static String getPlayerID(Context context) {
        // Null when nothing is stored or when context is null.
        return getString(context, KEY_PLAYER_ID);
    }

    public static void setPlayerID(Context context, String playerID) {
        setString(context, KEY_PLAYER_ID, playerID);
    }

    public static void setRegion(Context context, String region) {
        setString(context, KEY_REGION, region);
    }

    private static String getString(Context context, String key) {
        if (context == null) {
            return null;
        }

        return getPreferences(context).getString(key, null);
    }

    /**
     * A null or empty value removes the key.
     */
    private static void setString(Context context, String key, String value) {
        if (context == null) {
            return;
        }

        SharedPreferences.Editor editor = getPreferences(context).edit();
        // So setPlayerID(context, "") clears the stored ID rather than storing an empty string.
        if (TextUtils.isEmpty(value)) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.apply();
    }
}
