package com.zalvovan.core;

import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends platform logs to the game server's platformLogUrl.
 */
public class LogImpl {
    private static final String TAG = LogImpl.class.getSimpleName();
    private static final LogImpl instance = new LogImpl();

    public static LogImpl getInstance() {
        return instance;
    }

    /** The logs that came before sign-in gave platformLogUrl, in order. */
    private final List<Runnable> pendingLogs = new ArrayList<>();

    /**
     * POSTs type, code, the game code, the player ID and params as JSON (field "data"). Before
     * sign-in has given platformLogUrl, the log is kept until onSignedIn.
     */
    public void sendPlatformLog(final int type, final int code, final Map<String, Object> params) {
        String url = SessionImpl.getInstance().getUrl("platformLogUrl");
        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "platformLogUrl not found: kept until sign-in");
            synchronized (pendingLogs) {
                pendingLogs.add(new Runnable() {
                    @Override
                    public void run() {
                        sendPlatformLog(type, code, params);
                    }
                });
            }
            return;
        }

        Map<String, String> body = new HashMap<>();
        body.put("type", String.valueOf(type));
        body.put("code", String.valueOf(code));
        body.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
        body.put("playerId", SessionImpl.getInstance().getPlayerID());
        body.put("data", params == null ? null : new JSONObject(params).toString());

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "POST");
        httpAsyncTask.execute(body, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                Log.d(TAG, "sendPlatformLog: " + result);
            }
        });
    }

    /**
     * Sends the logs kept before sign-in; SessionImpl calls it after each successful sign-in.
     */
    void onSignedIn() {
        List<Runnable> logs;
        synchronized (pendingLogs) {
            logs = new ArrayList<>(pendingLogs);
            pendingLogs.clear();
        }
        for (Runnable log : logs) {
            log.run();
        }
    }
}
