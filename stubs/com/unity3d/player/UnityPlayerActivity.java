// Stand-in for the Unity engine's player activity (Unity's classes.jar, in no registry).
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * The activity that hosts the game. It shows a plain view where the engine would draw the game.
 * onPause and onResume stay Activity's protected ones, so subclasses may keep them protected.
 */
public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
