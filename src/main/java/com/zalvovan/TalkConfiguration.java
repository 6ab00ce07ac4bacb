/*
 * Exposes spam-policy configuration as static calls that log each call and its result, then hand
 * the work to the TalkManager singleton. Callers register a TalkConfigurationListener, which
 * receives results through onReceived under its own action codes, and they start operations by
 * passing an Action code and a data map to execute. SpamPolicy is a standalone rate limiter that
 * can also be built from, or turned into, a JSONObject.
 */
package com.zalvovan;

import com.zalvovan.talk.TalkManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkConfiguration {

    private static final String TAG = TalkConfiguration.class.getCanonicalName();

    /**
     * Codes passed as the action argument of onReceived; 1 to 4 line up with the Action values,
     * and 6 is the reply code for Action.GET_SPAM_POLICY_TO_ROOM.
     */
    public interface TalkConfigurationListener {
        int SET_SPAM_POLICIES = 1;
        int REMOVED_SPAM_POLICIES = 2;
        int GET_SPAM_POLICIES = 3;
        int APPLIED_SPAM_POLICY_TO_ROOM = 4;
        int GET_ROOMS_WITH_APPLIED_SPAM_POLICY = 6;

        void onReceived(int action, Map<String, Object> data);
    }

    /**
     * Codes given to execute, which forwards them unchanged to TalkManager together with the data
     * map.
     */
    public interface Action {
        int SET_SPAM_POLICIES = 1;
        int REMOVE_SPAM_POLICIES = 2;
        int GET_SPAM_POLICIES = 3;
        int APPLY_SPAM_POLICY_TO_ROOM = 4;
        int RELEASE_SPAM_POLICY_TO_ROOM = 5;
        int GET_SPAM_POLICY_TO_ROOM = 6;
    }

    public static boolean setTalkConfigurationListener(TalkConfigurationListener listener) {
        Log.APICalled("boolean TalkConfiguration.setTalkConfigurationListener()", "Parameters\n" +
                "listener : " + listener);

        boolean result = TalkManager.getInstance().setTalkConfigurationListener(listener);

        String strResult = "result : " + result;
        Log.d(TAG, strResult);
        Log.APIReturn("boolean TalkConfiguration.setTalkConfigurationListener()", strResult);
        return result;
    }


    public static boolean removeTalkConfigurationListener() {
        Log.APICalled("boolean TalkConfiguration.removeTalkConfigurationListener()", null);

        boolean result = TalkManager.getInstance().removeTalkConfigurationListener();

        String strResult = "result : " + result;
        Log.d(TAG, strResult);
        Log.APIReturn("boolean TalkConfiguration.removeTalkConfigurationListener()", strResult);
        return result;
    }

    /**
     * Logs the parameters to both the API log and the debug tag, then returns TalkManager's int
     * result as is.
     */
    public static int execute(int action, Map<String, Object> data) {
        String parameterLog = "Parameters\naction : " + action + ", map : " + data;
        Log.APICalled("int TalkConfiguration.execute", parameterLog);
        Log.d(TAG, parameterLog);
        int result = TalkManager.getInstance().executeTalkConfiguration(action, data);
        String strResult = "result : " + result;
        Log.d(TAG, strResult);
        Log.APIReturn("int TalkConfiguration.execute", strResult);
        return result;
    }

    /**
     * Allows up to count calls to add within a window of sec seconds; savedTime and savedCount
     * hold the window state, and toString and toJSONObject leave them out.
     */
    public static class SpamPolicy {
        private int policyNumber = 1;
        private int sec = 10;
        private int count = 3;
        private long savedTime = 0;
        private int savedCount = 0;

        public SpamPolicy(int policyNumber, int sec, int count) {
            this.policyNumber = policyNumber;
            this.sec = sec;
            this.count = count;
        }

        /**
         * optInt yields 0 for a missing key, so a partial object sets absent fields to 0 rather
         * than to the defaults 1, 10 and 3; only a null object keeps the defaults.
         */
        public SpamPolicy(JSONObject jsonObject) {
            if (jsonObject != null) {
                policyNumber = jsonObject.optInt("policyNumber");
                sec = jsonObject.optInt("sec");
                count = jsonObject.optInt("count");
            }
        }

        public int getPolicyNumber() {
            return policyNumber;
        }

        public int getSec() {
            return sec;
        }

        public int getCount() {
            return count;
        }

        /**
         * With sec 10 and count 3, calls at 0, 1 and 2 seconds return true and a call at 3 seconds
         * returns false; a call 10 seconds after the window start opens a new window and returns
         * true.
         */
        public boolean add() {
            long time = System.nanoTime();

            // A savedTime of 0 marks the first call, which is allowed even when count is 0.
            if (savedTime == 0) {
                savedTime = time;
                savedCount++;
                return true;
            } else if ((time - savedTime) / 1000000000L < sec) {
                if (savedCount < count) {
                    savedCount++;
                    return true;
                } else {
                    return false;
                }
            } else {
                // The new window counts this call as its first.
                savedTime = time;
                savedCount = 1;
                return true;
            }
        }

        @Override
        public String toString() {
            return "SpamPolicy{" +
                    "policyNumber=" + policyNumber +
                    ", sec=" + sec +
                    ", count=" + count +
                    '}';
        }

        public JSONObject toJSONObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("policyNumber", policyNumber);
                jsonObject.put("sec", sec);
                jsonObject.put("count", count);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }
    }
}
