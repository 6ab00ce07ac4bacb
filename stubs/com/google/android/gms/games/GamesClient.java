// Stand-in for Google Play Games' GamesClient (com.google.android.gms.games.GamesClient): where
// the Play Games popups show.
package com.google.android.gms.games;

import android.view.View;

/**
 * Keeps the view and gravity it was given for the popups (one place for the whole device).
 */
public class GamesClient {
    public static volatile View viewForPopups;
    public static volatile int gravityForPopups;

    public void setViewForPopups(View view) {
        viewForPopups = view;
    }

    public void setGravityForPopups(int gravity) {
        gravityForPopups = gravity;
    }
}
