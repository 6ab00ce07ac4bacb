/*
 * Robolectric tests for the Twitter Unity bridge. GameServer links a Twitter account to the
 * signed-in player, and the session signs in again to pick up the channel values. The tests read
 * the bridge's replies from UnityPlayer.MESSAGES or from the JSON text it returns. Each test
 * records the message count first and searches only newer messages, so replies from setup or
 * earlier tests are ignored.
 */
package com.zalvovan.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.TestSupport;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.stub.GameServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Objects;

@RunWith(RobolectricTestRunner.class)
public class NMGTwitterUnityTest {
    private GameServer server;
    private SessionImpl session;

    /**
     * Starts the session as the activity does, then signs in once more so that this test's device
     * has a player of its own (the session may have started in an earlier test).
     */
    @Before
    public void start() {
        server = GameServer.start();
        ActivityManager.getInstance().setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        session = SessionImpl.getInstance();
        TestSupport.await(() -> session.getGameToken() != null);
        signInAgain();
    }

    private void signInAgain() {
        String gameToken = session.getGameToken();
        // onInitialized starts another sign-in on the existing session.
        session.onInitialized();
        // GameServer's signin issues a new UUID token on every call, so a changed token shows that
        // the repeated sign-in has answered.
        TestSupport.await(() -> !Objects.equals(gameToken, session.getGameToken()));
    }

    private void linkTwitter() {
        // The auth token includes the player ID, so the getValues test can tell the value came
        // from this player.
        server.linkTwitter(session.getPlayerID(), "7001", "kof_fan", "KOF Fan",
                "http://127.0.0.1/kof_fan.png", "token-" + session.getPlayerID(), "secret");
        // The twitter channel values come only with a sign-in, so the session signs in again after
        // linking; /profile reads the link at once.
        signInAgain();
    }

    /** The first message since index from whose handlerNum is handlerNum; null if none. */
    private static JSONObject sent(int from, int handlerNum) {
        List<UnityPlayer.Message> messages = UnityPlayer.MESSAGES;
        try {
            for (int i = from; i < messages.size(); i++) {
                JSONObject json = new JSONObject(messages.get(i).message());
                // optInt gives 0 when handlerNum is absent, so a search for 0 also catches
                // messages that carry no handler number.
                if (json.optInt("handlerNum") == handlerNum) {
                    return json;
                }
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return null;
    }

    @Test
    public void requestMyProfileSendsTheLinkedProfile() throws Exception {
        linkTwitter();

        // Messages before this index belong to setup or earlier tests.
        int from = UnityPlayer.MESSAGES.size();
        NMGTwitterUnity.nmg_twitter_requestMyProfile(5);
        TestSupport.await(() -> sent(from, 5) != null);
        JSONObject json = sent(from, 5);

        assertEquals(0, json.getJSONObject("result").getInt("code"));
        JSONObject profile = json.getJSONObject("twitterProfile");
        assertEquals(session.getPlayerID(), profile.getString("playerId"));
        assertEquals("7001", profile.getString("twitterId"));
        assertEquals("KOF Fan", profile.getString("nickname"));
        assertEquals("http://127.0.0.1/kof_fan.png", profile.getString("profileImageURL"));
        // The formatted name is the linked screen name with @ put in front.
        assertEquals("@kof_fan", profile.getString("formattedScreenName"));
    }

    @Test
    public void unlinkedPlayerGetsNullProfileAndHandlerZeroGetsNothing() throws Exception {
        int from = UnityPlayer.MESSAGES.size();
        // Handler number 0 asks for no reply; the check at the end confirms that none came.
        NMGTwitterUnity.nmg_twitter_requestMyProfile(0);
        NMGTwitterUnity.nmg_twitter_requestMyProfile(6);
        TestSupport.await(() -> sent(from, 6) != null);
        JSONObject json = sent(from, 6);

        assertEquals(0, json.getJSONObject("result").getInt("code"));
        // With no account linked, the key is present with a JSON null rather than left out.
        assertTrue(json.has("twitterProfile") && json.isNull("twitterProfile"));

        // The handlerNum 0 request has had time to come back too.
        Thread.sleep(200);
        // The sleep gives the server time to reply, and idling the main looper runs whatever was
        // posted, so a reply for 0 would be in the list by now.
        ShadowLooper.idleMainLooper();
        assertNull(sent(from, 0));
    }

    @Test
    public void getValuesGivesTheRequestedLinkedValues() throws Exception {
        linkTwitter();

        JSONObject values = new JSONObject(
                NMGTwitterUnity.nmg_twitter_getValues("[\"authToken\", \"userId\", \"unknown\"]"));
        // Keys with no linked value, such as unknown, are left out.
        assertEquals(2, values.length());
        assertEquals("token-" + session.getPlayerID(), values.getString("authToken"));
        assertEquals("7001", values.getString("userId"));

        // An argument that is not a JSON array gives an empty object.
        assertEquals("{}", NMGTwitterUnity.nmg_twitter_getValues("authToken"));
        // After the channel is reset, even known keys give nothing.
        ChannelManager.getInstance().resetChannel();
        assertEquals("{}", NMGTwitterUnity.nmg_twitter_getValues("[\"authToken\"]"));
    }
}
