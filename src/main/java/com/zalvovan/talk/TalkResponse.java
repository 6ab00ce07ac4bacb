/*
 * Keeps at most one listener for each of six callback kinds and forwards (action, map) events to
 * them on the main thread. Setters refuse null and replace any earlier listener; removers report
 * whether one was set. Each response method returns early when its listener is absent. Otherwise
 * it posts a Runnable to the main looper that reads the field again before calling onReceived, so
 * callbacks arrive after the method returns and in posting order.
 */
package com.zalvovan.talk;

import android.os.Handler;
import android.os.Looper;

import com.zalvovan.ChannelTalk;
import com.zalvovan.Log;
import com.zalvovan.Talk;
import com.zalvovan.TalkConfiguration;
import com.zalvovan.TalkContent;
import com.zalvovan.TalkSession;
import com.zalvovan.WorldTalk;

import java.util.Map;

class TalkResponse {

    private String TAG = TalkResponse.class.getCanonicalName();

    /**
     * Each field holds the single current listener of its kind; setting a new one drops the
     * previous one rather than adding to a list.
     */
    private TalkContent.TalkContentListener talkContentListener;
    private TalkConfiguration.TalkConfigurationListener talkConfigurationListener;
    private Talk.TalkListener talkListener;
    private TalkSession.TalkSessionListener talkSessionListener;
    private ChannelTalk.ChannelTalkListener channelTalkListener;
    private WorldTalk.WorldTalkListener worldTalkListener;

    /**
     * Returns false and keeps the current listener when given null; otherwise replaces it and
     * returns true.
     */
    boolean setTalkContentListener(TalkContent.TalkContentListener l) {

        if (l == null) {
            return false;
        }

        talkContentListener = l;
        Log.v(TAG, "TalkContentListener was set : " + l);
        return true;
    }

    /**
     * Returns false when nothing was set, so callers can tell whether removal changed anything;
     * callbacks already posted then find null and are dropped.
     */
    boolean removeTalkContentListener() {

        if (talkContentListener == null) {
            return false;
        }

        talkContentListener = null;
        Log.v(TAG, "TalkContentListener removed");

        return true;
    }

    /**
     * Same contract as setTalkContentListener: null is refused, anything else overwrites.
     */
    boolean setTalkConfigurationListener(TalkConfiguration.TalkConfigurationListener l) {

        if (l == null) {
            return false;
        }

        talkConfigurationListener = l;
        Log.v(TAG, "TalkConfigurationListener was set : " + l);
        return true;
    }

    /**
     * Clearing here also silences configuration callbacks that are queued but have not yet run.
     */
    boolean removeTalkConfigurationListener() {

        if (talkConfigurationListener == null) {
            return false;
        }

        talkConfigurationListener = null;
        Log.v(TAG, "TalkConfigurationListener removed");

        return true;
    }

    /**
     * Null is refused with false, leaving any earlier WorldTalk listener in place.
     */
    boolean setWorldTalkListener(WorldTalk.WorldTalkListener l) {

        if (l == null) {
            return false;
        }

        worldTalkListener = l;
        Log.v(TAG, "WorldTalkListener was set : " + l);
        return true;
    }

    /**
     * Queued WorldTalk callbacks see the cleared field when they run and are skipped.
     */
    boolean removeWorldTalkListener() {

        if (worldTalkListener == null) {
            return false;
        }

        worldTalkListener = null;
        Log.v(TAG, "WorldTalkListener removed");

        return true;
    }

    /**
     * A second call with another listener silently replaces the first one.
     */
    boolean setTalkListener(Talk.TalkListener l) {

        if (l == null) {
            return false;
        }

        talkListener = l;
        Log.v(TAG, "TalkListener was set : " + l);
        return true;
    }

    boolean removeTalkListener() {

        if (talkListener == null) {
            return false;
        }

        talkListener = null;
        Log.v(TAG, "talkListener removed");

        return true;
    }

    /**
     * Null is refused; the previous session listener, if any, stays active.
     */
    boolean setTalkSessionListener(TalkSession.TalkSessionListener l) {

        if (l == null) {
            return false;
        }

        talkSessionListener = l;
        Log.v(TAG, "TalkSessionListener was set : " + l);
        return true;
    }

    boolean removeTalkSessionListener() {

        if (talkSessionListener == null) {
            return false;
        }

        talkSessionListener = null;
        Log.v(TAG, "TalkSessionListener removed");

        return true;
    }

    /**
     * Only one channel listener is kept, so a later call overwrites the earlier one.
     */
    boolean setChannelTalkListener(ChannelTalk.ChannelTalkListener l) {

        if (l == null) {
            return false;
        }

        channelTalkListener = l;
        Log.v(TAG, "ChannelTalkListener was set : " + l);

        return true;
    }

    boolean removeChannelTalkListener() {

        if (channelTalkListener == null) {
            return false;
        }

        channelTalkListener = null;
        Log.v(TAG, "channelTalkListener removed");

        return true;
    }

    /**
     * Can be called from any thread: the Handler is bound to the main looper, so onReceived runs
     * on the main thread after this call has returned.
     */
    void responseTalkContent(final int action, final Map<String, Object> map) {

        // Avoids posting work when no listener exists; the check is repeated inside run() because
        // the listener may be removed before the Runnable executes.
        if (talkContentListener == null) {
            Log.v(TAG, "'talkContentListener' is null");
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                // The field is read when the Runnable runs, not when it was posted, so whichever
                // listener is set at that moment receives the call, and none once it was removed.
                final TalkContent.TalkContentListener listener = talkContentListener;
                if (listener == null) {
                    Log.v(TAG, "'talkContentListener' is null");
                    return;
                }

                // String.valueOf keeps the log line valid when map is null, printing "null".
                final String desc = "action : " + action + ", map " + String.valueOf(map);

                Log.d(TAG, "onReceived_callback " + desc);
                // Each delivery is reported to Log.APICallback with the listener method's
                // signature and the same description.
                Log.APICallback("void TalkContent.TalkContentListener.onReceived()", desc);

                listener.onReceived(action, map);
            }
        });
    }

    /**
     * Same dispatch as responseTalkContent for configuration events; posts from one thread run in
     * the order they were made, since the main looper handles them first in, first out.
     */
    void responseTalkConfiguration(final int action, final Map<String, Object> map) {

        if (talkConfigurationListener == null) {
            Log.v(TAG, "'talkConfigurationListener' is null");
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                // The local copy makes the null check and the call use the same listener even if
                // the field is changed from another thread meanwhile.
                final TalkConfiguration.TalkConfigurationListener listener = talkConfigurationListener;
                if (listener == null) {
                    Log.v(TAG, "'talkConfigurationListener' is null");
                    return;
                }

                final String desc = "action : " + action + ", map " + String.valueOf(map);

                Log.d(TAG, "onReceived_callback " + desc);
                Log.APICallback("void TalkConfiguration.TalkConfigurationListener.onReceived()", desc);

                listener.onReceived(action, map);
            }
        });

    }

    /**
     * Session events follow the same path; if no listener is set at call time the event is
     * discarded, not kept for a listener set later.
     */
    void responseTalkSession(final int action, final Map<String, Object> map) {

        if (talkSessionListener == null) {
            Log.v(TAG, "'talkSessionListener' is null");
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                final TalkSession.TalkSessionListener listener = talkSessionListener;
                if (listener == null) {
                    Log.v(TAG, "'talkSessionListener' is null");
                    return;
                }

                final String desc = "action : " + action + ", map " + String.valueOf(map);

                Log.d(TAG, "onReceived_callback " + desc);
                Log.APICallback("void TalkSessionListener.onReceived()", desc);

                listener.onReceived(action, map);
            }
        });
    }

    /**
     * Talk events are posted the same way; action and map are captured and delivered unchanged.
     */
    void responseTalk(final int action, final Map<String, Object> map) {

        if (talkListener == null) {
            Log.v(TAG, "'talkListener' is null");
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                final Talk.TalkListener listener = talkListener;
                if (listener == null) {
                    Log.v(TAG, "'talkListener' is null");
                    return;
                }

                final String desc = "action : " + action + ", map " + String.valueOf(map);

                Log.d(TAG, "onReceived_callback " + desc);
                Log.APICallback("void TalkListener.onReceived()", desc);

                listener.onReceived(action, map);
            }
        });
    }

    /**
     * Channel events use the same two-step null check, at posting time and again on the main
     * thread.
     */
    void responseChannelTalk(final int action, final Map<String, Object> map) {

        if (channelTalkListener == null) {
            Log.v(TAG, "'channelTalkListener' is null");
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                final ChannelTalk.ChannelTalkListener listener = channelTalkListener;
                if (listener == null) {
                    Log.v(TAG, "'channelTalkListener' is null");
                    return;
                }

                final String desc = "action : " + action + ", map " + String.valueOf(map);

                Log.d(TAG, "onReceived_callback " + desc);
                Log.APICallback("void ChannelTalkListener.onReceived()", desc);

                listener.onReceived(action, map);
            }
        });
    }

    /**
     * World events are delivered like the others; a listener set after this call but before the
     * Runnable runs receives the event.
     */
    void responseWorldTalk(final int action, final Map<String, Object> map) {

        if (worldTalkListener == null) {
            Log.v(TAG, "'worldTalkListener' is null");
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                final WorldTalk.WorldTalkListener listener = worldTalkListener;
                if (listener == null) {
                    Log.v(TAG, "'worldTalkListener' is null");
                    return;
                }

                final String desc = "action : " + action + ", map " + String.valueOf(map);

                Log.d(TAG, "onReceived_callback " + desc);
                Log.APICallback("void WorldTalkListener.onReceived()", desc);

                listener.onReceived(action, map);
            }
        });
    }

}
