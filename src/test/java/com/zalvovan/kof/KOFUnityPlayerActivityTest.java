/*
 * Launches KOFUnityPlayerActivity under Robolectric and checks what its lifecycle hands to NmssSa,
 * how it sets up Google Play Games popups, that its session signs in to the local GameServer, and
 * which touches it forwards. An application lifecycle callback reports from inside onCreate
 * whether NmssSa already holds the activity, which is how the start order is observed.
 * GoogleSignIn's last account is set before each launch because the test expects popup attachment
 * to depend on it.
 */
package com.zalvovan.kof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.GamesClient;
import com.zalvovan.TestSupport;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.kof.resources.R;
import com.zalvovan.stub.GameServer;

import nmss.app.NmssSa;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class KOFUnityPlayerActivityTest {
    /**
     * Runs before every test, so the session that the launched activity opens has a server to sign
     * in to.
     */
    @Before
    public void startServer() {
        GameServer.start();
    }

    /**
     * setup() drives create, start, post-create, resume and visible, so the returned activity
     * already has a window and decor view.
     */
    private static KOFUnityPlayerActivity launch() {
        return Robolectric.buildActivity(KOFUnityPlayerActivity.class).setup().get();
    }

    @Test
    public void launchStartsNmssFirstThenSessionAndPopups() {
        GoogleSignIn.setLastSignedInAccount(new GoogleSignInAccount());
        // A one-element array lets the anonymous callback hand its result back to the test method.
        boolean[] nmssBeforeParent = new boolean[1];
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    // Activity.onCreate tells this, so it runs inside the parent's onCreate.
                    public void onActivityCreated(Activity activity, Bundle state) {
                        // Compares by identity: true only when NmssSa was given this very activity
                        // before the parent onCreate reached the lifecycle callbacks.
                        nmssBeforeParent[0] = NmssSa.getInstObj().activity == activity;
                    }
                    public void onActivityStarted(Activity activity) {}
                    public void onActivityResumed(Activity activity) {}
                    public void onActivityPaused(Activity activity) {}
                    public void onActivityStopped(Activity activity) {}
                    public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
                    public void onActivityDestroyed(Activity activity) {}
                });

        KOFUnityPlayerActivity activity = launch();

        assertTrue(nmssBeforeParent[0]);
        assertSame(activity.NmssDetectCallBack, NmssSa.getInstObj().detectCallBack);
        View decor = activity.getWindow().getDecorView();
        // The three flags for sticky immersive full screen; the mask below checks just these bits,
        // so any other visibility flags the activity sets do not matter.
        int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(immersive, decor.getSystemUiVisibility() & immersive);
        assertNotNull(decor.findViewById(R.id.gpgs_popup));
        // Popups must be shown over the decor view and placed at the top centre.
        assertSame(decor, GamesClient.viewForPopups);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, GamesClient.gravityForPopups);
        assertSame(activity, ActivityManager.getInstance().getActivity());
        SessionImpl session = SessionImpl.getInstance();
        // The game token arrives in the background, so the test waits for it before asking the
        // server whether player ID and token match.
        TestSupport.await(() -> session.getGameToken() != null);
        assertTrue(GameServer.checkToken(session.getPlayerID(), session.getGameToken()));
        // Talk's new-version log comes at the first start, before sign-in gives platformLogUrl.
        TestSupport.await(() -> GameServer.start().platformLogs.stream().anyMatch(
                log -> "201".equals(log.get("type")) && "1".equals(log.get("code"))));
    }

    @Test
    public void pauseAndResumeTellNmss() {
        ActivityController<KOFUnityPlayerActivity> controller =
                Robolectric.buildActivity(KOFUnityPlayerActivity.class).setup();
        // The controller calls onPause, and onResume below; each must update NmssSa's paused flag.
        controller.pause();
        assertTrue(NmssSa.getInstObj().paused);

        controller.resume();
        assertFalse(NmssSa.getInstObj().paused);
    }

    @Test
    public void popupAttachesOnceAndReconnectRequiredIsReadOnce() {
        GoogleSignIn.setLastSignedInAccount(null);
        KOFUnityPlayerActivity activity = launch();
        View decor = activity.getWindow().getDecorView();
        // With no signed-in account the launch leaves the popup view unattached.
        assertNotSame(decor, GamesClient.viewForPopups);

        GoogleSignIn.setLastSignedInAccount(new GoogleSignInAccount());
        activity.setPopupGPGS();
        assertSame(decor, GamesClient.viewForPopups);
        // Clearing the field and calling again shows that a second setPopupGPGS call does not
        // attach the view again.
        GamesClient.viewForPopups = null;
        activity.setPopupGPGS();
        assertNull(GamesClient.viewForPopups);

        // Request 9001 with result 10001 sets a flag that checkDisconnectGPGS reports as true once
        // and then clears.
        shadowOf(activity).callOnActivityResult(9001, 10001, null);
        assertTrue(activity.checkDisconnectGPGS());
        assertFalse(activity.checkDisconnectGPGS());

        shadowOf(activity).callOnActivityResult(9001, 10001, null);
        // After the same result, disconnectGPGS clears the flag and lets the next setPopupGPGS
        // attach the view again.
        activity.disconnectGPGS();
        assertFalse(activity.checkDisconnectGPGS());
        activity.setPopupGPGS();
        assertSame(decor, GamesClient.viewForPopups);
    }

    @Test
    public void onlyTouchDownGoesToNmss() {
        KOFUnityPlayerActivity activity = launch();
        // The DOWN at 12, 34 is consumed; the MOVE at 56, 78 must leave those coordinates in
        // NmssSa unchanged.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12f, 34f, 0);
        assertTrue(activity.onTouchEvent(down));
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 56f, 78f, 0));
        assertEquals(12f, NmssSa.getInstObj().pointX, 0f);
        assertEquals(34f, NmssSa.getInstObj().pointY, 0f);
    }
}
