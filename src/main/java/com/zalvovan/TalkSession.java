package com.zalvovan;

import com.zalvovan.talk.TalkManager;

import java.util.Map;

/**
 * Static front for TalkManager talk session calls. Each call is logged before and after.
 */
public class TalkSession {

    private static final String TAG = TalkSession.class.getCanonicalName();

    /**
     * Each event code that answers a request equals that request's Action code. STATE_CHANGED
     * carries the new talk session state under "state": 1 initial, 2 TCP session signed in, 3 talk
     * connected, 4 disconnected.
     */
    public interface TalkSessionListener {
        int CONNECTED = 1;
        int RECEIVED_CONNECTED = 2;
        int DISCONNECTED = 3;
        int RECEIVED_DISCONNECTED = 4;
        int STATE_CHANGED = 5;
        int MODIFIED_USER = 6;
        int RECEIVED_MODIFIED_USER = 7;

        void onReceived(int event, Map<String, Object> params);
    }

    /**
     * GET_STATE answers at once: execute returns the state that STATE_CHANGED reports.
     */
    public interface Action {
        int CONNECT = 1;
        int DISCONNECT = 3;
        int MODIFY_USER = 6;
        int GET_STATE = 8;
    }

    public static boolean setTalkSessionListener(TalkSessionListener listener) {
        Log.APICalled("boolean TalkSession.setTalkSessionListener()", "Parameters\n" +
                "listener : " + listener);

        boolean result = TalkManager.getInstance().setTalkSessionListener(listener);

        String strResult = "result : " + result;
        Log.d(TAG, strResult);
        Log.APIReturn("boolean TalkSession.setTalkSessionListener()", strResult);
        return result;
    }

    public static boolean removeTalkSessionListener() {
        Log.APICalled("boolean TalkSession.removeTalkSessionListener()", null);

        boolean result = TalkManager.getInstance().removeTalkSessionListener();

        String strResult = "result : " + result;
        Log.d(TAG, strResult);
        Log.APIReturn("boolean TalkSession.removeTalkSessionListener()", strResult);
        return result;
    }

    /**
     * Returns TalkManager's int result unchanged.
     */
    public static int execute(int action, Map<String, Object> params) {
        String parameters = "Parameters\naction : " + action + ", map : " + params;
        Log.APICalled("int TalkSession.execute", parameters);
        Log.d(TAG, parameters);

        int result = TalkManager.getInstance().executeTalkSession(action, params);

        String strResult = "result : " + result;
        Log.d(TAG, strResult);
        Log.APIReturn("int TalkSession.execute", strResult);
        return result;
    }
}
