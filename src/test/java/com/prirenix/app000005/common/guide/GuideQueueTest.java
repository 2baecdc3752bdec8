/*
 * Tests the guide queue that HomeActivity starts: PageQueueMainActivity launches, one at a time,
 * each guide item whose shouldShow() holds, goes on when an item's result comes back, and posts a
 * QueueFinishedEvent when done, after which home starts its layout guide. The other tests call
 * each item's rule directly. The rules read the reward, gift and recommend config that
 * AppConfigCache loads from the local server, the saved user and static fields, so setUp reloads
 * the config and resets the statics before each test.
 */
package com.prirenix.app000005.common.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.prirenix.app000005.HomeActivity;
import com.prirenix.app000005.R;
import com.prirenix.app000005.TestSupport;
import com.prirenix.app000005.account.AccountManager;
import com.prirenix.app000005.account.model.UserInfo;
import com.prirenix.app000005.active.AutoCheckInActivity;
import com.prirenix.app000005.active.GoodBookActivity;
import com.prirenix.app000005.active.ReadScheduleActivity;
import com.prirenix.app000005.common.AppConfigCache;
import com.prirenix.app000005.common.guide.rules.AutoCheckInGuideItem;
import com.prirenix.app000005.common.guide.rules.GoodBookGuideItem;
import com.prirenix.app000005.common.guide.rules.OldUserGuideItem;
import com.prirenix.app000005.common.guide.rules.ReadScheduleGuideItem;
import com.prirenix.app000005.common.guide.rules.UpdateGiftGuideItem;
import com.prirenix.app000005.common.model.AdConfigResponse;
import com.prirenix.app000005.common.model.QueueFinishedEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import de.greenrobot.event.EventBus;
import localapi.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class GuideQueueTest {

    /**
     * Count of QueueFinishedEvent posts, delivered on the main thread.
     */
    private int finished;

    public void onEventMainThread(QueueFinishedEvent event) {
        finished++;
    }

    @Before
    public void setUp() throws Exception {
        EventBus.getDefault().register(this);
        // the config from the server: a check-in reward and a good-book page, no gift, no
        // recommend page, not an old user
        TestSupport.server();
        loadConfig();
        // These fields are static and outlive a test, so each test starts from no schedule and the
        // good-book rule enabled.
        ReadScheduleGuideItem.scheduleInfo = null;
        GoodBookGuideItem.enabled = true;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Resets the server's oldUser setting that one test changes, so later tests load the
        // default config.
        ApiServer.setConfig("oldUser", null);
    }

    private static void loadConfig() throws Exception {
        // The old object is kept so the wait requires a new config, not one left over from an
        // earlier load.
        AdConfigResponse.RewardConfig old = AppConfigCache.getInstance().getRewardConfig();
        AppConfigCache.getInstance().load();
        TestSupport.waitFor(() -> AppConfigCache.getInstance().getRewardConfig() != null
                && AppConfigCache.getInstance().getRewardConfig() != old);
    }

    /** Opens the queue item that the queue started, closes it, and hands its result back. */
    private static void passItem(PageQueueMainActivity queue, Class<? extends Activity> expected, String title) {
        // The queue started the item; building it from that intent checks its card title, and
        // closing it must give RESULT_OK and finish.
        Intent started = shadowOf(queue).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        Activity item = Robolectric.buildActivity(expected, started).setup().get();
        assertEquals(title, ((TextView) item.findViewById(R.id.guide_card_title)).getText().toString());
        item.findViewById(R.id.guide_card_close).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(item).getResultCode());
        assertTrue(item.isFinishing());
        // Handing the result back to the queue is what makes it start the next item or finish.
        shadowOf(queue).receiveResult(started, Activity.RESULT_OK, null);
    }

    @Test
    public void homeRunsTheItemsWhoseRulesHoldThenItsLayoutGuideOnce() throws Exception {
        // the account that the server gives a reading schedule
        TestSupport.loginByPhone("13900000000");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Setting up home starts the queue at once.
        Intent queueIntent = shadowOf(home).getNextStartedActivity();
        PageQueueMainActivity queue = Robolectric.buildActivity(PageQueueMainActivity.class, queueIntent).setup().get();

        // Only check-in, good-book and read schedule pass their rules, in that order; the config
        // has no gift, no recommend page and no old-user flag.
        passItem(queue, AutoCheckInActivity.class, "每日签到");
        passItem(queue, GoodBookActivity.class, "好书推荐");
        passItem(queue, ReadScheduleActivity.class, "七日阅读计划");
        assertTrue(queue.isFinishing());
        // An empty queue finishes and posts the event once.
        assertEquals(1, finished);

        // then the home screen's layout guide: its layouts one after another, a tap going on
        Intent guide = shadowOf(home).getNextStartedActivity();
        assertEquals(InnerGuideActivity.class.getName(), guide.getComponent().getClassName());
        // The home guide has a single layout.
        assertEquals(new ArrayList<>(Arrays.asList(R.layout.guide_home)), guide.getIntegerArrayListExtra("guideLayoutIDs"));
        InnerGuideActivity inner = Robolectric.buildActivity(InnerGuideActivity.class, guide).setup().get();
        assertFalse(inner.isFinishing());
        ((android.view.ViewGroup) inner.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(inner.isFinishing());

        // a second run: the once-only items and the layout guide stay away
        PageQueueMainActivity again = Robolectric.buildActivity(PageQueueMainActivity.class, queueIntent).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(2, finished);
        assertNull(shadowOf(home).getNextStartedActivity());
        controller.destroy();
    }

    @Test
    public void layoutGuideShowsOncePerUser() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GuideLauncher.showGuide(host, R.layout.guide_home);
        // The second call starts nothing, since the guide is already marked shown.
        GuideLauncher.showGuide(host, R.layout.guide_home);
        assertEquals(InnerGuideActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(GuideLauncher.isGuideShown(R.layout.guide_home));

        // Shown state is kept per user, so a new uid sees the guide again.
        login("10001");
        assertFalse(GuideLauncher.isGuideShown(R.layout.guide_home));
        GuideLauncher.showGuide(host, R.layout.guide_home);
        assertEquals(InnerGuideActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Saves a user directly, without a server login, just to change the current uid.
     */
    private static void login(String uid) {
        UserInfo user = new UserInfo();
        user.uid = uid;
        user.token = "t" + uid;
        AccountManager.getInstance().saveUserInfo(user);
    }

    @Test
    public void checkInAndGiftShowOncePerUpdateTimeTheGiftPerUser() {
        AutoCheckInGuideItem checkIn = new AutoCheckInGuideItem();
        // The check-in card shows once per reward config updateTime; a new updateTime shows it
        // again, but an id of 0 never shows it.
        assertTrue(checkIn.shouldShow());
        assertFalse(checkIn.shouldShow());
        AppConfigCache.getInstance().getRewardConfig().updateTime++;
        assertTrue(checkIn.shouldShow());
        AppConfigCache.getInstance().getRewardConfig().id = 0;
        AppConfigCache.getInstance().getRewardConfig().updateTime++;
        assertFalse(checkIn.shouldShow());

        UpdateGiftGuideItem gift = new UpdateGiftGuideItem();
        // The server config has no gift, so it only shows once an id and updateTime are set, then
        // once more for another user.
        assertFalse(gift.shouldShow());
        AppConfigCache.getInstance().getGiftConfig().id = 3;
        AppConfigCache.getInstance().getGiftConfig().updateTime = 1700000000;
        assertTrue(gift.shouldShow());
        assertFalse(gift.shouldShow());
        login("10002");
        assertTrue(gift.shouldShow());
        assertFalse(gift.shouldShow());
    }

    @Test
    public void goodBookShowsEachPageUntilItsFlagIsSet() throws Exception {
        GoodBookGuideItem goodBook = new GoodBookGuideItem();
        // The rule holds while enabled and until the page's flag is set.
        assertTrue(goodBook.shouldShow());
        GoodBookGuideItem.enabled = false;
        assertFalse(goodBook.shouldShow());
        GoodBookGuideItem.enabled = true;
        // the good-book card opens its page, which lists books that open; its flag is then set
        GoodBookActivity card = Robolectric.buildActivity(GoodBookActivity.class).setup().get();
        card.findViewById(R.id.guide_card_button).performClick();
        String page = TestSupport.page(shadowOf(card).getNextStartedActivity().getStringExtra("url"));
        assertTrue(page.contains("<a href=\"wandu://novel?id=2&type=1\">长夜灯火</a>"));
        // Opening the card's page set the flag, so the rule now fails.
        assertFalse(goodBook.shouldShow());
        // A new recommend URL has no flag yet, so the rule holds again until the card is opened
        // once more.
        AppConfigCache.getInstance().getRecommendConfig().url = "http://localhost:18080/page/recommend";
        assertTrue(goodBook.shouldShow());
        // the page sets the flag of the recommend page it shows
        Robolectric.buildActivity(GoodBookActivity.class).setup();
        assertFalse(goodBook.shouldShow());
    }

    @Test
    public void oldUserGuideShowsToOldUsersUntilTheyLogIn() throws Exception {
        OldUserGuideItem oldUser = new OldUserGuideItem();
        // Shows only when the server's config marks an old user, and keeps showing on every call
        // until a login.
        assertFalse(oldUser.shouldShow());
        ApiServer.setConfig("oldUser", "true");
        loadConfig();
        assertTrue(oldUser.shouldShow());
        assertTrue(oldUser.shouldShow());
        login("10003");
        assertFalse(oldUser.shouldShow());
        AccountManager.getInstance().saveUserInfo(new UserInfo());
        // Saving an empty user afterwards still does not bring the guide back.
        assertFalse(oldUser.shouldShow());
    }

    @Test
    public void readScheduleShowsOnceWithTitleAndUrl() {
        ReadScheduleGuideItem schedule = new ReadScheduleGuideItem();
        // Needs both a title and a url; once the schedule page has opened, it no longer shows.
        assertFalse(schedule.shouldShow());
        ReadScheduleGuideItem.scheduleInfo = new UserInfo.ScheduleInfo();
        ReadScheduleGuideItem.scheduleInfo.title = "七日阅读计划";
        assertFalse(schedule.shouldShow());
        ReadScheduleGuideItem.scheduleInfo.url = "http://localhost:18080/page/schedule";
        assertTrue(schedule.shouldShow());
        Robolectric.buildActivity(com.prirenix.app000005.active.ReadScheduleActivity.class).setup();
        assertFalse(schedule.shouldShow());
    }
}
