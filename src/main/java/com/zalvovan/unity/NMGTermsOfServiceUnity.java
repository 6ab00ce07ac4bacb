/*
 * Exposes the terms-of-service consent API to Unity through integer constants for the consent
 * kinds, methods that show the consent view, status queries, a persistent change listener and a
 * command entry point that takes JSON text. Asynchronous results return as NMGMessage objects
 * tagged with the caller's handlerNum and sent through NMGUnityPlayer.sendMessage. The constants,
 * COPPA status, listener removal and execute return their values directly. The show overloads
 * taking no argument or a termsCode share the listener built by getTermsListener, while the
 * location overload uses one that forwards only the state value. JSON text from Unity is turned
 * into maps, and maps and Result objects going back are turned into JSONObject values.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.uiview.TermsListener;
import com.zalvovan.uiview.TermsOfService;
import com.zalvovan.uiview.TermsOfServiceEventListener;
import com.zalvovan.uiview.TermsOfServiceState;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 약관동의 관련 Unity용 wrapper class
 * <pre>
 * 이용동의 동의 관련 API
 * </pre>
 */
@SuppressWarnings("Duplicates")
public class NMGTermsOfServiceUnity {
    public static final String VERSION = "4.9.0.1.1";

    /**
     * Uses the fully qualified class name, unlike the simple name used as TAG in the other Unity
     * wrappers.
     */
    private static final String TAG = NMGTermsOfServiceUnity.class.getName();

    /**
     * 이용동의 종류 [이용동의]
     * @return type
     */
    @SuppressWarnings("unused")
    public static int nmg_terms_of_service_get_terms_of_service() {
        // The type constants are read from TermsOfService, so Unity gets the current values
        // instead of duplicating them.
        return TermsOfService.TERMS_OF_SERVICE;
    }

    /**
     * 이용동의 종류 [위치기반 광고 활용]
     * @return type
     */
    @SuppressWarnings("unused")
    public static int nmg_terms_of_service_get_location_info() {
        return TermsOfService.LOCATION_INFO;
    }

    /**
     * 이용동의 종류 [COPPA]
     * @return type
     */
    @SuppressWarnings("unused")
    public static int nmg_terms_of_service_get_coppa() {
        return TermsOfService.COPPA;
    }

    /**
     * 이용동의 종류 [결제 제한]
     * @return type
     */
    @SuppressWarnings("unused")
    public static int nmg_terms_of_service_get_buy_limit() {
        return TermsOfService.BUY_LIMIT;
    }

    /**
     * 이용동의 뷰를 표시한다.
     * @param handlerNum 등록 블럭 ID
     */
    public static void nmg_terms_of_service_show(final int handlerNum) {
        Log.i(TAG, "nmg_terms_of_service_show ()");

        // Each call builds a fresh listener bound to this handlerNum, so shows started with
        // different handlers keep their replies apart.
        TermsOfService.show(getTermsListener(handlerNum));
    }

    /**
     * 이용동의 뷰를 표시한다.
     * @param termsCode 개별 이용동의 코드
     * @param handlerNum 등록 블럭 ID
     */
    public static void nmg_terms_of_service_show(String termsCode, final int handlerNum) {
        Log.i(TAG, "nmg_terms_of_service_show (termsCode:" + termsCode + ")");

        TermsOfService.show(termsCode, getTermsListener(handlerNum));
    }

    /**
     * TermsListener 정의.
     * @param handlerNum
     * @return
     */
    private static TermsListener getTermsListener(final int handlerNum) {
        // Every callback sends its own message with a "state" value, so one handlerNum may receive
        // an OPENED message followed by a CLOSED or FAILED one.
        return new TermsListener() {
            @Override
            public void onOpened() {
                NMGMessage message = new NMGMessage(handlerNum);
                message.put("state", TermsOfServiceState.OPENED.getValue());
                NMGUnityPlayer.sendMessage(message);
            }

            @Override
            public void onClosed(int resultCode, String resultMsg, Map<String, Boolean> agreementMap) {
                NMGMessage message = new NMGMessage(handlerNum);
                message.put("state", TermsOfServiceState.CLOSED.getValue());
                message.put("resultCode", resultCode);
                message.put("resultMessage", resultMsg);

                // The agreement map is added only when present, so Unity must treat "agreementMap"
                // as optional in a CLOSED message.
                if (agreementMap != null) {
                    message.put("agreementMap", agreementMap);
                }

                NMGUnityPlayer.sendMessage(message);
            }

            @Override
            public void onFailed(int resultCode, String resultMsg, Object otherResult) {
                NMGMessage message = new NMGMessage(handlerNum);
                message.put("state", TermsOfServiceState.FAILED.getValue());
                message.put("resultCode", resultCode);
                message.put("resultMessage", resultMsg);
                // otherResult is flattened with toString, and null becomes an empty string, so
                // "resultData" is always present in a FAILED message.
                message.put("resultData", otherResult != null ? otherResult.toString() : "");

                NMGUnityPlayer.sendMessage(message);
            }
        };
    }

    /**
     * 이용동의 뷰를 표시한다.
     * @param location
     * @param handlerNum 등록 블럭 ID
     */
    public static void nmg_terms_of_service_show(int location, final int handlerNum) {
        Log.i(TAG, "nmg_terms_of_service_show (location:" + location + ")");

        // This overload reports each TermsOfServiceEventListener state with only the state value,
        // with no result code or message.
        TermsOfService.show(location, new TermsOfServiceEventListener() {
            @Override
            public void onEvent(TermsOfServiceState state) {
                NMGMessage message = new NMGMessage(handlerNum);
                message.put("state", state.getValue());
                NMGUnityPlayer.sendMessage(message);
            }
        });
    }

    /**
     * 사용자의 결제제한 등급(연령대)을 가져온다.
     * @param handlerNum
     */
    @SuppressWarnings("unused")
    public static void nmg_terms_of_service_getBuyLimitLevel(final int handlerNum) {
        Log.i(TAG, "nmg_terms_of_service_getBuyLimitLevel");

        // There is no handlerNum check here, so even 0 gets a listener, and the level reply is
        // sent under that number.
        TermsOfService.getBuyLimitLevel(new TermsOfService.GetBuyLimitLevelListener() {
            @Override
            public void onGetBuyLimitLevel(int buyLimitLevel) {
                NMGMessage message = new NMGMessage(handlerNum);
                message.put("buyLimitLevel", buyLimitLevel);
                NMGUnityPlayer.sendMessage(message);
            }
        });
    }

    /**
     * 현재 COPPA 동의 상태를 가져온다.
     */
    @SuppressWarnings("unused")
    public static int nmg_terms_of_service_getCoppaStatus() {
        Log.i(TAG, "nmg_terms_of_service_getCoppaStatus");

        return TermsOfService.getCoppaStatus();
    }

    /**
     * 개별 이용동의 상태 정보를 가져온다(비동기)
     * @param termsCode 개별 이용동의 코드
     * @param handlerNum
     */
    @SuppressWarnings("unused")
    public static void nmg_terms_of_service_getSingleTermsStatus(String termsCode, final int handlerNum) {
        Log.i(TAG, "nmg_terms_of_service_getSingleTermsStatus");

        // The listener's termsCode parameter shadows the method argument, so the message echoes
        // the code reported back in the callback, not the one passed in.
        TermsOfService.getSingleTermsStatus(termsCode, new TermsOfService.GetSingleTermsStatusListener() {
            @Override
            public void onGetSingleTermsStatus(int resultCode, String resultMsg, String termsCode,
                                               int status) {
                NMGMessage message = new NMGMessage(handlerNum);
                message.put("resultCode", resultCode);
                message.put("resultMessage", resultMsg);
                message.put("termsCode", termsCode);
                message.put("status", status);
                NMGUnityPlayer.sendMessage(message);
            }
        });
    }

    /**
     * 약관동의 변경시 이벤트 리스너 등록
     * @param handlerNum
     */
    @SuppressWarnings("unused")
    public static void nmg_terms_of_service_setTermsOfServiceListener(final int handlerNum) {
        Log.i(TAG, "nmg_terms_of_service_setTermsOfServiceListener " + handlerNum);

        // Replies sent under 0 would have no handler to match, so the call only logs a warning and
        // never reaches setTermsOfServiceListener, leaving any registered listener in place.
        if (handlerNum == 0) {
            Log.w(TAG, "handlerNum is '0'");
            return;
        }

        TermsOfService.setTermsOfServiceListener(new TermsOfService.TermsOfServiceListener() {
            @Override
            public void onReceived(int responseType, Map<String, Object> responseDictionary) {
                NMGMessage message = new NMGMessage(handlerNum);
                message.put("responseType", responseType);

                // The response map is rebuilt as a JSONObject so it can travel inside the message;
                // values other than the result entry are put as they are.
                JSONObject jsonData = new JSONObject();
                for (String key : responseDictionary.keySet()) {
                    Object value = responseDictionary.get(key);
                    try {
                        // A key named "result" in any letter case is expected to hold a Result and
                        // is flattened by makeResult. If it holds another type, the cast fails and
                        // that key is left out of jsonData.
                        if (key.equalsIgnoreCase("result")) {
                            try {
                                jsonData.put(key, makeResult((Result) value));
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                        } else {
                            jsonData.put(key, value);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                message.put("responseDictionary", jsonData);
                NMGUnityPlayer.sendMessage(message);
            }
        });
    }

    /**
     * Copies domain, code, detailCode and message from a Result into a JSONObject. A JSONException
     * stops the remaining puts, but the partly filled object is still returned.
     */
    private static JSONObject makeResult(Result result) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("domain", result.getDomain());
            jsonData.put("code", result.getCode());
            jsonData.put("detailCode", result.getDetailCode());
            jsonData.put("message", result.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonData;
    }

    /**
     * 약관동의 변경시 이벤트 리스너 해제
     */
    @SuppressWarnings("unused")
    public static boolean nmg_terms_of_service_removeTermsOfServiceListener() {
        Log.i(TAG, "nmg_terms_of_service_removeTermsOfServiceListener");

        return TermsOfService.removeTermsOfServiceListener();
    }

    /**
     * 운영 커맨드 또는 API 사용을 제어한다.
     *
     * @param type TermsOfService.Type의 값
     * @param jsonData request data
     * @return TermsOfService.execute의 결과 값
     */
    @SuppressWarnings("unused")
    public static int nmg_terms_of_service_execute(int type, String jsonData) {
        Log.i(TAG, "nmg_terms_of_service_execute");

        // The map starts empty, so a null or malformed jsonData still reaches execute, as an empty
        // map.
        Map<String, Object> jsonMapData = new HashMap<>();

        try {
            if (jsonData != null) {
                JSONObject jsonObject = new JSONObject(jsonData);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Values whose string form is "null" are skipped, including JSONObject.NULL
                    // and the literal text "null", so execute sees those keys as absent. For
                    // example, {"a":1,"b":null} yields a map holding only a=1.
                    if (!("null".equals(String.valueOf(jsonObject.get(key))))) {
                        // key, value 는 null 로  Mapping 하지 않음.
                        jsonMapData.put(key, jsonObject.get(key));
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return TermsOfService.execute(type, jsonMapData);
    }

    /**
     * Int값을 Boolean variable로 Parsing한다.
     * @param allowType   1: true, 2: null, 그 외: false
     * @return Boolean
     */
    private static Boolean parseBoolean(int allowType) {
        // 2 is checked first because it is the only value that yields null rather than a boolean.
        // Every other value becomes true or false: 0 and 3 both give false.
        if (allowType == 2) {
            return null;
        }
        return allowType == 1;
    }

    /**
     * 최초 동의 시 Push 설정값 Parameter 설정
     * @param allowNoti 공지 설정값.
     * 1: true, 2: null, 그 외: false
     * @param allowAd 광고성정보동의(이벤트/마케팅) 설정값.
     * 1: true, 2: null, 그 외: false
     * @param allowNightNoti 광고성정보동의(방해금지시간) 설정값.
     * 1: true, 2: null, 그 외: false
     */
    @SuppressWarnings("unused")
    public static void nmg_tos_set_initial_push_allow(int allowNoti, int allowAd, int allowNightNoti) {
        Log.i(TAG, "nmg_tos_set_initial_push_allow(" +
                "noticeAllow : " + allowNoti + ", " +
                "gameAllow : " + allowAd + ", " +
                "nightNoticeAllow :" + allowNightNoti + ")");

        // Each int goes through parseBoolean, so passing 2 leaves that setting null rather than
        // forcing true or false.
        TermsOfService.setInitialPushAllow(parseBoolean(allowNoti),
                parseBoolean(allowAd), parseBoolean(allowNightNoti));
    }
}
