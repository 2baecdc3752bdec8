/* Stand-in for Google sign-in of Google Play services (not rebuilt). */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Hands out the intent of the sign-in screen. No such screen is installed; whoever runs the app
 * answers the started intent with a result, and GoogleSignIn.getSignedInAccountFromIntent reads the
 * account from the stand-in.
 */
public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }
}
