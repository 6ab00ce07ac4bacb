package com.zalvovan.ja1;

import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Map;

public class JA1Network {
    private static final String TAG = JA1Network.class.getSimpleName();

    /**
     * Every call here builds endpoint plus a fixed path, sends each argument as a named string
     * parameter, asks for JSON and hands the outcome to listener.
     */
    public static void getCode(final String endpoint, final String gameToken, final String deviceKey,
            final String playerID, final String transferGameCode,
            HttpAsyncTask.HttpAsyncTaskListener listener) {

        final String path = endpoint + "/transfer/code";
        final Map<String, String> bodyParams = new HashMap<>();
        bodyParams.put("gameToken", gameToken);
        bodyParams.put("deviceKey", deviceKey);
        bodyParams.put("playerId", playerID);
        bodyParams.put("gameCode", transferGameCode);

        // getCode and setCode use the same path; only the method, GET here and POST there, tells
        // the two requests apart.
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(path, "GET");
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.execute(bodyParams, listener);
    }

    public static void setCode(final String endpoint, final String gameToken, final String deviceKey,
            final String playerID, final String transferGameCode,
            final String transferCode, final String password,
            HttpAsyncTask.HttpAsyncTaskListener listener) {
        final String path = endpoint + "/transfer/code";
        final Map<String, String> bodyParams = new HashMap<>();
        bodyParams.put("gameToken", gameToken);
        bodyParams.put("deviceKey", deviceKey);
        bodyParams.put("playerId", playerID);
        bodyParams.put("gameCode", transferGameCode);
        bodyParams.put("transferCode", transferCode);
        bodyParams.put("password", password);

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(path, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.execute(bodyParams, listener);
    }

    public static void verifyCode(final String endpoint, final String gameToken, final String deviceKey,
            final String playerID, final String transferGameCode,
            final String transferCode, final String password,
            HttpAsyncTask.HttpAsyncTaskListener listener) {
        // Sends the same six fields as setCode, but to /transfer/verify.
        final String path = endpoint + "/transfer/verify";
        final Map<String, String> bodyParams = new HashMap<>();
        bodyParams.put("gameToken", gameToken);
        bodyParams.put("deviceKey", deviceKey);
        bodyParams.put("playerId", playerID);
        bodyParams.put("gameCode", transferGameCode);
        bodyParams.put("transferCode", transferCode);
        bodyParams.put("password", password);

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(path, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.execute(bodyParams, listener);
    }

    /**
     * transferSeq is the only non-string argument and goes out as decimal text, so 42 is sent as
     * "42".
     */
    public static void loadPlayerId(final String endpoint, final String gameToken, final String deviceKey,
            final String playerID, final String transferGameCode,
            final String transferType, long transferSeq, final String transferId, final String transferDeviceKey,
            final String codeType, HttpAsyncTask.HttpAsyncTaskListener listener) {
        final String path = endpoint + "/transfer";
        final Map<String, String> bodyParams = new HashMap<>();
        bodyParams.put("gameToken", gameToken);
        bodyParams.put("deviceKey", deviceKey);
        bodyParams.put("playerId", playerID);
        bodyParams.put("gameCode", transferGameCode);
        bodyParams.put("transferType", transferType);
        bodyParams.put("transferSeq", Long.toString(transferSeq));
        bodyParams.put("transferId", transferId);
        // transferDeviceKey is sent as nmDeviceKey, apart from the caller's own deviceKey.
        bodyParams.put("nmDeviceKey", transferDeviceKey);
        bodyParams.put("codeType", codeType);

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(path, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.execute(bodyParams, listener);
    }
}
