package com.zalvovan.core;

import android.content.Context;

import com.zalvovan.storage.SessionDataManager;

public class JA1SessionBinder {
    /**
     * Points the session at playerID in memory and in stored data, clears token, cipher keys,
     * player, region and world, and only then calls onInitialized.
     */
    public static void resetSession(Context context, String playerID) {
        SessionImpl.getInstance().setPlayerID(playerID);
        SessionDataManager.setPlayerID(context, playerID);
        ChannelManager.getInstance().resetChannel();

        SessionImpl.getInstance().setGameToken(null);
        SessionImpl.getInstance().setCipherKeyList(null);

        SessionImpl.getInstance().setPlayer(null);

        SessionDataManager.setRegion(context, null);
        SessionImpl.getInstance().setRegion(null);

        SessionImpl.getInstance().setWorld(null);

        SessionImpl.getInstance().onInitialized();
    }
}
