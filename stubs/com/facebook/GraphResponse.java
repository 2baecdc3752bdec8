/* Stand-in for the Facebook SDK, login and share dialog (not rebuilt). */
package com.facebook;

/**
 * The answer handed to GraphRequest.Callback. The stand-in contacts no server, so the answer
 * carries no data.
 */
public class GraphResponse {
    GraphResponse() {
    }
}
