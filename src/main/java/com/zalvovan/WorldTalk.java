/*
 * Entry point the game calls for world talk: it registers or removes a listener and runs actions
 * through the TalkManager singleton, writing a call log and a result log around each forward.
 * Return values are TalkManager's, unchanged, and events reach the game only through the
 * registered listener's onReceived.
 */
package com.zalvovan;

import com.zalvovan.talk.TalkManager;

import java.util.Map;

/**
 * Static front for TalkManager world talk calls. Each call is logged before and after.
 */
public class WorldTalk {

    /**
     * Canonical class name, used as the Log.d tag for the result lines.
     */
    private static final String TAG = WorldTalk.class.getCanonicalName();

    /**
     * SENT answers Action.SEND_MESSAGE; RECEIVED_TALK_MESSAGE brings other sessions' messages.
     */
    public interface WorldTalkListener {
        int SENT = 1;
        int RECEIVED_TALK_MESSAGE = 2;

        void onReceived(int event, Map<String, Object> params);
    }

    public interface Action {
        int SEND_MESSAGE = 1;
    }

    public static boolean setWorldTalkListener(WorldTalkListener listener) {
        // The listener appears through its toString; a null listener is logged as null and still
        // passed on.
        Log.APICalled("boolean WorldTalk.setWorldTalkListener()", "Parameters\n" +
                "listener : " + listener);

        boolean result = TalkManager.getInstance().setWorldTalkListener(listener);

        String strResult = "result : " + result;
        Log.d(TAG, strResult);
        Log.APIReturn("boolean WorldTalk.setWorldTalkListener()", strResult);
        return result;
    }

    public static boolean removeWorldTalkListener() {
        // There are no parameters to log, so null is passed.
        Log.APICalled("boolean WorldTalk.removeWorldTalkListener()", null);

        boolean result = TalkManager.getInstance().removeWorldTalkListener();

        String strResult = "result : " + result;
        Log.d(TAG, strResult);
        Log.APIReturn("boolean WorldTalk.removeWorldTalkListener()", strResult);
        return result;
    }

    /**
     * Returns TalkManager's int result unchanged.
     */
    public static int execute(int action, Map<String, Object> params) {
        // Built once and used for both the call log and Log.d, so execute's input appears twice.
        String parameters = "Parameters\naction : " + action + ", map : " + params;
        Log.APICalled("int WorldTalk.execute", parameters);
        Log.d(TAG, parameters);

        int result = TalkManager.getInstance().executeWorldTalk(action, params);

        String strResult = "result : " + result;
        Log.d(TAG, strResult);
        Log.APIReturn("int WorldTalk.execute", strResult);
        return result;
    }
}
