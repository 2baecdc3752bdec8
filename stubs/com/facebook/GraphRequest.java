/* Stand-in for the Facebook SDK, login and share dialog (not rebuilt). */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * A Graph API request. Nothing is sent; executeAsync answers the callback on the main thread with
 * an empty GraphResponse.
 */
public class GraphRequest {
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.callback = callback;
    }

    /**
     * Sends nothing and returns void; the SDK sends the request and returns a
     * GraphRequestAsyncTask.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(new GraphResponse());
                }
            }
        });
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
