/* Stand-in for Google sign-in of Google Play services (not rebuilt). */
package com.google.android.gms.common.api;

/**
 * A failed API call with its status code (e.g. 12501 sign-in cancelled).
 */
public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode) {
        super(String.valueOf(statusCode));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
