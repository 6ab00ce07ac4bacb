/*
 * Forwards Unity calls to the static methods of JA1 and reports each asynchronous outcome back to
 * Unity as an NMGMessage. Every bridged method takes a handlerNum. A value of 0 passes a null
 * listener, so nothing is sent back. Any other value wraps an anonymous listener that builds an
 * NMGMessage keyed by that number and hands it to NMGUnityPlayer.sendMessage. The Unity side
 * matches replies to requests by handlerNum alone, and only nmg_ja1_generateCode returns its value
 * synchronously.
 */
package com.zalvovan.unity;

import com.zalvovan.JA1;
import com.zalvovan.Log;
import com.zalvovan.Result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JA1 관련 Unity용 wrapper class
 * <pre>
 * 간편인증코드 API
 * </pre>
 */
@SuppressWarnings("Duplicates")
public class NMGJA1Unity {
    public static final String VERSION = "4.9.0.1.1";

    private static final String TAG = NMGJA1Unity.class.getSimpleName();

    /**
     * 등록코드 요청
     * @param handlerNum
     */
    public static void nmg_ja1_requestRegisteredCode(final int handlerNum) {
        Log.i(TAG, "nmg_ja1_requestRegisteredCode");

        // A zero handlerNum means the caller wants no reply, so no listener is created and no
        // message reaches Unity.
        if (handlerNum == 0) {
            JA1.requestRegisteredCode(null);
        }
        else {
            JA1.requestRegisteredCode(new JA1.OnGetCodeListener() {
                @Override
                public void onGetCode(Result result, String code) {
                    // The message carries handlerNum and the Result, and the received code is
                    // added under the key "code" as it arrives.
                    NMGMessage message = new NMGMessage(handlerNum, result);
                    message.put("code", code);
                    NMGUnityPlayer.sendMessage(message);
                }
            });
        }
    }

    /**
     * 코드 생성을 위한 키 생성
     * @return generated code
     */
    @SuppressWarnings("unused")
    public static String nmg_ja1_generateCode() {
        Log.i(TAG, "nmg_ja1_generateCode");

        // The value is returned directly to the caller, so unlike the other methods this one needs
        // no handlerNum and sends no message.
        return JA1.generateCode();
    }

    /**
     * 등록코드 설정
     * @param code
     * @param seq
     * @param handlerNum
     */
    public static void nmg_ja1_registerCode(String code, String seq, final int handlerNum) {
        Log.i(TAG, "nmg_ja1_registerCode");

        if (handlerNum == 0) {
            JA1.registCode(code, seq, null);
        }
        else {
            JA1.registCode(code, seq, new JA1.OnSetCodeListener() {
                @Override
                public void onSetCode(Result result) {
                    NMGMessage message = new NMGMessage(handlerNum, result);
                    NMGUnityPlayer.sendMessage(message);
                }
            });
        }
    }

    /**
     * 인증코드 검증
     * @param code
     * @param seq
     * @param handlerNum
     */
    public static void nmg_ja1_verifyCode(String code, String seq, final int handlerNum) {
        Log.i(TAG, "nmg_ja1_verifyCode");

        if (handlerNum == 0) {
            JA1.verifyCode(code, seq, null);
        }
        else {
            JA1.verifyCode(code, seq, new JA1.OnVerifyListener() {
                @Override
                public void onVerify(Result result, JSONObject previousJsonData) {
                    NMGMessage message = new NMGMessage(handlerNum, result);

                    // SUCCESS_CODE
                    if (previousJsonData != null && result.isSuccess()) {
                        try {
                            // JSONObject.get throws when a key is missing, so a missing playerID
                            // also skips seq and region, while keys already copied stay in the
                            // message; the message is still sent below either way.
                            message.put("playerID", previousJsonData.get("playerID"));
                            message.put("seq", previousJsonData.get("seq"));
                            message.put("region", previousJsonData.get("region"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    NMGUnityPlayer.sendMessage(message);
                }
            });
        }
    }

    /**
     * 인증코드 로드
     * @param slotNo
     * @param loginId
     * @param verifyCode
     * @param handlerNum
     */
    public static void nmg_ja1_loadPlayerID(int slotNo, String loginId, long verifyCode, final int handlerNum) {
        Log.i(TAG, "nmg_ja1_loadPlayerID");

        if (handlerNum == 0) {
            // verifyCode is a long here, unlike the String code of nmg_ja1_verifyCode, and the
            // reply carries only the Result with no extra fields.
            JA1.loadPlayerID(slotNo, loginId, verifyCode, null);
        }
        else {
            JA1.loadPlayerID(slotNo, loginId, verifyCode, new JA1.OnLoadListener() {
                @Override
                public void onLoad(Result result) {
                    NMGMessage message = new NMGMessage(handlerNum, result);
                    NMGUnityPlayer.sendMessage(message);
                }
            });
        }
    }
}
