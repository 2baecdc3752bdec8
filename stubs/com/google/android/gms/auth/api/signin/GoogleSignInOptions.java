/* Stand-in for Google sign-in of Google Play services (not rebuilt). */
package com.google.android.gms.auth.api.signin;

/**
 * The sign-in options. The stand-in asks for nothing, so the options carry no settings.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {
        /**
         * The given options are ignored; the SDK's builder starts from them.
         */
        public Builder(GoogleSignInOptions options) {
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
