package com.zalvovan;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.JA1SessionBinder;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.ja1.JA1Network;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.storage.SessionDataManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * Transfer codes: a player registers a code with a password; on another device the code and
 * password are verified and that player is loaded there. Every request goes to the session's
 * ja1Url with the session's game token, device key, player ID and the game code. A null listener
 * still sends the request.
 */
public class JA1 {
    private static final String TAG = JA1.class.getSimpleName();

    private static final String CODE_TYPE = "JA1";
    private static final String CODE_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final int CODE_LENGTH = 8;
    private static final SecureRandom random = new SecureRandom();

    public interface OnGetCodeListener {
        void onGetCode(Result result, String code);
    }

    public interface OnSetCodeListener {
        void onSetCode(Result result);
    }

    public interface OnVerifyListener {
        void onVerify(Result result, JSONObject previousJsonData);
    }

    public interface OnLoadListener {
        void onLoad(Result result);
    }

    /**
     * Gives the code this player registered; null when there is none or the request failed.
     */
    public static void requestRegisteredCode(final OnGetCodeListener listener) {
        Log.APICalled("void JA1.requestRegisteredCode()", "Parameters\nlistener : " + listener);
        JA1Network.getCode(getEndpoint(), getGameToken(), getDeviceKey(), getPlayerID(),
                Configuration.getGameCode(), new ReplyListener() {
                    @Override
                    void onReply(Result result, JSONObject json) {
                        if (listener != null) {
                            listener.onGetCode(result, json == null ? null : json.optString("transferCode", null));
                        }
                    }
                });
    }

    /**
     * A new random code of 8 upper-case letters and digits, made here without the server.
     */
    public static String generateCode() {
        Log.APICalled("String JA1.generateCode()", null);
        StringBuilder code = new StringBuilder(CODE_LENGTH);
        for (int i = 0; i < CODE_LENGTH; i++) {
            code.append(CODE_CHARACTERS.charAt(random.nextInt(CODE_CHARACTERS.length())));
        }
        Log.APIReturn("String JA1.generateCode()", "result : " + code);
        return code.toString();
    }

    /**
     * Registers code for this player, with seq as its password.
     */
    public static void registCode(String code, String seq, final OnSetCodeListener listener) {
        Log.APICalled("void JA1.registCode()", "Parameters\ncode : " + code + ", listener : " + listener);
        JA1Network.setCode(getEndpoint(), getGameToken(), getDeviceKey(), getPlayerID(),
                Configuration.getGameCode(), code, seq, new ReplyListener() {
                    @Override
                    void onReply(Result result, JSONObject json) {
                        if (listener != null) {
                            listener.onSetCode(result);
                        }
                    }
                });
    }

    /**
     * Checks code and its password seq; on success gives the registered player's data
     * {playerID, seq, region}, where seq is what loadPlayerID takes as verifyCode.
     */
    public static void verifyCode(String code, String seq, final OnVerifyListener listener) {
        Log.APICalled("void JA1.verifyCode()", "Parameters\ncode : " + code + ", listener : " + listener);
        JA1Network.verifyCode(getEndpoint(), getGameToken(), getDeviceKey(), getPlayerID(),
                Configuration.getGameCode(), code, seq, new ReplyListener() {
                    @Override
                    void onReply(Result result, JSONObject json) {
                        if (listener != null) {
                            listener.onVerify(result, json == null ? null : json.optJSONObject("previousData"));
                        }
                    }
                });
    }

    /**
     * Loads the verified player loginId onto this device; on success the session is reset to that
     * player (JA1SessionBinder), which signs in again, and only then is the listener called.
     */
    public static void loadPlayerID(int slotNo, String loginId, long verifyCode, final OnLoadListener listener) {
        Log.APICalled("void JA1.loadPlayerID()", "Parameters\nslotNo : " + slotNo + ", loginId : " + loginId
                + ", listener : " + listener);
        final String deviceKey = getDeviceKey();
        JA1Network.loadPlayerId(getEndpoint(), getGameToken(), deviceKey, getPlayerID(),
                Configuration.getGameCode(), String.valueOf(slotNo), verifyCode, loginId, deviceKey,
                CODE_TYPE, new ReplyListener() {
                    @Override
                    void onReply(Result result, JSONObject json) {
                        if (json != null) {
                            JA1SessionBinder.resetSession(ActivityManager.getInstance().getApplicationContext(),
                                    json.optString("playerId"));
                        }
                        if (listener != null) {
                            listener.onLoad(result);
                        }
                    }
                });
    }

    private static String getEndpoint() {
        return SessionImpl.getInstance().getUrl("ja1Url");
    }

    private static String getGameToken() {
        return SessionImpl.getInstance().getGameToken();
    }

    private static String getPlayerID() {
        return SessionImpl.getInstance().getPlayerID();
    }

    private static String getDeviceKey() {
        return SessionDataManager.getDeviceKey(ActivityManager.getInstance().getApplicationContext());
    }

    /**
     * Turns a reply into a Result and its JSON: HttpAsyncTask's own Result when the request
     * failed, Result(65538, errorCode, message) when the server answered an errorCode other than
     * 0, else HttpAsyncTask's success with the reply's JSON. The JSON is null unless the Result is
     * a success.
     */
    private abstract static class ReplyListener implements HttpAsyncTask.HttpAsyncTaskListener {
        @Override
        public void onReceive(Result result, String response) {
            JSONObject json = null;
            if (result.isSuccess()) {
                try {
                    json = new JSONObject(response);
                    int errorCode = json.optInt("errorCode");
                    if (errorCode != 0) {
                        result = new Result(65538, errorCode, json.optString("message"));
                        json = null;
                    }
                } catch (JSONException e) {
                    result = new Result(65538, e.toString());
                    json = null;
                }
            }
            if (!result.isSuccess()) {
                Log.e(TAG, result.toString());
            }
            onReply(result, json);
        }

        abstract void onReply(Result result, JSONObject json);
    }
}
