/*
 * Drives the reader screen end to end under Robolectric against the server from
 * TestSupport.server(). Each test opens ReaderActivity through a read link routed by PushRouter,
 * then feeds it touches, clicks, activity results and broadcasts and checks the page model in
 * view.oldPage. Touch points are fractions of the view's size, and each gesture ends in frames(),
 * which advances the main looper while drawing the window so a turn can finish. setUp clears
 * Picasso's process-wide instance and tearDown stops PlaybackManager, since both outlive a single
 * test.
 */
package com.prirenix.app000005.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.prirenix.app000005.R;
import com.prirenix.app000005.TestSupport;
import com.prirenix.app000005.WebshellActivity;
import com.prirenix.app000005.account.AccountManager;
import com.prirenix.app000005.audio.PlaybackManager;
import com.prirenix.app000005.common.Constants;
import com.prirenix.app000005.common.push.PushRouter;
import com.prirenix.app000005.common.share.ShareActivity;
import com.prirenix.app000005.common.utils.BookCacheUtils;
import com.prirenix.app000005.common.utils.StandardDialog;
import com.prirenix.app000005.model.AudioChapter;
import com.prirenix.app000005.novelcomments.ParagraphTalkListActivity;
import com.prirenix.app000005.personalcenter.LoginActivity;
import com.prirenix.app000005.personalcenter.PurchaseHistoryActivity;
import com.prirenix.app000005.readthrough.ReadThroughRecommendActivity;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

import localapi.ApiServer;

/**
 * NATIVE graphics mode makes Canvas and Bitmap draw real pixels, which frames() and the theme
 * test's getPixel comparison depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {

    ReaderActivity activity;
    /**
     * JUnit makes a new instance per test, so view starts null, and tearDown skips its wait when
     * open() never ran.
     */
    ReaderView view;

    /** Picasso keeps one instance per process, bound to the first test's app and threads. */
    @Before
    public void setUp() throws Exception {
        java.lang.reflect.Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        // The first null is the receiver, which is ignored for a static field; with the field
        // cleared, Picasso's next with or get call builds a fresh instance.
        picasso.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        // A read-aloud still running would otherwise keep speaking into the next test.
        PlaybackManager.getInstance().stop();
        // a chapter still loading lands (and is kept as the place read) in this test, not the next
        if (view != null) {
            TestSupport.waitFor(() -> view.oldPage.type != -1);
        }
    }

    /** Opens the reader on a book by its link, at a chapter order or (null) at its cover. */
    void open(String novelId, Integer order) throws Exception {
        TestSupport.server();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // For novelId 1001 and order 3 the link carries id=1001&order=3; a null order leaves order
        // off, which opens the cover at first and the saved place later.
        PushRouter.openUrl(host, "wandu://read?id=" + novelId + (order == null ? "" : "&order=" + order));
        // Robolectric records started activities without launching them, so each one here and
        // below is built by hand from the recorded intent.
        activity = Robolectric.buildActivity(ReaderActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        view = activity.findViewById(R.id.reader_view);
        TestSupport.waitFor(() -> view.oldPage != null && view.oldPage.type != -1);
    }

    /** A server outage for chapters, on or off (a test's own call). */
    private static void chaptersDown(String down) throws Exception {
        // A GET on a test-only endpoint: down=1 makes chapter requests fail until down=0 is sent,
        // and the reply body is discarded.
        new URL(Constants.API_BASE_URL + "/_test/chapters_down?down=" + down).openStream().close();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; on a view 400 pixels wide, x = 0.9 lands at 360.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x * view.getWidth(), y * view.getHeight(), 0));
    }

    /** A tap at a point given as fractions of the page's width and height. */
    void tap(float x, float y) throws Exception {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        frames();
    }

    /** A drag across the middle of the page, then the page it settles on once loaded. */
    private void drag(float fromX, float toX) throws Exception {
        // For drag(0.8, 0.2) the four moves fall at 0.65, 0.5, 0.35 and 0.2 of the width; right to
        // left turns forward, left to right turns back.
        touch(MotionEvent.ACTION_DOWN, fromX, 0.5f);
        for (int i = 1; i <= 4; i++) {
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, 0.5f);
        }
        touch(MotionEvent.ACTION_UP, toX, 0.5f);
        frames();
    }

    /** Draws the screen while the clock runs, as the display does (a turn moves on in draw). */
    void frames() throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out by setup(), since a zero width or height makes
        // createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Eight rounds of 50 ms give 400 ms of main-looper time, each one drawn so a turn
        // animation can advance and settle.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
        }
        // A turn into a chapter not yet fetched shows type -1 until the chapter lands, so gestures
        // return only after that.
        TestSupport.waitFor(() -> view.oldPage.type != -1);
    }

    AudioChapter chapter(int order) {
        // Chapters are looked up by order; the read-aloud test checks for null before one has been
        // fetched.
        return activity.novel.chapters.get(order);
    }

    private int pageCount() {
        return chapter(view.oldPage.chapterOrder).pagePositions.size();
    }

    private String login() throws Exception {
        // Logs in through AccountManager instead of the login screen, always with the same open
        // id, open-1.
        AccountManager.getInstance().loginByThirdParty(activity, "union", "", "facebook", "读者", "open-1", "token", "");
        TestSupport.waitFor(() -> AccountManager.getInstance().isLoggedIn());
        return AccountManager.getInstance().getUid();
    }

    @Test
    public void opensAtTheCoverAndTurnsPagesAcrossChapters() throws Exception {
        open("1001", null);
        assertEquals(1, view.oldPage.type);

        tap(0.9f, 0.5f);
        assertEquals(0, view.oldPage.type);
        assertEquals(1, view.oldPage.chapterOrder);
        assertEquals(0, view.oldPage.pageIndex);
        assertFalse(view.oldPage.lines.isEmpty());

        // At most ten forward drags, so a stuck turn cannot loop forever; the loop stops on
        // chapter 2's first page.
        for (int i = 0; i < 10 && view.oldPage.chapterOrder == 1; i++) {
            drag(0.8f, 0.2f);
        }
        assertEquals(2, view.oldPage.chapterOrder);
        assertEquals(0, view.oldPage.pageIndex);

        // Turning back from chapter 2's first page lands on chapter 1's last page, not its first.
        drag(0.2f, 0.8f);
        assertEquals(1, view.oldPage.chapterOrder);
        assertEquals(pageCount() - 1, view.oldPage.pageIndex);

        // continue reading (the book's link, no chapter) reopens the place left
        String place = view.oldPage.chapterOrder + ":" + view.oldPage.pageIndex;
        open("1001", null);
        assertEquals(place, view.oldPage.chapterOrder + ":" + view.oldPage.pageIndex);
    }

    @Test
    public void tapZonesTurnPagesTheCentreTogglesTheMenuAndAutoReadTurnsOn() throws Exception {
        open("1001", 1);
        View menu = activity.findViewById(R.id.reader_menu);
        // Each row is x, y and the page index expected after tapping there: right and bottom turn
        // forward to 1, left and top turn back to 0.
        float[][] zones = {{0.9f, 0.5f, 1}, {0.1f, 0.5f, 0}, {0.5f, 0.9f, 1}, {0.5f, 0.1f, 0}};
        for (float[] zone : zones) {
            tap(zone[0], zone[1]);
            assertEquals((int) zone[2], view.oldPage.pageIndex);
        }
        tap(0.5f, 0.5f);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // With the menu open, a right-edge tap does not turn, so the index stays 0; the next
        // centre tap hides the menu.
        tap(0.9f, 0.5f);
        assertEquals(0, view.oldPage.pageIndex);
        tap(0.5f, 0.5f);
        assertEquals(View.GONE, menu.getVisibility());

        tap(0.5f, 0.5f);
        TextView pageTurn = activity.findViewById(R.id.reader_page_turn_button);
        pageTurn.performClick();
        assertEquals("覆盖翻页", pageTurn.getText().toString()); // the slide turn is on
        activity.findViewById(R.id.reader_auto_read_button).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        // After 9 seconds of main-looper time the index is exactly 1: one automatic turn from page
        // 0 in that window, not two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(1, view.oldPage.pageIndex);
        assertTrue(activity.autoReader.isRunning());
    }

    @Test
    public void paidChapterAsksLoginThenChargeThenBuysAfterContinue() throws Exception {
        open("1001", 3);
        assertEquals(5, view.oldPage.type);
        activity.findViewById(R.id.need_charge_login_button).performClick();
        // Login is started for a result with request code 1 and charging below with 3; both
        // results are fed back with receiveResult on these intents.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1, login.requestCode);

        // The account is logged in through AccountManager, then RESULT_OK is handed back as if the
        // login screen had finished.
        String uid = login();
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> view.oldPage.type == 6);
        // The charge button is pressed only once four_item_view shows after the type-6 page.
        TestSupport.waitFor(() -> activity.findViewById(R.id.four_item_view).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.need_charge_charge_button).performClick();
        ShadowActivity.IntentForResult charge = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WebshellActivity.class.getName(), charge.intent.getComponent().getClassName());
        assertEquals(Constants.appPayUrl, charge.intent.getStringExtra("url"));
        assertEquals(3, charge.requestCode);

        ApiServer.setBalance(uid, 25);
        shadowOf(activity).receiveResult(charge.intent, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> view.oldPage.type == 7);
        activity.findViewById(R.id.need_pay_continue_read).performClick();
        TestSupport.waitFor(() -> view.oldPage.type == 0);
        // The chapter's balance goes from the 25 set above to 15 once continue buys it.
        assertEquals(15, chapter(3).balance);
        assertTrue(chapter(3).paragraphs.size() > 1);

        // the purchase is in the account's history
        PushRouter.openUrl(activity, "wandu://purchase_history");
        ListView history = Robolectric.buildActivity(PurchaseHistoryActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get().findViewById(R.id.lv_mine_account_purchase_history_list);
        TestSupport.waitFor(() -> history.getCount() > history.getHeaderViewsCount() + history.getFooterViewsCount());
        // The first data row follows the header views, so its position is getHeaderViewsCount(),
        // not 0.
        assertEquals("《星河彼岸》第三章 追兵", ((TextView) history.getAdapter().getView(history.getHeaderViewsCount(), null, history)
                .findViewById(R.id.tv_mine_account_purchase_history_item_detail)).getText().toString());

        // another account gets the pay page, not the first one's copy
        AccountManager.getInstance().loginByThirdParty(activity, "union", "", "facebook", "读者", "open-" + System.nanoTime(), "token", "");
        TestSupport.waitFor(() -> !uid.equals(AccountManager.getInstance().getUid()));
        open("1001", 3);
        // Type 6 is what the first account got right after logging in, before it had credit.
        assertEquals(6, view.oldPage.type);
    }

    @Test
    public void shareChapterOpensOnceItsShareIsReported() throws Exception {
        open("1001", 4);
        assertEquals(4, view.oldPage.type);
        activity.findViewById(R.id.need_charge_compel_share_button).performClick();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Pressing the share button is enough: the chapter unlocks to type 0 with no activity
        // result fed back to the reader.
        share.findViewById(R.id.share_facebook_button).performClick();
        TestSupport.waitFor(() -> view.oldPage.type == 0);
    }

    @Test
    public void lastPageBlockOpensTheChaptersTalksAndTheReward() throws Exception {
        open("1001", 1);
        // Chapter 1 of book 1001 is two pages at this size, so one forward tap from page 0 reaches
        // its last page.
        tap(0.9f, 0.5f);
        assertTrue(view.oldPage.isLastPage);
        TestSupport.waitFor(() -> activity.findViewById(R.id.tv_talk_below).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.tv_talk_below).performClick();
        Intent talks = shadowOf(activity).getNextStartedActivity();
        assertEquals("1", talks.getStringExtra("order_num"));
        ParagraphTalkListActivity list = Robolectric.buildActivity(ParagraphTalkListActivity.class, talks).setup().get();
        ListView rows = list.findViewById(R.id.paragraph_talk_list_view);
        TestSupport.waitFor(() -> rows.getAdapter() != null);
        assertEquals(2, rows.getAdapter().getCount());

        activity.findViewById(R.id.tv_reward).performClick();
        // No login happens in this test, so the reward click starts the login screen for a result.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
    }

    @Test
    public void lastPageLeadsToTheBackCoverThenTheEndOfTheBook() throws Exception {
        open("1", 1); // a book of the home screen
        for (int i = 0; i < 10 && view.oldPage.type != 9; i++) {
            drag(0.8f, 0.2f);
        }
        assertEquals(9, view.oldPage.type);
        assertNull(shadowOf(activity).getNextStartedActivity());

        drag(0.8f, 0.2f);
        Intent end = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadThroughRecommendActivity.class.getName(), end.getComponent().getClassName());
        assertEquals("1", end.getStringExtra("NOVEL_ID"));
    }

    @Test
    public void failedChapterShowsTheReloadPageWhichReloads() throws Exception {
        open("1001", null);
        // With the outage on, the forward tap from the cover fails and leaves the type -2 page.
        chaptersDown("1");
        tap(0.9f, 0.5f);
        TestSupport.waitFor(() -> view.oldPage.type == -2);
        tap(0.9f, 0.5f);
        assertNull(shadowOf(activity).getNextStartedActivity());

        chaptersDown("0");
        activity.findViewById(R.id.bt_reload).performClick();
        TestSupport.waitFor(() -> view.oldPage.type == 0);
        assertEquals(1, view.oldPage.chapterOrder);
    }

    @Test
    public void textSizeAndResizeKeepThePlaceAndThemesRepaint() throws Exception {
        open("1001", 1);
        tap(0.9f, 0.5f);
        tap(0.9f, 0.5f);
        // The place is the index as a fraction of the last index: index 2 of 5 pages gives 0.5,
        // and at 9 pages the expected index is round(8 × 0.5) = 4. A one-page chapter gives 0 /
        // 0f, which is NaN, and Math.round(NaN) is 0.
        float place = view.oldPage.pageIndex / (float) (pageCount() - 1);
        int pages = pageCount();
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.reader_font_larger_button).performClick();
        }
        assertTrue(pageCount() > pages);
        assertEquals(Math.round((pageCount() - 1) * place), view.oldPage.pageIndex);
        // so does a narrower view
        tap(0.9f, 0.5f);
        place = view.oldPage.pageIndex / (float) (pageCount() - 1);
        // Measuring and laying out directly at half width, with no frames() call, means the reader
        // has to repaginate within this layout for the check to hold.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth() / 2, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        assertEquals(Math.round((pageCount() - 1) * place), view.oldPage.pageIndex);

        // Pixel (1,1) of the page bitmap is sampled before and after the theme change, so the page
        // image itself must be redrawn, not only the background.
        int pixel = view.getOldPageBitmap().getPixel(1, 1);
        activity.findViewById(R.id.reader_theme_button).performClick();
        assertEquals(ColorSetting.THEMES[1].backgroundColor, ((ColorDrawable) view.getBackground()).getColor());
        assertNotEquals(pixel, view.getOldPageBitmap().getPixel(1, 1));
    }

    @Test
    public void chapterCacheHitShowsTheCopyUntilItsUpdateAndAMissIsSaved() throws Exception {
        // A one-paragraph copy of chapter 2 with updateTime 1 is cached as JSON under book 1001
        // before opening, so the reader starts from it.
        AudioChapter old = new AudioChapter();
        old.order = 2;
        old.title = "第二章";
        old.paragraphs = new ArrayList<>(java.util.Collections.singletonList("这是旧的文字。"));
        old.prevChapterOrder = 1;
        old.nextChapterOrder = 3;
        old.cacheable = 1;
        old.updateTime = 1;
        BookCacheUtils.saveChapter("1001", "2", JSON.toJSONString(old));
        open("1001", 2);
        assertTrue(view.oldPage.lines.get(0).text.contains("舊的文字"));

        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof StandardDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // button() takes the first Button it meets depth first, so which choice is pressed depends
        // on the dialog's layout order; with no Button it returns null and this line throws.
        button((ViewGroup) dialog.getWindow().getDecorView()).performClick();
        assertFalse(view.oldPage.lines.get(0).text.contains("舊的文字"));
        assertTrue(chapter(2).paragraphs.size() > 1);

        // Chapter 1 is not cached yet; turning back into it fetches it and saves it, which is the
        // miss.
        assertFalse(BookCacheUtils.hasChapter("1001", "1"));
        tap(0.1f, 0.5f);
        assertEquals(1, view.oldPage.chapterOrder);
        assertTrue(BookCacheUtils.hasChapter("1001", "1"));
    }

    @Test
    public void readAloudFollowsTheSpokenSentenceAndTheNotificationButtons() throws Exception {
        open("1001", 1);
        tap(0.5f, 0.5f);
        activity.findViewById(R.id.reader_read_aloud_button).performClick();
        PlaybackManager player = PlaybackManager.getInstance();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the speech engine is up
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs one main-looper task at a time, at most 200, so the loop stops at the first turn
        // the speech causes.
        for (int i = 0; i < 200 && view.oldPage.pageIndex == 0; i++) {
            looper.runOneTask();
        }
        assertEquals(1, view.oldPage.pageIndex);
        StringBuilder page = new StringBuilder();
        for (ReaderLine line : view.oldPage.lines) {
            page.append(line == null ? "" : line.text);
        }
        // The first six characters of the last spoken text must be on page 1; substring(0, 6)
        // throws if that text is shorter.
        assertTrue(page.toString().contains(tts.getLastSpokenText().substring(0, 6)));

        // Pause stops playing but keeps the player active with one notification; close goes idle
        // and removes it.
        broadcast("PAUSE", () -> !player.isPlaying());
        assertTrue(player.isActive());
        ShadowNotificationManager notifications = shadowOf(activity.getSystemService(NotificationManager.class));
        TestSupport.waitFor(() -> notifications.size() == 1);
        broadcast("PLAY", player::isPlaying);
        broadcast("CLOSE", player::isIdle);
        assertEquals(0, notifications.size());

        tap(0.5f, 0.5f);
        activity.findViewById(R.id.reader_read_aloud_button).performClick();
        broadcast("NEXT", () -> view.oldPage.chapterOrder == 2);
        TestSupport.waitFor(() -> chapter(2) != null && tts.getSpokenTextList().contains(chapter(2).title));
    }

    private void broadcast(String action, java.util.concurrent.Callable<Boolean> done) throws Exception {
        activity.sendBroadcast(new Intent("com.wandu.reader.AUDIO_" + action));
        // Robolectric delivers broadcasts through main-looper tasks, so tasks run one by one until
        // done holds, at most 50; the assertion message names the action.
        for (int i = 0; i < 50 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(action, done.call());
    }

    private static Button button(ViewGroup group) {
        // Depth first: a Button is returned, a ViewGroup is searched, and any other child is
        // skipped.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            Button found = child instanceof Button ? (Button) child
                    : child instanceof ViewGroup ? button((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
