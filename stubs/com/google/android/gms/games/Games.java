// Stand-in for Google Play Games (com.google.android.gms.games.Games): only getGamesClient.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Hands out the Play Games client for a signed-in account.
 */
public class Games {
    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient();
    }
}
