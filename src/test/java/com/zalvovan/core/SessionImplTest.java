package com.zalvovan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.zalvovan.TestSupport;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.stub.GameServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SessionImplTest {
    private Context context;
    private SessionImpl session;

    /**
     * Starts the session as the activity does; it may have started in an earlier test, on another
     * device, so it then signs in once more as this test's device.
     */
    @Before
    public void start() {
        GameServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager.getInstance().setActivity(activity);
        context = activity.getApplicationContext();

        session = SessionImpl.getInstance();
        TestSupport.await(() -> session.getGameToken() != null);
        signInAgain();
    }

    private void signInAgain() {
        session.setGameToken(null);
        session.onInitialized();
        TestSupport.await(() -> session.getGameToken() != null);
    }

    @Test
    public void signInFillsSessionAndSameDeviceKeepsPlayer() {
        String playerID = session.getPlayerID();
        String gameToken = session.getGameToken();
        assertTrue(GameServer.checkToken(playerID, gameToken));
        assertEquals("127.0.0.1:18090", session.getUrl("tcpSessionUrl"));
        assertEquals(playerID, SessionDataManager.getPlayerID(context));

        // A second start on this device, with nothing stored but the device key.
        SessionDataManager.setPlayerID(context, null);
        signInAgain();

        assertEquals(playerID, session.getPlayerID());
        assertNotEquals(gameToken, session.getGameToken());
    }

    @Test
    public void resetSessionSignsInAsTheGivenPlayer() throws Exception {
        String otherPlayerID;
        try (InputStream in = new URL("http://127.0.0.1:18080/signin?gameCode=KOF&deviceKey="
                + UUID.randomUUID()).openStream()) {
            otherPlayerID = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("playerId");
        }
        assertNotEquals(otherPlayerID, session.getPlayerID());

        JA1SessionBinder.resetSession(context, otherPlayerID);
        assertEquals(otherPlayerID, session.getPlayerID());
        assertNull(session.getGameToken());
        assertNull(session.getRegion());

        TestSupport.await(() -> session.getGameToken() != null);
        assertEquals(otherPlayerID, session.getPlayerID());
        assertEquals(otherPlayerID, SessionDataManager.getPlayerID(context));
        assertTrue(GameServer.checkToken(otherPlayerID, session.getGameToken()));
    }
}
