/* Stand-in for the Facebook SDK, login and share dialog (not rebuilt). */
package com.facebook;

/**
 * The HTTP method of a GraphRequest.
 */
public enum HttpMethod {
    /**
     * Only GET; the SDK also has POST and DELETE.
     */
    GET
}
