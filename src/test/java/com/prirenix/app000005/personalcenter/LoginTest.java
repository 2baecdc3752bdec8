/*
 * Robolectric tests of LoginActivity's Facebook, Google and phone logins and of how the screen
 * closes. setUp logs any account out, clears both third-party sign-in accounts and registers this
 * class on EventBus. It then starts LoginActivity for a result from a plain caller, so each test
 * begins on an open login screen with no account. A test sets up the sign-in account or password
 * and clicks, then checks the login state, the result code and whether the screen finishes.
 * assertLoggedInWithResultOk waits for the asynchronous finish before it checks.
 */
package com.prirenix.app000005.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.prirenix.app000005.R;
import com.prirenix.app000005.TestSupport;
import com.prirenix.app000005.account.AccountManager;
import com.prirenix.app000005.account.bean.LoginEvent;
import com.prirenix.app000005.account.model.UserInfo;
import com.prirenix.app000005.personalcenter.event.LoginCloseEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Activity caller;
    private LoginActivity login;
    /**
     * Counts the LoginCloseEvent posts received through EventBus while this test is registered.
     */
    private int closeEvents;

    /**
     * EventBus finds this handler by its onEvent name and parameter type once setUp registers the
     * test.
     */
    public void onEvent(LoginCloseEvent event) {
        closeEvents++;
    }

    @Before
    public void setUp() {
        TestSupport.server();
        // Saving an empty UserInfo leaves no account logged in.
        AccountManager.getInstance().saveUserInfo(new UserInfo());
        // With no sign-in accounts, both third-party logins end without an account unless a test
        // sets one.
        LoginManager.setSignInAccount(null, null, null);
        GoogleSignIn.setSignInAccount(null);
        EventBus.getDefault().register(this);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        caller.startActivityForResult(new Intent(caller, LoginActivity.class), 1);
        // The login screen is built from the intent the caller started for a result, so its result
        // belongs to that request.
        login = Robolectric.buildActivity(LoginActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        // Unregistering stops a finished test instance from receiving events posted later.
        EventBus.getDefault().unregister(this);
    }

    private void assertLoggedInWithResultOk() throws Exception {
        TestSupport.waitFor(() -> login.isFinishing());
        assertTrue(AccountManager.getInstance().isLoggedIn());
        // On success the login screen reports RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void facebookLoginLogsInThroughTheServer() throws Exception {
        LoginManager.setSignInAccount("fb-1", "Ann", Uri.parse("http://pic/ann"));
        // The button with id btn_third_login_wechat starts the Facebook login, and the nickname
        // comes from the sign-in account set above.
        login.findViewById(R.id.btn_third_login_wechat).performClick();
        assertLoggedInWithResultOk();
        assertEquals("Ann", AccountManager.getInstance().getUserInfo().nickname);
    }

    @Test
    public void cancelledFacebookLoginStays() {
        login.findViewById(R.id.btn_third_login_wechat).performClick();
        // No sign-in account is set, so after two seconds the screen is still open and no one is
        // logged in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(login.isFinishing());
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void googleLoginAndItsError() throws Exception {
        // btn_third_login_qq starts the Google sign-in activity for a result.
        login.findViewById(R.id.btn_third_login_qq).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        // A cancelled sign-in shows the failure toast and keeps the screen open.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        GoogleSignIn.setSignInAccount(new GoogleSignInAccount("g-1", "Bob", Uri.parse("http://pic/bob")));
        login.findViewById(R.id.btn_third_login_qq).performClick();
        signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, null);
        assertLoggedInWithResultOk();
    }

    @Test
    public void phoneLogin() throws Exception {
        login.findViewById(R.id.tv_third_login_to_phone).performClick();
        LoginPhonePwdActivity phone = Robolectric.buildActivity(LoginPhonePwdActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) phone.findViewById(R.id.et_phone)).setText("13800000000");
        ((EditText) phone.findViewById(R.id.et_password)).setText("wrong");
        phone.findViewById(R.id.btn_login).performClick();
        // String.valueOf keeps the comparison working while no toast has been shown yet and the
        // latest toast text is null.
        TestSupport.waitFor(() -> "手机号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(phone.isFinishing());

        ((EditText) phone.findViewById(R.id.et_password)).setText("123456");
        phone.findViewById(R.id.btn_login).performClick();
        assertLoggedInWithResultOk();
        // A successful login finishes both the phone screen and the login screen under it.
        assertTrue(phone.isFinishing());
    }

    @Test
    public void leavingStopsTheProfileTracker() {
        // The screen is built without an intent and destroyed right away; its profile tracker must
        // stop along with it.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        screen.destroy();
        assertFalse(screen.get().getProfileTracker().isTracking());
    }

    @Test
    public void loginEventWithoutAccountIsIgnoredAndBackCloses() {
        EventBus.getDefault().post(new LoginEvent());
        // A LoginEvent that carries no account changes nothing.
        assertFalse(login.isFinishing());

        login.findViewById(R.id.common_title_bar_left_button).performClick();
        // The back button posts the close event at once, before any delayed work runs.
        assertEquals(1, closeEvents);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The screen finishes only after the main looper has run 300 ms of posted work.
        assertTrue(login.isFinishing());
    }
}
