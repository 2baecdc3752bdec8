/* Stand-in for Google sign-in of Google Play services (not rebuilt). */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * A sign-in completes with the account that a test or the start set by setSignInAccount, and fails
 * as cancelled (12501) when none is set.
 */
public final class GoogleSignIn {
    /** Google's status code of a sign-in the user cancelled. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount signInAccount;

    private GoogleSignIn() {
    }

    /** Not in the SDK: the account later sign-ins complete with; null means none. */
    public static void setSignInAccount(GoogleSignInAccount account) {
        signInAccount = account;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * The intent is ignored here; the SDK reads the signed-in account or the failure from it.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (signInAccount == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        }
        return new Task<>(signInAccount, null);
    }
}
