/* Stand-in for Google sign-in of Google Play services (not rebuilt). */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * A signed-in Google account.
 */
public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final Uri photoUrl;

    public GoogleSignInAccount(String id, String displayName, Uri photoUrl) {
        this.id = id;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The profile photo's address; null when the account has none. */
    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
