package com.prirenix.app000005;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import java.util.concurrent.Callable;

import com.prirenix.app000005.account.AccountManager;
import com.prirenix.app000005.account.model.UserInfo;
import com.prirenix.app000005.common.Constants;
import com.prirenix.app000005.personalcenter.LoginPhonePwdActivity;

import org.robolectric.Robolectric;

import localapi.ApiServer;

/**
 * Test helpers: the local API server, and waiting on the main looper for replies from it.
 */
public class TestSupport {

    public static ApiServer server() {
        return ApiServer.start(java.net.URI.create(Constants.API_BASE_URL).getPort());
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
