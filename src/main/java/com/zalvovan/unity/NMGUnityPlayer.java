package com.zalvovan.unity;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.Log;

/**
 * Sends messages to the game object "NMGPlugin", whose method "nmgCallback" hands each one to
 * the callback block its handlerNum names.
 */
public class NMGUnityPlayer {
    private static final String TAG = NMGUnityPlayer.class.getSimpleName();

    public static void sendMessage(NMGMessage message) {
        String json = message.toString();
        Log.d(TAG, "sendMessage: " + json);
        UnityPlayer.UnitySendMessage("NMGPlugin", "nmgCallback", json);
    }
}
