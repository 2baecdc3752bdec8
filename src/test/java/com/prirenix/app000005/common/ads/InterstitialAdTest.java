/*
 * Tests InterstitialAd's show and load requests, with the test registered on EventBus to record
 * every RewardEvent posted. They check that a request made during a pending load is shown once
 * with the first call's parameters, that a preloaded ad rewards the call that shows it, and that
 * instances are cached per activity and unit id.
 */
package com.prirenix.app000005.common.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    private final List<RewardEvent> rewards = new ArrayList<>();
    private Activity activity;

    /**
     * EventBus finds this method by its name and delivers on the main thread, so tests call idle()
     * before counting rewards.
     */
    public void onEventMainThread(RewardEvent event) {
        rewards.add(event);
    }

    @Before
    public void setUp() {
        // Registered before each test and unregistered after, so rewards never reach a finished
        // test.
        EventBus.getDefault().register(this);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aReadyAdShowsAtOnceWithItsParamsAndAPendingLoadKeepsItsOwn() {
        InterstitialAd ad = InterstitialAd.getInstance(activity, "unit-2");
        ad.showAd("a", null, "x");
        ad.showAd("b", "2", "y"); // a load is pending: shown once, with the first params
        idle();
        assertEquals(1, rewards.size());
        assertEquals("a", rewards.get(0).rewardParam1);
        assertEquals("", rewards.get(0).rewardParam2); // a null param reaches subscribers as ""
        assertEquals(2, ShadowToast.shownToastCount());

        // Loading ahead makes the ad ready, so the next show rewards with its own parameters, "d"
        // and not "c".
        ad.loadAd("c", "3", "z");
        idle();
        ad.showAd("d", "4", "w");
        idle();
        assertEquals(2, rewards.size());
        assertEquals("d", rewards.get(1).rewardParam1);
        assertEquals(2, ShadowToast.shownToastCount()); // no wait toast when ready
    }

    @Test
    public void theInstanceIsKeptForTheSameActivityAndIdOnly() {
        InterstitialAd ad = InterstitialAd.getInstance(activity, "unit-3");
        // The same activity and unit id give back the cached instance.
        assertSame(ad, InterstitialAd.getInstance(activity, "unit-3"));
        InterstitialAd other = InterstitialAd.getInstance(activity, "unit-4");
        assertNotSame(ad, other);
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        // A different activity gets a new instance even for the same unit id.
        assertNotSame(other, InterstitialAd.getInstance(second, "unit-4"));
    }
}
