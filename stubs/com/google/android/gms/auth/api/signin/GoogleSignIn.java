// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignIn). No sign-in
// service runs: tests and the example sign an account in with setLastSignedInAccount.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

/**
 * Holds the account last signed in on this device, or null.
 */
public class GoogleSignIn {
    private static volatile GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    /** Signs the account in, or signs out with null. */
    public static void setLastSignedInAccount(GoogleSignInAccount account) {
        lastSignedInAccount = account;
    }
}
