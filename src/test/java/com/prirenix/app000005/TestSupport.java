package com.prirenix.app000005;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import com.prirenix.app000005.common.Constants;

import localapi.ApiServer;

/**
 * Test helpers: the local API server, and waiting on the main looper for replies from it.
 */
public class TestSupport {

    public static ApiServer server() {
        return ApiServer.start(java.net.URI.create(Constants.API_BASE_URL).getPort());
    }

    /** Runs the main looper until the condition holds (the server answers on another thread). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
