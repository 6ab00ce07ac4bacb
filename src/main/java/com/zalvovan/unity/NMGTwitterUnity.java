/*
 * Forwards Twitter profile and configuration requests from Unity. requestMyProfile answers
 * asynchronously through an NMGMessage tagged with handlerNum, where 0 means no listener and no
 * reply. getValues turns a JSON array of keys into a JSON object string and returns it at once.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Twitter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 트위터관련 Unity용 wrapper class
 * <pre>
 * 채널링
 * </pre>
 */
@SuppressWarnings("Duplicates")
public class NMGTwitterUnity {
    public static final String VERSION = "4.9.0.1.1";

    private static final String TAG = NMGTwitterUnity.class.getSimpleName();

    /**
     * 서버로부터 트위터 프로필 정보를 요청한다.
     * @param handlerNum
     */
    public static void nmg_twitter_requestMyProfile(final int handlerNum) {
        Log.i(TAG, "nmg_twitter_requestMyProfile");

        if (handlerNum == 0) {
            Twitter.requestMyProfile(null);
        }
        else {
            Twitter.requestMyProfile(new Twitter.RequestMyProfileListener() {
                @Override
                public void onReceived(Result result, Twitter.TwitterProfile twitterProfile) {
                    NMGMessage message = new NMGMessage(handlerNum, result);

                    // data stays null when no profile arrives, but "twitterProfile" is still put
                    // with a null value, so Unity must check it before reading fields.
                    Map<String, Object> data = null;
                    if (twitterProfile != null) {
                        data = new HashMap<>();
                        data.put("playerId", twitterProfile.getPlayerID());
                        data.put("twitterId", twitterProfile.getTwitterID());
                        data.put("nickname", twitterProfile.getNickname());
                        data.put("profileImageURL", twitterProfile.getProfileImageURL());
                        data.put("formattedScreenName", twitterProfile.getFormattedScreenName());
                    }
                    message.put("twitterProfile", data);

                    NMGUnityPlayer.sendMessage(message);
                }
            });
        }
    }

    /**
     * 트위터 운영 설정에 등록된 정보를 획득한다.
     * @param Keys 요청할 key 목록 (JSON array)
     *
     * @return JSON String. (key:value 형식)
     */
    @SuppressWarnings("unused")
    public static String nmg_twitter_getValues(String Keys) {
        Log.i(TAG, "nmg_twitter_getValues. keys: " + Keys);

        // JSon Parsing
        Set<String> mKeys = new HashSet<>();
        try {
            // Keys go into a set, so duplicates collapse: ["a","a","b"] asks for a and b once
            // each. Malformed JSON leaves the set empty, and the lookup still runs with it.
            JSONArray mKeyJson = new JSONArray(Keys);
            for(int i = 0; i < mKeyJson.length(); i++) {
                mKeys.add(mKeyJson.get(i).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, Object> tokenMap = Twitter.getValues(mKeys);
        JSONObject mResultJS = new JSONObject();

        // A null map yields "{}", so the caller always gets JSON object text back.
        if(tokenMap != null) {
            for (String key : tokenMap.keySet()) {
                Object value = tokenMap.get(key);
                try {
                    mResultJS.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(TAG, mResultJS.toString());
        return mResultJS.toString();
    }

}
