/*
 * Tests the NMGJA1Unity bridge against the stub game server under Robolectric. Each test calls a
 * static nmg_ja1_ entry point with a handler number, then waits for the Unity message whose JSON
 * begins with that number, looking only at messages sent since the test started. start must run
 * first: it records that starting point, starts the server and activity, and waits for a game
 * token before signing in again. register creates and registers a code so that tests can verify it
 * or load its player.
 */
package com.zalvovan.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.TestSupport;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.stub.GameServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class NMGJA1UnityTest {
    private Context context;
    private SessionImpl session;
    /** How many Unity messages there were before this test. */
    private int mark;

    /**
     * Starts the session as the activity does, then signs in once more as this test's device (the
     * session may have started in an earlier test, on another device).
     */
    @Before
    public void start() {
        // Taking the size before anything runs means find skips replies left by earlier tests that
        // used the same handler numbers.
        mark = UnityPlayer.MESSAGES.size();
        GameServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager.getInstance().setActivity(activity);
        context = activity.getApplicationContext();

        session = SessionImpl.getInstance();
        // The session may still be starting, and signInAgain needs a non-null token to compare
        // against.
        TestSupport.await(() -> session.getGameToken() != null);
        signInAgain();
    }

    private void signInAgain() {
        // Capturing the old token lets the wait below end only when onInitialized has produced a
        // different one, that is, when the new sign-in has finished.
        String gameToken = session.getGameToken();
        session.onInitialized();
        TestSupport.await(() -> !gameToken.equals(session.getGameToken()));
    }

    /** The message Unity receives in this test for handlerNum. */
    private JSONObject reply(int handlerNum) throws Exception {
        // The await condition only yields a boolean, so find runs again to get the text it saw.
        TestSupport.await(() -> find(handlerNum) != null);
        return new JSONObject(find(handlerNum));
    }

    private String find(int handlerNum) {
        for (UnityPlayer.Message message : UnityPlayer.MESSAGES.subList(mark, UnityPlayer.MESSAGES.size())) {
            // The trailing comma keeps the prefix exact: handler 1 matches "{\"handlerNum\":1,"
            // but not "{\"handlerNum\":12,".
            if (message.message().startsWith("{\"handlerNum\":" + handlerNum + ",")) {
                return message.message();
            }
        }
        return null;
    }

    /** Registers a new code with password, and gives the code. */
    private String register(String password) throws Exception {
        String code = NMGJA1Unity.nmg_ja1_generateCode();
        // Handler 99 is kept apart from the 1 and 2 that tests pass, so reply(99) cannot return a
        // reply meant for a test's own call.
        NMGJA1Unity.nmg_ja1_registerCode(code, password, 99);
        assertEquals(0, reply(99).getJSONObject("result").getInt("code"));
        return code;
    }

    @Test
    public void registeredCodeIsNullUntilRegistered() throws Exception {
        NMGJA1Unity.nmg_ja1_requestRegisteredCode(1);
        JSONObject json = reply(1);
        assertEquals(0, json.getJSONObject("result").getInt("code"));
        assertTrue(json.isNull("code"));

        String code = register("1234");

        NMGJA1Unity.nmg_ja1_requestRegisteredCode(2);
        assertEquals(code, reply(2).getString("code"));
    }

    @Test
    public void generateCodeGivesANewCodeEachCall() {
        String code = NMGJA1Unity.nmg_ja1_generateCode();
        assertEquals(8, code.length());
        assertNotEquals(code, NMGJA1Unity.nmg_ja1_generateCode());
    }

    @Test
    public void verifyCodeGivesTheRegisteredPlayer() throws Exception {
        String code = register("1234");

        NMGJA1Unity.nmg_ja1_verifyCode(code, "1234", 1);
        JSONObject json = reply(1);
        assertEquals(0, json.getJSONObject("result").getInt("code"));
        assertEquals(session.getPlayerID(), json.getString("playerID"));
        assertTrue(json.getLong("seq") > 0);
        assertEquals(session.getRegion(), json.getString("region"));
    }

    @Test
    public void verifyCodeWithWrongPasswordFails() throws Exception {
        String code = register("1234");

        NMGJA1Unity.nmg_ja1_verifyCode(code, "4321", 1);
        JSONObject json = reply(1);
        assertEquals(65538, json.getJSONObject("result").getInt("code"));
        assertEquals(5, json.getJSONObject("result").getInt("detailCode"));
        assertFalse(json.has("playerID"));
    }

    /**
     * The player registers a code; a new device (another stored device key, no stored player)
     * signs in as a new player, verifies the code and loads the registered player.
     */
    @Test
    public void loadPlayerIDSwitchesTheNewDeviceToTheVerifiedPlayer() throws Exception {
        String playerID = session.getPlayerID();
        String code = register("1234");

        // A fresh random device key and no stored player make the next sign-in look like another
        // device, and the assertion below checks that it gets a new player.
        context.getSharedPreferences(SessionDataManager.SETTING_FILENAME, Context.MODE_PRIVATE).edit()
                .putString(SessionDataManager.KEY_DEVICE_KEY, UUID.randomUUID().toString()).commit();
        SessionDataManager.setPlayerID(context, null);
        signInAgain();
        assertNotEquals(playerID, session.getPlayerID());

        NMGJA1Unity.nmg_ja1_verifyCode(code, "1234", 1);
        // The seq from the verify reply is passed back with the registered playerID to load that
        // player.
        long seq = reply(1).getLong("seq");

        NMGJA1Unity.nmg_ja1_loadPlayerID(1, playerID, seq, 2);
        assertEquals(0, reply(2).getJSONObject("result").getInt("code"));
        assertEquals(playerID, session.getPlayerID());
        // Waiting until the server accepts the session's token for playerID confirms that sign-in
        // as the loaded player has finished before the stored player ID is checked.
        TestSupport.await(() -> GameServer.checkToken(playerID, session.getGameToken()));
        assertEquals(playerID, SessionDataManager.getPlayerID(context));
    }
}
