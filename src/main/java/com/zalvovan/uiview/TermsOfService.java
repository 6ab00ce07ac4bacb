package com.zalvovan.uiview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Terms of service. GET {termsUrl}/terms gives the game's terms items (code, type, title), the
 * player's agreements (code → boolean) and purchase-limit level; the player agrees in a dialog,
 * and the agreements are POSTed back with the push settings, where they are kept per player. A
 * terms status is 1 when agreed, else 0. Every listener is called on the main thread.
 */
public class TermsOfService {
    private static final String TAG = TermsOfService.class.getSimpleName();

    /** 이용동의 종류 [이용동의] */
    public static final int TERMS_OF_SERVICE = 1;
    /** 이용동의 종류 [위치기반 광고 활용] */
    public static final int LOCATION_INFO = 2;
    /** 이용동의 종류 [COPPA] */
    public static final int COPPA = 3;
    /** 이용동의 종류 [결제 제한] */
    public static final int BUY_LIMIT = 4;

    /** onClosed's resultCode after Cancel. */
    private static final int RESULT_CANCELED = 1;

    static final String SETTING_FILENAME = "ZalvovanS.Terms";
    /** Followed by the player ID: that player's COPPA status, for getCoppaStatus. */
    static final String KEY_COPPA_STATUS = "ZalvovanS.CoppaStatus.";

    private static TermsOfServiceListener termsOfServiceListener;
    private static Boolean noticeAllow;
    private static Boolean gameAllow;
    private static Boolean nightNoticeAllow;

    /** execute's commands. */
    public interface Type {
        /**
         * Sends data's "agreementMap" (a JSONObject, terms code → agreed); also the
         * TermsOfServiceListener's responseType for agreements sent.
         */
        int SEND_AGREEMENTS = 1;
    }

    /**
     * Told of each agreement sent (responseType 1): responseDictionary holds "result" (the
     * send's Result) and "agreementMap" (a JSONObject, terms code → agreed).
     */
    public interface TermsOfServiceListener {
        void onReceived(int responseType, Map<String, Object> responseDictionary);
    }

    public interface GetBuyLimitLevelListener {
        /** buyLimitLevel is -1 when it could not be fetched. */
        void onGetBuyLimitLevel(int buyLimitLevel);
    }

    public interface GetSingleTermsStatusListener {
        void onGetSingleTermsStatus(int resultCode, String resultMsg, String termsCode, int status);
    }

    /** The reply of one terms request: json is null unless result is a success. */
    private interface TermsCallback {
        void onTerms(Result result, JSONObject json);
    }

    /**
     * Shows every terms item.
     */
    public static void show(TermsListener listener) {
        Log.APICalled("TermsOfService.show()", null);
        show(null, 0, listener);
    }

    /**
     * Shows the terms item of termsCode; an unknown code fails.
     */
    public static void show(String termsCode, TermsListener listener) {
        Log.APICalled("TermsOfService.show()", "Parameters\ntermsCode : " + termsCode);
        show(termsCode, 0, listener);
    }

    /**
     * Shows the terms items whose type is location (one of the four types).
     */
    public static void show(int location, final TermsOfServiceEventListener listener) {
        Log.APICalled("TermsOfService.show()", "Parameters\nlocation : " + location);
        show(null, location, new TermsListener() {
            @Override
            public void onOpened() {
                listener.onEvent(TermsOfServiceState.OPENED);
            }

            @Override
            public void onClosed(int resultCode, String resultMsg, Map<String, Boolean> agreementMap) {
                listener.onEvent(TermsOfServiceState.CLOSED);
            }

            @Override
            public void onFailed(int resultCode, String resultMsg, Object otherResult) {
                listener.onEvent(TermsOfServiceState.FAILED);
            }
        });
    }

    /**
     * Fetches the items of termsCode and of type (either left out when null or 0) and shows them
     * with the player's agreements checked; Agree sends what is checked.
     */
    private static void show(String termsCode, int type, final TermsListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("termsCode", termsCode);
        params.put("type", type == 0 ? null : String.valueOf(type));
        request("GET", params, new TermsCallback() {
            @Override
            public void onTerms(Result result, JSONObject json) {
                if (json == null) {
                    listener.onFailed(result.getCode(), result.getMessage(), result);
                    return;
                }

                JSONArray terms = json.optJSONArray("terms");
                final String[] codes = new String[terms.length()];
                String[] titles = new String[terms.length()];
                final boolean[] checked = new boolean[terms.length()];
                for (int i = 0; i < terms.length(); i++) {
                    codes[i] = terms.optJSONObject(i).optString("code");
                    titles[i] = terms.optJSONObject(i).optString("title");
                    checked[i] = getStatus(json, codes[i]) == 1;
                }

                new AlertDialog.Builder(ActivityManager.getInstance().getActivity())
                        .setTitle("Terms of service")
                        .setMultiChoiceItems(titles, checked, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                checked[which] = isChecked;
                            }
                        })
                        .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Map<String, Boolean> agreementMap = new HashMap<>();
                                for (int i = 0; i < codes.length; i++) {
                                    agreementMap.put(codes[i], checked[i]);
                                }
                                sendAgreements(agreementMap, listener);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onClosed(RESULT_CANCELED, "canceled", null);
                            }
                        })
                        .setCancelable(false)
                        .show();
                listener.onOpened();
            }
        });
    }

    public static void getBuyLimitLevel(final GetBuyLimitLevelListener listener) {
        Log.APICalled("TermsOfService.getBuyLimitLevel()", null);
        request("GET", new HashMap<String, String>(), new TermsCallback() {
            @Override
            public void onTerms(Result result, JSONObject json) {
                listener.onGetBuyLimitLevel(json == null ? -1 : json.optInt("buyLimitLevel"));
            }
        });
    }

    /**
     * The current player's COPPA status as last fetched or sent; 0 before that.
     */
    public static int getCoppaStatus() {
        Log.APICalled("int TermsOfService.getCoppaStatus()", null);
        int result = getPreferences().getInt(KEY_COPPA_STATUS + SessionImpl.getInstance().getPlayerID(), 0);
        Log.APIReturn("int TermsOfService.getCoppaStatus()", "result : " + result);
        return result;
    }

    /**
     * Fetches the status of termsCode; an unknown code answers the server's error (status 0).
     */
    public static void getSingleTermsStatus(final String termsCode, final GetSingleTermsStatusListener listener) {
        Log.APICalled("TermsOfService.getSingleTermsStatus()", "Parameters\ntermsCode : " + termsCode);
        Map<String, String> params = new HashMap<>();
        params.put("termsCode", termsCode);
        request("GET", params, new TermsCallback() {
            @Override
            public void onTerms(Result result, JSONObject json) {
                listener.onGetSingleTermsStatus(result.getCode(), result.getMessage(), termsCode,
                        json == null ? 0 : getStatus(json, termsCode));
            }
        });
    }

    public static void setTermsOfServiceListener(TermsOfServiceListener listener) {
        Log.APICalled("void TermsOfService.setTermsOfServiceListener()", "Parameters\nlistener : " + listener);
        termsOfServiceListener = listener;
    }

    /**
     * False when no listener was set.
     */
    public static boolean removeTermsOfServiceListener() {
        Log.APICalled("boolean TermsOfService.removeTermsOfServiceListener()", null);
        boolean removed = termsOfServiceListener != null;
        termsOfServiceListener = null;
        Log.APIReturn("boolean TermsOfService.removeTermsOfServiceListener()", "result : " + removed);
        return removed;
    }

    /**
     * Runs a TermsOfService.Type command. SEND_AGREEMENTS sends the agreements as the dialog's
     * Agree does and answers 1, or -1 when agreementMap is missing or holds a value that is not a
     * boolean; the outcome reaches the TermsOfServiceListener. An unknown type answers -999.
     */
    public static int execute(int type, Map<String, Object> data) {
        Log.APICalled("int TermsOfService.execute", "Parameters\ntype : " + type + ", map : " + data);
        int result = type == Type.SEND_AGREEMENTS ? sendAgreements(data.get("agreementMap")) : -999;
        Log.APIReturn("int TermsOfService.execute", "result : " + result);
        return result;
    }

    /**
     * Push settings of the first agreement: sent with the next agreement, then cleared; a null
     * one is not sent.
     */
    public static void setInitialPushAllow(Boolean noticeAllow, Boolean gameAllow, Boolean nightNoticeAllow) {
        Log.APICalled("void TermsOfService.setInitialPushAllow()", "Parameters\nnoticeAllow : " + noticeAllow
                + ", gameAllow : " + gameAllow + ", nightNoticeAllow : " + nightNoticeAllow);
        TermsOfService.noticeAllow = noticeAllow;
        TermsOfService.gameAllow = gameAllow;
        TermsOfService.nightNoticeAllow = nightNoticeAllow;
    }

    private static int sendAgreements(Object agreements) {
        if (!(agreements instanceof JSONObject)) {
            return -1;
        }
        Map<String, Boolean> agreementMap = new HashMap<>();
        Iterator<String> codes = ((JSONObject) agreements).keys();
        while (codes.hasNext()) {
            String code = codes.next();
            Object agreed = ((JSONObject) agreements).opt(code);
            if (!(agreed instanceof Boolean)) {
                return -1;
            }
            agreementMap.put(code, (Boolean) agreed);
        }
        sendAgreements(agreementMap, null);
        return 1;
    }

    /**
     * POSTs the agreements and push settings, then tells listener (when there is one) and the
     * TermsOfServiceListener the outcome.
     */
    private static void sendAgreements(final Map<String, Boolean> agreementMap, final TermsListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("agreements", new JSONObject(agreementMap).toString());
        params.put("noticeAllow", Objects.toString(noticeAllow, null));
        params.put("gameAllow", Objects.toString(gameAllow, null));
        params.put("nightNoticeAllow", Objects.toString(nightNoticeAllow, null));
        request("POST", params, new TermsCallback() {
            @Override
            public void onTerms(Result result, JSONObject json) {
                if (result.isSuccess()) {
                    setInitialPushAllow(null, null, null);
                }
                if (listener != null) {
                    listener.onClosed(result.getCode(), result.getMessage(), agreementMap);
                }
                if (termsOfServiceListener != null) {
                    Map<String, Object> responseDictionary = new HashMap<>();
                    responseDictionary.put("result", result);
                    responseDictionary.put("agreementMap", new JSONObject(agreementMap));
                    termsOfServiceListener.onReceived(Type.SEND_AGREEMENTS, responseDictionary);
                }
            }
        });
    }

    /**
     * Sends params with the session's gameToken and playerId. A reply whose errorCode is not 0
     * becomes Result(65538, errorCode, message); a good one also stores the player's COPPA status
     * when it lists a COPPA item.
     */
    private static void request(String method, Map<String, String> params, final TermsCallback callback) {
        SessionImpl session = SessionImpl.getInstance();
        final String playerID = session.getPlayerID();
        params.put("gameToken", session.getGameToken());
        params.put("playerId", playerID);

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(session.getUrl("termsUrl") + "/terms", method);
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                JSONObject json = null;
                try {
                    if (result.isSuccess()) {
                        JSONObject reply = new JSONObject(response);
                        if (reply.getInt("errorCode") == 0) {
                            json = reply;
                            saveCoppaStatus(playerID, reply);
                        } else {
                            result = new Result(65538, reply.getInt("errorCode"), reply.optString("message"));
                        }
                    }
                } catch (JSONException e) {
                    result = new Result(65538, e.toString());
                }
                Log.d(TAG, "terms " + result);
                callback.onTerms(result, json);
            }
        });
    }

    private static int getStatus(JSONObject json, String termsCode) {
        return json.optJSONObject("agreements").optBoolean(termsCode) ? 1 : 0;
    }

    private static void saveCoppaStatus(String playerID, JSONObject json) {
        JSONArray terms = json.optJSONArray("terms");
        for (int i = 0; i < terms.length(); i++) {
            if (terms.optJSONObject(i).optInt("type") == COPPA) {
                getPreferences().edit().putInt(KEY_COPPA_STATUS + playerID,
                        getStatus(json, terms.optJSONObject(i).optString("code"))).apply();
            }
        }
    }

    private static SharedPreferences getPreferences() {
        return ActivityManager.getInstance().getApplicationContext()
                .getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }
}
