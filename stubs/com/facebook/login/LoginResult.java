/* Stand-in for the Facebook SDK, login and share dialog (not rebuilt). */
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * The result of a successful login.
 */
public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
