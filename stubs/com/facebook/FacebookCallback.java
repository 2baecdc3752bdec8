/* Stand-in for the Facebook SDK, login and share dialog (not rebuilt). */
package com.facebook;

/**
 * The result callback of login and share.
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
