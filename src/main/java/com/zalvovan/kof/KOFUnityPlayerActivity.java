/*
 * Unity player activity that initializes NmssSa before the parent onCreate runs, hides the system
 * bars in sticky immersive mode, and binds Play Games popups to a view in the decor view once a
 * signed-in account exists. The two flags mCheckedDisconnect and mInitPopup are shared across
 * threads under the activity's own lock. onActivityResult sets the disconnect flag, and
 * checkDisconnectGPGS reads and clears it. disconnectGPGS clears both flags so that a later
 * setPopupGPGS call binds the popups again.
 */
package com.zalvovan.kof;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.zalvovan.kof.resources.R;
import com.zalvovan.uiview.Notice;
import com.zalvovan.unity.NMGUnityPlayerActivity;

import nmss.app.NmssSa;

public class KOFUnityPlayerActivity extends NMGUnityPlayerActivity {
    private View mGpgsView;

    /**
     * Set when a result code of 10001 arrives, then returned and cleared by checkDisconnectGPGS.
     */
    private boolean mCheckedDisconnect;
    /**
     * True once popups are bound for a signed-in account, which makes further bind attempts return
     * early until disconnectGPGS resets it.
     */
    private boolean mInitPopup;

    private boolean mIsAndroidVM = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // NMSS Init
        NmssSa.getInstObj().init(this, NmssDetectCallBack);
        super.onCreate(savedInstanceState);

        // Start Immersive Mode
        View decorView = getWindow().getDecorView();

        // Flags are OR-ed onto the current visibility so existing flags stay set, and each flag is
        // added only on the API level that defines it.
        int uiOptions = decorView.getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        decorView.setSystemUiVisibility(uiOptions);
        // If no account is signed in yet, the popups stay unbound, and setPopupGPGS can retry
        // later.
        internalSetPopupGPGS();
    }

    protected void onPause() {
        NmssSa.getInstObj().onPause();
        super.onPause();
    }

    protected void onResume() {
        NmssSa.getInstObj().onResume();
        Notice.getInstance().close();
        super.onResume();

        Log.d("Unity", "onResume");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts here, and the flag stays true until checkDisconnectGPGS reads
        // it.
        if(resultCode == 10001) {
            // disconnect GPGS
            synchronized (KOFUnityPlayerActivity.this) {
                mCheckedDisconnect = true;
            }
        }
    }
    /**
     * Read-and-clear: the first call after the result returns true, and later calls return false
     * until another result arrives.
     */
    public synchronized boolean checkDisconnectGPGS() {
        final boolean result = mCheckedDisconnect;
        mCheckedDisconnect = false;
        return result;
    }

    public synchronized void disconnectGPGS() {
        mCheckedDisconnect = false;
        // Reset mInitPopup for disconnection.
        mInitPopup = false;
    }

    /**
     * This early check only avoids posting a Runnable; internalSetPopupGPGS checks again under the
     * lock because the state can change before the Runnable runs.
     */
    public void setPopupGPGS() {
        synchronized (KOFUnityPlayerActivity.this) {
            if(mInitPopup) return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                internalSetPopupGPGS();
            }
        });

    }

    private synchronized void internalSetPopupGPGS() {
        if(mInitPopup) return;

        // Attach the Play Games popup view once a signed-in account exists.
        if(mGpgsView == null) {
            ViewGroup rootView = (ViewGroup)this.getWindow().getDecorView();
            // Inflating with a root attaches the layout to the decor view and returns that root,
            // so mGpgsView refers to the decor view, and the null check limits this to one
            // inflation.
            mGpgsView = View.inflate(this, R.layout.gpgs_popup, rootView);
        }

        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(this);
        if(signInAccount != null) {
            GamesClient gamesClient = Games.getGamesClient(this, signInAccount);
            gamesClient.setViewForPopups(mGpgsView);
            gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            mInitPopup = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            float NmssX = ev.getX();
            float NmssY = ev.getY();
            NmssSa.getInstObj().GetPoint(NmssX, NmssY);
        }
        // Every touch is reported as handled, but only ACTION_DOWN coordinates reach NmssSa.
        return true;
    }

    NmssSa.DetectCallBack NmssDetectCallBack = new NmssSa.DetectCallBack() {
        public void onDetectNotify(int eventCode, String strEventCode)
        {
            Log.d("NMSS", "NmssDetectCallBack : " + eventCode);
            // Only event code 4 sets the flag; every other code is just logged.
            if(eventCode == 4)
                mIsAndroidVM = true;
        }
    };
}
