/* Stand-in for the Facebook SDK, login and share dialog (not rebuilt). */
package com.facebook;

/**
 * The access token of a logged-in user (see LoginManager).
 */
public final class AccessToken {
    private final String userId;

    /**
     * The SDK's AccessToken takes the token string, app id and more; this one holds only a user
     * id.
     */
    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
