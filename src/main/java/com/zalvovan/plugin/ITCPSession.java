package com.zalvovan.plugin;

import android.content.Intent;

import com.zalvovan.core.nano.BasePacket;

/**
 * A plugin of the session (listed in res/xml/nmplugin.xml). The session calls it as it is created,
 * initialised and signed in, the TCP session as it signs in, receives a packet of the plugin's
 * service code or is disconnected. Nothing calls onUpdatedSession or the activity's events
 * (onConfigurationChanged to onDestroy): the activity does not pass them on.
 */
public interface ITCPSession {
    void onCreatedSession();

    void onInitializedSession();

    void onSignedSession();

    void onUpdatedSession(int state);

    void onSessionSignInCompleted();

    void onDisconnected();

    void onReceived(BasePacket basePacket);

    String getServiceCode();

    void onConfigurationChanged(android.content.res.Configuration newConfig);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
