/*
 * Exposes media-upload operations as static calls that log each call and its result and hand the
 * work to the TalkManager singleton. A registered TalkContentListener receives results through
 * onReceived, and execute starts an operation from an Action code and a data map.
 */
package com.zalvovan;

import com.zalvovan.talk.TalkManager;

import java.util.Map;

public class TalkContent {

    private static final String TAG = TalkContent.class.getCanonicalName();

    /**
     * UPLOADED_MEDIA_FILE is the action value onReceived gets back for Action.UPLOAD_MEDIA_FILE.
     */
    public interface TalkContentListener {
        int UPLOADED_MEDIA_FILE = 1;

        void onReceived(int action, Map<String, Object> data);
    }

    public interface Action {
        int UPLOAD_MEDIA_FILE = 1;
    }

    public interface FileType {
        int IMAGE_PNG = 1;
        int IMAGE_JPEG = 2;
        int VIDEO_MP4 = 3;
    }

    public static boolean setTalkContentListener(TalkContentListener listener) {
        Log.APICalled("boolean TalkContent.setTalkContentListener()", "Parameters\n" +
                "listener : " + listener);

        boolean result = TalkManager.getInstance().setTalkContentListener(listener);

        String strResult = "result : " + result;
        Log.d(TAG, strResult);
        Log.APIReturn("boolean TalkContent.setTalkContentListener()", strResult);
        return result;
    }

    public static boolean removeTalkContentListener() {
        Log.APICalled("boolean TalkContent.removeTalkContentListener()", null);

        boolean result = TalkManager.getInstance().removeTalkContentListener();

        String strResult = "result : " + result;
        Log.d(TAG, strResult);
        Log.APIReturn("boolean TalkContent.removeTalkContentListener()", strResult);
        return result;
    }

    /**
     * Passes the action code and map to TalkManager unchanged and returns its int result without
     * reading it.
     */
    public static int execute(int action, Map<String, Object> data) {
        Log.APICalled("int TalkContent.execute", "Parameters\n" +
                "action : " + action + ", map : " + data);

        int result = TalkManager.getInstance().executeTalkContent(action, data);

        String strResult = "result : " + result;
        Log.d(TAG, strResult);
        Log.APIReturn("int TalkContent.execute", strResult);
        return result;
    }
}
