package com.zalvovan.talk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Key/value store for the talk settings that outlive the process (the spam policies and where
 * they apply). Every call runs on one background thread in the order it was made, and its listener
 * is called on that thread with {"value": the value stored under the key afterwards, or null}.
 */
class TalkDataHelper {

    private static final String SETTING_FILENAME = "ZalvovanS.TalkData";

    private final SharedPreferences preferences;
    private final ExecutorService dataExecutor = Executors.newSingleThreadExecutor();

    TalkDataHelper(Context context) {
        preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }

    interface TalkDataHelperListener {
        void onResult(Map<String, Object> result);
    }

    void get(final String key, final TalkDataHelperListener listener) {
        dataExecutor.execute(new Runnable() {
            @Override
            public void run() {
                respond(key, listener);
            }
        });
    }

    void insert(String key, String value, TalkDataHelperListener listener) {
        put(key, value, listener);
    }

    void update(String key, String value, TalkDataHelperListener listener) {
        put(key, value, listener);
    }

    private void put(final String key, final String value, final TalkDataHelperListener listener) {
        dataExecutor.execute(new Runnable() {
            @Override
            public void run() {
                preferences.edit().putString(key, value).commit();
                respond(key, listener);
            }
        });
    }

    private void respond(String key, TalkDataHelperListener listener) {
        Map<String, Object> result = new HashMap<>();
        result.put("value", preferences.getString(key, null));
        listener.onResult(result);
    }
}
