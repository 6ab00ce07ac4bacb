// Stand-in for Google Sign-In's account (com.google.android.gms.auth.api.signin), only the type.
package com.google.android.gms.auth.api.signin;

/**
 * A signed-in Google account.
 */
public class GoogleSignInAccount {
}
