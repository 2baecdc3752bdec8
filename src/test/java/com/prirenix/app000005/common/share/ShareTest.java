/*
 * Drives ShareActivity through ShareHelper and watches two results: the ShareEvents posted on the
 * default EventBus and, when there is a callback, the share reports stored by the local ApiServer.
 * The test instance registers itself as a subscriber in setUp and unregisters in tearDown, so
 * events only collects what one test posts. Three paths are covered. A Facebook share reports at
 * once. An external app share counts only when the screen resumes about three seconds after that
 * app was opened. Cancel closes the screen with no event.
 */
package com.prirenix.app000005.common.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.prirenix.app000005.R;
import com.prirenix.app000005.TestSupport;
import com.prirenix.app000005.common.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import localapi.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private final List<ShareEvent> events = new ArrayList<>();

    /**
     * EventBus finds this subscriber by the onEventMainThread name and calls it on the main
     * thread.
     */
    public void onEventMainThread(ShareEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Starts the share through ShareHelper rather than starting ShareActivity directly, so the
     * intent extras are the ones the helper builds; the callbackUrl passed here comes back on the
     * ShareEvent.
     */
    private ActivityController<ShareActivity> open(String callbackUrl) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareHelper.getInstance().shareWithCallbackUrl(host, "Title", "Content", "http://book/1", "http://img/1", callbackUrl);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ShareActivity.class, intent).setup();
    }

    @Test
    public void facebookShareIsReportedToTheCallbackUrl() throws Exception {
        ApiServer server = TestSupport.server();
        // Reports stored earlier stay in the list, so this test's report is read at this index.
        int before = server.shares.size();
        String callbackUrl = Constants.API_BASE_URL + "/share/callback";
        ShareActivity activity = open(callbackUrl).get();

        activity.findViewById(R.id.share_facebook_button).performClick();
        // The event does not arrive during the click, so the test polls until it comes.
        TestSupport.waitFor(() -> !events.isEmpty());

        assertEquals(callbackUrl, events.get(0).callbackUrl);
        Map<String, String> report = server.shares.get(before);
        assertEquals("1", report.get("share_type"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void externalShareCountsOnlyAfterThreeSeconds() throws Exception {
        ActivityController<ShareActivity> controller = open(null);
        ShareActivity activity = controller.get();

        activity.findViewById(R.id.share_whatsapp_button).performClick();
        Intent whatsapp = shadowOf(activity).getNextStartedActivity();
        // The title and the link are joined by a space and form-encoded: the space becomes +, and
        // ':' and '/' become %3A and %2F.
        assertEquals("whatsapp://send?text=Title+http%3A%2F%2Fbook%2F1", whatsapp.getDataString());

        // Resuming right away is under the three-second mark, so nothing is counted and the screen
        // stays open.
        controller.pause().resume();
        assertTrue(events.isEmpty());
        assertFalse(activity.isFinishing());

        Thread.sleep(3100); // ShareActivity reads the wall clock
        controller.pause().resume();
        assertEquals(1, events.size());
        assertNull(events.get(0).callbackUrl);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelClosesWithoutReport() {
        ShareActivity activity = open(null).get();
        activity.findViewById(R.id.share_line_button).performClick();
        assertEquals("line://msg/text/?Title+http%3A%2F%2Fbook%2F1",
                shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.share_cancel_button).performClick();
        assertTrue(activity.isFinishing());
        // Advancing the main looper by four seconds shows that no delayed report fires after
        // cancel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(events.isEmpty());
    }
}
