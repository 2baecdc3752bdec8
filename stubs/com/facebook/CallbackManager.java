/* Stand-in for the Facebook SDK, login and share dialog (not rebuilt). */
package com.facebook;

import android.content.Intent;

/**
 * The SDK screens' results pass through here. The stand-in login and share dialog open no screen
 * and report to their callbacks directly, so no result is ever handled here.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false, unlike the SDK, which hands results to registered callbacks.
                    return false;
                }
            };
        }
    }
}
