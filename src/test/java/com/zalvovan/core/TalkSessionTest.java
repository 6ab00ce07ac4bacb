/*
 * A single Robolectric test that drives TalkSession.execute against stub servers. CONNECT answers
 * -2 while the TCP session sits at state 2 without a sign-in answer. After a fresh sign-in,
 * CONNECT, MODIFY_USER and DISCONNECT each answer 1, and each outcome then arrives as a listener
 * event. Events are checked only by presence or by their latest parameters.
 */
package com.zalvovan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalvovan.Result;
import com.zalvovan.Talk;
import com.zalvovan.TalkSession;
import com.zalvovan.TalkSession.Action;
import com.zalvovan.TalkSession.TalkSessionListener;
import com.zalvovan.TestSupport;
import com.zalvovan.stub.GameServer;
import com.zalvovan.stub.TalkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In package core to hold the TCP session short of its sign-in (connect is package-private).
 */
@RunWith(RobolectricTestRunner.class)
public class TalkSessionTest {
    /**
     * Keeps only the latest params of each event code, because a repeated event overwrites the
     * earlier entry.
     */
    private final Map<Integer, Map<String, Object>> events = new ConcurrentHashMap<>();

    @Test
    public void connectNeedsTcpSignInThenModifiesUserAndDisconnects() throws Exception {
        GameServer.start();
        TalkServer.start();
        ActivityManager.getInstance().setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        SessionImpl session = SessionImpl.getInstance();
        TestSupport.await(() -> session.getGameToken() != null);
        TalkSession.setTalkSessionListener((event, params) -> events.put(event, params));

        // A server that never answers the TCP sign-in.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            TCPSessionManager.getInstance().connect("127.0.0.1:" + server.getLocalPort());
            // This server accepts the connection but never answers the sign-in, so the wait ends
            // at state 2.
            TestSupport.await(() -> TCPSessionManager.getInstance().getSessionState() == 2);
            // CONNECT is refused with -2 while the session is held short of its sign-in.
            assertEquals(-2, TalkSession.execute(Action.CONNECT, null));
        }

        // A fresh sign-in reconnects the session; GET_STATE is then polled until it answers 2.
        session.setGameToken(null);
        session.onInitialized();
        TestSupport.await(() -> TalkSession.execute(Action.GET_STATE, null) == 2);

        // A return of 1 only means the request was accepted; the outcome arrives later as the
        // CONNECTED event.
        assertEquals(1, TalkSession.execute(Action.CONNECT, Collections.singletonMap("extraData", "lv 1")));
        TestSupport.await(() -> events.containsKey(TalkSessionListener.CONNECTED));
        assertTrue(((Result) events.get(TalkSessionListener.CONNECTED).get("result")).isSuccess());
        assertEquals(3, TalkSession.execute(Action.GET_STATE, null));

        assertEquals(1, TalkSession.execute(Action.MODIFY_USER, Collections.singletonMap("extraData", "lv 2")));
        TestSupport.await(() -> events.containsKey(TalkSessionListener.MODIFIED_USER));
        // The extraData passed to MODIFY_USER comes back in the talkUser of the MODIFIED_USER
        // event.
        assertEquals("lv 2", ((Talk.TalkUser) events.get(TalkSessionListener.MODIFIED_USER).get("talkUser")).getExtraData());

        assertEquals(1, TalkSession.execute(Action.DISCONNECT, null));
        TestSupport.await(() -> events.containsKey(TalkSessionListener.DISCONNECTED));
        assertTrue(((Result) events.get(TalkSessionListener.DISCONNECTED).get("result")).isSuccess());
        // STATE_CHANGED holds only its latest params, so this waits until the last state reported
        // is 2 after the disconnect.
        TestSupport.await(() -> Integer.valueOf(2).equals(events.get(TalkSessionListener.STATE_CHANGED).get("state")));
    }
}
