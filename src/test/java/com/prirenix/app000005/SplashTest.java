/*
 * Drives the launcher against the local ApiServer and checks where the splash leads. With a splash
 * ad configured it opens TradplusActivity, whose skip label counts down and then opens
 * HomeActivity; with an empty config it goes home directly. launch and openAd are shared steps,
 * and tearDown clears the splashAd config so each test starts from the server default.
 */
package com.prirenix.app000005;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import localapi.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @After
    public void tearDown() {
        ApiServer.setConfig("splashAd", null);
    }

    /** Starts the launcher and returns the screen it opens once the config has arrived. */
    private static Intent launch() throws Exception {
        TestSupport.server();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // The config reply comes on another thread, so the main looper runs until the splash has
        // started something; the splash must also be finishing by then.
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        controller.destroy();
        return next;
    }

    private static TradplusActivity openAd() throws Exception {
        Intent ad = launch();
        assertEquals(TradplusActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("tp_splash_native", ad.getStringExtra(TradplusActivity.PARAM_KEY_AD_CODE));
        TradplusActivity activity = Robolectric.buildActivity(TradplusActivity.class, ad).setup().get();
        // Runs what the ad screen posted during setup before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void splashAdCountsDownFromThreeThenGoesHome() throws Exception {
        TradplusActivity ad = openAd();
        TextView skip = ad.findViewById(R.id.tv_jump);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // Each pass checks the label and then advances one second: 3, 2, 1, and the third advance
        // ends the countdown.
        for (int n = 3; n > 0; n--) {
            assertEquals("跳过" + n, skip.getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(HomeActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void skipGoesHomeAtOnce() throws Exception {
        TradplusActivity ad = openAd();
        // A tap goes home without waiting for the countdown.
        ad.findViewById(R.id.tv_jump).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void withoutAnAdTheLauncherGoesHome() throws Exception {
        // The server is started first, so the config below is set on it before launch.
        TestSupport.server();
        ApiServer.setConfig("splashAd", "{}");
        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
    }
}
