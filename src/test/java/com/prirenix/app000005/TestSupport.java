/*
 * Starts the local ApiServer on the port named in Constants.API_BASE_URL. The helpers let tests
 * wait for the server's replies, which arrive off the main thread, fetch its pages, and log in by
 * phone.
 */
package com.prirenix.app000005;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import com.prirenix.app000005.account.AccountManager;
import com.prirenix.app000005.account.model.UserInfo;
import com.prirenix.app000005.common.Constants;
import com.prirenix.app000005.personalcenter.LoginPhonePwdActivity;

import org.robolectric.Robolectric;

import localapi.ApiServer;

/**
 * Test helpers: the local API server, waiting on the main looper for replies from it, and its
 * web pages.
 */
public class TestSupport {

    public static ApiServer server() {
        return ApiServer.start(java.net.URI.create(Constants.API_BASE_URL).getPort());
    }

    /** The web page at the URL as a web view gets it, an error page included. */
    public static String page(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // HttpURLConnection throws from getInputStream at status 400 or above, so those responses
        // are read from the error stream and returned as text as well.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Logs in a phone account of data.json (password 123456) on the phone login screen. */
    public static Activity loginByPhone(String phone) throws Exception {
        AccountManager.getInstance().saveUserInfo(new UserInfo());
        LoginPhonePwdActivity login = Robolectric.buildActivity(LoginPhonePwdActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> AccountManager.getInstance().isLoggedIn());
        return login;
    }

    /** Runs the main looper until the condition holds (the server answers on another thread). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline. The condition is checked before each sleep, so one that already
        // holds returns without idling, and a miss past the deadline throws AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            // Idling delivers the callbacks the server thread posted to the main looper, which is
            // what lets the condition change.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
