/* Stand-in for the Facebook SDK, login and share dialog (not rebuilt). */
package com.facebook;

/**
 * The error passed to FacebookCallback.onError.
 */
public class FacebookException extends RuntimeException {
}
