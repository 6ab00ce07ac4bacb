package com.zalvovan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.zalvovan.TestSupport;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.stub.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
