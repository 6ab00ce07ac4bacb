package com.zalvovan.kof;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.GamesClient;
import com.unity3d.player.UnityPlayer;
import com.zalvovan.Talk;
import com.zalvovan.TalkSession;
import com.zalvovan.TestSupport;
import com.zalvovan.WorldTalk;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.TCPSessionManager;
import com.zalvovan.stub.GameServer;
import com.zalvovan.stub.TalkServer;
import com.zalvovan.unity.NMGJA1Unity;
import com.zalvovan.unity.NMGTermsOfServiceUnity;
import com.zalvovan.unity.NMGTwitterUnity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unity's part, run by {@code mvn -B -q test -Prun}: starts the stand-in servers, launches the
 * game's activity under Robolectric, waits for sign-in, calls a few entry points and prints what
 * comes back (the Unity stand-in prints each UnitySendMessage itself). Not a test: it asserts
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class KOFExample {
    @Test
    public void run() {
        GameServer server = GameServer.start();
        TalkServer.start();
        GoogleSignIn.setLastSignedInAccount(new GoogleSignInAccount());

        KOFUnityPlayerActivity activity =
                Robolectric.buildActivity(KOFUnityPlayerActivity.class).setup().get();
        SessionImpl session = SessionImpl.getInstance();
        TestSupport.await(() -> session.getGameToken() != null);
        System.out.println("signed in: playerID " + session.getPlayerID() + ", region "
                + session.getRegion());
        TestSupport.await(() -> TCPSessionManager.getInstance().getSessionState() == 3);
        System.out.println("talk session signed in: sid "
                + TCPSessionManager.getInstance().getSessionInfoFromServer().sid);
        System.out.println("Play Games popups shown on: " + GamesClient.viewForPopups);

        // The player left Play Games from its own screen: it answers RESULT_RECONNECT_REQUIRED.
        shadowOf(activity).callOnActivityResult(9001, 10001, null);
        System.out.println("checkDisconnectGPGS: " + activity.checkDisconnectGPGS());
        System.out.println("checkDisconnectGPGS again: " + activity.checkDisconnectGPGS());

        // A Twitter account linked in the game server stand-in; the next sign-in brings its values.
        server.linkTwitter(session.getPlayerID(), "7001", "kof_fan", "KOF Fan",
                "http://127.0.0.1/kof_fan.png", "token-" + session.getPlayerID(), "secret");
        String gameToken = session.getGameToken();
        session.onInitialized();
        TestSupport.await(() -> !gameToken.equals(session.getGameToken()));
        int sent = UnityPlayer.MESSAGES.size();
        NMGTwitterUnity.nmg_twitter_requestMyProfile(1);
        TestSupport.await(() -> UnityPlayer.MESSAGES.size() > sent);
        System.out.println("nmg_twitter_getValues: "
                + NMGTwitterUnity.nmg_twitter_getValues("[\"authToken\", \"userId\"]"));

        // A transfer code: made here, registered with a password, then verified.
        String code = NMGJA1Unity.nmg_ja1_generateCode();
        System.out.println("nmg_ja1_generateCode: " + code);
        int beforeRegister = UnityPlayer.MESSAGES.size();
        NMGJA1Unity.nmg_ja1_registerCode(code, "1234", 2);
        TestSupport.await(() -> UnityPlayer.MESSAGES.size() > beforeRegister);
        int beforeVerify = UnityPlayer.MESSAGES.size();
        NMGJA1Unity.nmg_ja1_verifyCode(code, "1234", 3);
        TestSupport.await(() -> UnityPlayer.MESSAGES.size() > beforeVerify);

        // The terms of service in their dialog (OPENED); the player agrees as shown (CLOSED).
        int beforeTerms = UnityPlayer.MESSAGES.size();
        NMGTermsOfServiceUnity.nmg_terms_of_service_show(4);
        TestSupport.await(() -> UnityPlayer.MESSAGES.size() > beforeTerms);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> UnityPlayer.MESSAGES.size() > beforeTerms + 1);
        System.out.println("nmg_terms_of_service_getCoppaStatus: "
                + NMGTermsOfServiceUnity.nmg_terms_of_service_getCoppaStatus());
        // The same agreement sent as a command: the listener reports it, the status shows it.
        NMGTermsOfServiceUnity.nmg_terms_of_service_setTermsOfServiceListener(5);
        int beforeExecute = UnityPlayer.MESSAGES.size();
        System.out.println("nmg_terms_of_service_execute: " + NMGTermsOfServiceUnity.nmg_terms_of_service_execute(
                1, "{\"agreementMap\":{\"TOS\":true,\"LOCATION\":false}}"));
        TestSupport.await(() -> UnityPlayer.MESSAGES.size() > beforeExecute);
        NMGTermsOfServiceUnity.nmg_terms_of_service_getSingleTermsStatus("TOS", 6);
        TestSupport.await(() -> UnityPlayer.MESSAGES.size() > beforeExecute + 1);

        // Talk: connect, then one world message; the listeners print what comes back.
        TestSupport.await(() -> TCPSessionManager.getInstance().getSessionState() == 3);
        TalkSession.setTalkSessionListener((event, params) -> System.out.println("TalkSession event " + event + ": " + params));
        System.out.println("TalkSession CONNECT: " + TalkSession.execute(TalkSession.Action.CONNECT, null));
        TestSupport.await(() -> TalkSession.execute(TalkSession.Action.GET_STATE, null) == 3);
        List<Integer> worldEvents = new ArrayList<>();
        WorldTalk.setWorldTalkListener((event, params) -> {
            System.out.println("WorldTalk event " + event + ": " + params);
            worldEvents.add(event);
        });
        Talk.TalkMessage message = new Talk.TalkMessage();
        message.setPayload("hello from KOF");
        System.out.println("WorldTalk SEND_MESSAGE: " + WorldTalk.execute(WorldTalk.Action.SEND_MESSAGE,
                Collections.singletonMap("talkMessage", message)));
        TestSupport.await(() -> !worldEvents.isEmpty());
    }
}
