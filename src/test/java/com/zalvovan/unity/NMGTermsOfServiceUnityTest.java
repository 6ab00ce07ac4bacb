/*
 * Robolectric tests that drive the terms-of-service Unity bridge against the in-memory GameServer
 * and read its replies from UnityPlayer.MESSAGES. Each test starts from a freshly signed-in
 * player. It calls a bridge entry point with a handler number and waits for the JSON message
 * carrying that number. It then taps the list items and buttons of the latest AlertDialog. Message
 * counts are taken over the whole MESSAGES list, which nothing here clears, so every handler
 * number belongs to one test only. The dialog lists GameServer's terms items in the order TOS,
 * LOCATION, COPPA, BUY_LIMIT.
 */
package com.zalvovan.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.TestSupport;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.JA1SessionBinder;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.stub.GameServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NMGTermsOfServiceUnityTest {
    private Activity activity;
    private SessionImpl session;

    /**
     * Starts the session as the activity does, then signs in as a new player (this test's
     * device), so no agreements are left from other tests.
     */
    @Before
    public void start() {
        // Started first so the server listens before the session's sign-in goes out; later calls
        // return the same instance.
        GameServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager.getInstance().setActivity(activity);
        session = SessionImpl.getInstance();
        // TestSupport.await polls the condition, so the first sign-in has answered before the
        // reset.
        TestSupport.await(() -> session.getGameToken() != null);
        // The reset clears the game token until the new sign-in answers, which is why the token is
        // awaited a second time.
        JA1SessionBinder.resetSession(activity, null);
        TestSupport.await(() -> session.getGameToken() != null);
    }

    /** Waits for the count-th message to handlerNum and returns it. */
    private static JSONObject message(int handlerNum, int count) {
        // Polls because the bridge replies asynchronously; count 2, for example, waits for the
        // second message to that handler, the closing one after the opening one.
        TestSupport.await(() -> messages(handlerNum).size() >= count);
        return messages(handlerNum).get(count - 1);
    }

    private static List<JSONObject> messages(int handlerNum) {
        List<JSONObject> found = new ArrayList<>();
        try {
            for (UnityPlayer.Message sent : UnityPlayer.MESSAGES) {
                // Every message is parsed, so one that is not JSON or lacks handlerNum fails the
                // test through the AssertionError below.
                JSONObject json = new JSONObject(sent.message());
                if (json.getInt("handlerNum") == handlerNum) {
                    found.add(json);
                }
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return found;
    }

    /**
     * One full show-and-agree round: opened is the count the opening message will have, and the
     * agree click must produce message opened + 1 before this returns.
     */
    private static void agreeOnce(int handlerNum, int opened) throws Exception {
        NMGTermsOfServiceUnity.nmg_terms_of_service_show(handlerNum);
        message(handlerNum, opened);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        message(handlerNum, opened + 1);
    }

    private static AlertDialog dialog() {
        // ShadowDialog keeps the latest dialog shown; the cast expects the bridge to show an
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void showOpensAndAgreeClosesWithTheCheckedAgreements() throws Exception {
        NMGTermsOfServiceUnity.nmg_terms_of_service_show(7101);
        assertEquals(1, message(7101, 1).getInt("state"));
        // With no code or type given, all four GameServer terms items are listed.
        assertEquals(4, dialog().getListView().getCount());
        // Position 0 is TOS; COPPA stays unchecked, which the false below confirms.
        dialog().getListView().performItemClick(null, 0, 0);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        JSONObject closed = message(7101, 2);
        assertEquals(2, closed.getInt("state"));
        assertEquals(0, closed.getInt("resultCode"));
        JSONObject agreementMap = closed.getJSONObject("agreementMap");
        // The map holds every listed code, agreed or not.
        assertEquals(4, agreementMap.length());
        assertTrue(agreementMap.getBoolean("TOS"));
        assertFalse(agreementMap.getBoolean("COPPA"));
    }

    @Test
    public void showOneCodeOrLocationAndCancelClosesWithoutAgreements() throws Exception {
        // A code limits the dialog to that single item, as /terms filters by termsCode.
        NMGTermsOfServiceUnity.nmg_terms_of_service_show("COPPA", 7102);
        message(7102, 1);
        assertEquals(1, dialog().getListView().getCount());
        // Cancel still sends the closing state 2 message, only without agreements.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        JSONObject closed = message(7102, 2);
        assertEquals(2, closed.getInt("state"));
        assertEquals(1, closed.getInt("resultCode"));
        assertFalse(closed.has("agreementMap"));

        // A type argument filters by type instead; type 4 lists only BUY_LIMIT.
        NMGTermsOfServiceUnity.nmg_terms_of_service_show(4, 7103);
        // Comparing the whole text proves that the message carries no other keys.
        assertEquals("{\"handlerNum\":7103,\"state\":1}", message(7103, 1).toString());
        // Agreeing with nothing checked closes with only handlerNum and state, with no resultCode
        // or agreementMap.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("{\"handlerNum\":7103,\"state\":2}", message(7103, 2).toString());
    }

    @Test
    public void showFailsWhenTheServerRejectsTheToken() throws Exception {
        // After a transfer-code load the token is gone until the new sign-in answers.
        JA1SessionBinder.resetSession(activity, session.getPlayerID());
        // With the token cleared, /terms matches no caller and replies "invalid gameToken"; that
        // text reaches the handler with state 3.
        NMGTermsOfServiceUnity.nmg_terms_of_service_show(7104);
        JSONObject failed = message(7104, 1);
        assertEquals(3, failed.getInt("state"));
        assertEquals(65538, failed.getInt("resultCode"));
        assertEquals("invalid gameToken", failed.getString("resultMessage"));
        // Lets the new sign-in finish so it does not run into the next test's setup.
        TestSupport.await(() -> session.getGameToken() != null);
    }

    @Test
    public void statusesFollowTheAgreements() throws Exception {
        // The player is new, so nothing is agreed yet and both statuses start at 0.
        NMGTermsOfServiceUnity.nmg_terms_of_service_getBuyLimitLevel(7105);
        assertEquals(0, message(7105, 1).getInt("buyLimitLevel"));
        assertEquals(0, NMGTermsOfServiceUnity.nmg_terms_of_service_getCoppaStatus());

        NMGTermsOfServiceUnity.nmg_terms_of_service_show(7110);
        message(7110, 1);
        // Positions 2 and 3 are COPPA and BUY_LIMIT in GameServer's TERMS order.
        dialog().getListView().performItemClick(null, 2, 2);
        dialog().getListView().performItemClick(null, 3, 3);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The status changes only after the agreement is stored, so it is polled rather than read
        // once.
        TestSupport.await(() -> NMGTermsOfServiceUnity.nmg_terms_of_service_getCoppaStatus() == 1);
        NMGTermsOfServiceUnity.nmg_terms_of_service_getBuyLimitLevel(7105);
        // Level 1 because BUY_LIMIT is now agreed; this is the second message to 7105, since that
        // handler was used above.
        assertEquals(1, message(7105, 2).getInt("buyLimitLevel"));

        NMGTermsOfServiceUnity.nmg_terms_of_service_getSingleTermsStatus("COPPA", 7106);
        JSONObject status = message(7106, 1);
        assertEquals(0, status.getInt("resultCode"));
        assertEquals(1, status.getInt("status"));
        // NONE matches no terms item and gets the same resultCode as the rejected token.
        NMGTermsOfServiceUnity.nmg_terms_of_service_getSingleTermsStatus("NONE", 7106);
        assertEquals(65538, message(7106, 2).getInt("resultCode"));
    }

    @Test
    public void listenerGetsEachAgreementChangeUntilRemoved() throws Exception {
        // Handler number 0 registers nothing, so there is nothing to remove.
        NMGTermsOfServiceUnity.nmg_terms_of_service_setTermsOfServiceListener(0);
        assertFalse(NMGTermsOfServiceUnity.nmg_terms_of_service_removeTermsOfServiceListener());

        NMGTermsOfServiceUnity.nmg_terms_of_service_setTermsOfServiceListener(7107);
        NMGTermsOfServiceUnity.nmg_terms_of_service_show("TOS", 7108);
        message(7108, 1);
        dialog().getListView().performItemClick(null, 0, 0);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The listener hears the agreement made through show.
        JSONObject changed = message(7107, 1);
        // Removed before the checks, so a failure below leaves no listener behind for later tests.
        assertTrue(NMGTermsOfServiceUnity.nmg_terms_of_service_removeTermsOfServiceListener());

        assertEquals(1, changed.getInt("responseType"));
        JSONObject dictionary = changed.getJSONObject("responseDictionary");
        assertEquals(0, dictionary.getJSONObject("result").getInt("code"));
        assertTrue(dictionary.getJSONObject("agreementMap").getBoolean("TOS"));
    }

    @Test
    public void executeSendsAgreementsWithThePushSettingsOnce() throws Exception {
        // Input with no agreementMap, or with a number instead of true or false as a value, is
        // refused with -1.
        assertEquals(-1, NMGTermsOfServiceUnity.nmg_terms_of_service_execute(1, "{}"));
        assertEquals(-1, NMGTermsOfServiceUnity.nmg_terms_of_service_execute(1, "{\"agreementMap\":{\"TOS\":1}}"));
        // A first argument of 2 gives -999 here.
        assertEquals(-999, NMGTermsOfServiceUnity.nmg_terms_of_service_execute(2, "{\"agreementMap\":{}}"));

        // With these arguments, the server ends up with noticeAllow true, nightNoticeAllow false
        // and no gameAllow, as checked below.
        NMGTermsOfServiceUnity.nmg_tos_set_initial_push_allow(1, 2, 0);
        // getPushAllow hands back the player's own map, so it shows what later POSTs store and can
        // be cleared to watch for more.
        Map<String, Boolean> pushAllow = GameServer.start().getPushAllow(session.getPlayerID());
        NMGTermsOfServiceUnity.nmg_terms_of_service_setTermsOfServiceListener(7111);
        // Returns 1 for the accepted call; the result itself arrives on the listener.
        assertEquals(1, NMGTermsOfServiceUnity.nmg_terms_of_service_execute(1,
                "{\"agreementMap\":{\"TOS\":true,\"COPPA\":true}}"));
        JSONObject changed = message(7111, 1);
        assertTrue(NMGTermsOfServiceUnity.nmg_terms_of_service_removeTermsOfServiceListener());
        assertEquals(1, changed.getInt("responseType"));
        assertEquals(0, changed.getJSONObject("responseDictionary").getJSONObject("result").getInt("code"));
        NMGTermsOfServiceUnity.nmg_terms_of_service_getSingleTermsStatus("COPPA", 7112);
        assertEquals(1, message(7112, 1).getInt("status"));
        // TreeMap sorts the keys, so the printed order is fixed.
        assertEquals("{nightNoticeAllow=false, noticeAllow=true}", new TreeMap<>(pushAllow).toString());

        // Cleared so that any push setting sent with the next agreement would show up.
        pushAllow.clear();
        agreeOnce(7109, 1);
        // Still empty: the push settings went only with the first agreement.
        assertTrue(pushAllow.isEmpty());
    }
}
