// Stand-in for the NMSS security library's entry point (nmss.app.NmssSa). It detects nothing.
package nmss.app;

import android.app.Activity;

/**
 * Keeps what the game tells it (the activity and callback, paused or not, the last touch point)
 * so that a test can see it. No detection runs, so the callback is never called.
 */
public class NmssSa {
    /** Told of detections: eventCode and its name. */
    public interface DetectCallBack {
        void onDetectNotify(int eventCode, String strEventCode);
    }

    private static final NmssSa instance = new NmssSa();

    public volatile Activity activity;
    public volatile DetectCallBack detectCallBack;
    public volatile boolean paused;
    public volatile float pointX;
    public volatile float pointY;

    public static NmssSa getInstObj() {
        return instance;
    }

    public void init(Activity activity, DetectCallBack detectCallBack) {
        this.activity = activity;
        this.detectCallBack = detectCallBack;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public void GetPoint(float x, float y) {
        pointX = x;
        pointY = y;
    }
}
