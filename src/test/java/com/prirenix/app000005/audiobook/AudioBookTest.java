/*
 * Robolectric tests drive the AudioBookPlayer singleton through AudioBookActivity, its
 * notification, the playback controller on other screens and the paid-chapter dialogs, against the
 * local server that TestSupport.server() starts. Every ShadowMediaPlayer is recorded in players in
 * creation order, so playing() is the newest one and lower indexes are earlier players. Each
 * source reports a 60000 ms length and prepares at once unless a test adds its own media info. The
 * helpers poll the player's state and then idle the main looper, so UI updates posted by player
 * callbacks are applied before the assertions read views.
 */
package com.prirenix.app000005.audiobook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirenix.app000005.Application;
import com.prirenix.app000005.R;
import com.prirenix.app000005.TestSupport;
import com.prirenix.app000005.account.AccountManager;
import com.prirenix.app000005.common.Constants;
import com.prirenix.app000005.common.uibase.BaseActivity;
import com.prirenix.app000005.model.AudioChapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localapi.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AudioBookTest {
    /**
     * Filled by the create listener in setUp; tests compare its size before and after an action to
     * tell whether a new MediaPlayer was made.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Every activity opened through open(), so tearDown can take each one down.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * The same process-wide instance in every test, which is why tearDown must stop it.
     */
    private final AudioBookPlayer player = AudioBookPlayer.getInstance();

    @Before
    public void setUp() {
        // Starts the local server that the activity and player fetch books, chapters and audio
        // from.
        TestSupport.server();
        // every source is a minute long; an asset is named by its offset in the APK
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Counts every MediaPlayer the code under test creates, including those for prompt sounds.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
        // Gives asset() an identical string to build, so an asset-backed player's data source
        // compares equal to the expected one.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
    }

    @After
    public void tearDown() {
        // Stopping releases the current MediaPlayer and clears the chapter; otherwise the next
        // test would start with a ready player.
        player.stop();
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * setup() drives the activity through create, start and resume; the controller is kept so
     * tearDown can destroy it.
     */
    private <T extends BaseActivity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * Opening a book starts its first chapter on its own, so this returns only once chapter 1 is
     * actually playing.
     */
    private AudioBookActivity openBook(String novelId) throws Exception {
        AudioBookActivity activity = open(AudioBookActivity.class, new Intent().putExtra("NOVEL_ID", novelId));
        waitForChapter(1);
        return activity;
    }

    private void waitForChapter(int orderNum) throws Exception {
        // All three conditions must hold together: isPlaying alone could still refer to the
        // previous chapter while the next one loads.
        TestSupport.waitFor(() -> player.isReady() && player.getChapter().orderNum == orderNum && player.isPlaying());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each chapter or prompt load creates a new player, so the last one recorded is the one in
     * use.
     */
    private ShadowMediaPlayer playing() {
        return players.get(players.size() - 1);
    }

    /**
     * The address the player is expected to stream, e.g. source("a1", 2) gives API_BASE_URL +
     * "/audio/a1/2.mp3".
     */
    private static DataSource source(String novelId, int orderNum) {
        return DataSource.toDataSource(Constants.API_BASE_URL + "/audio/" + novelId + "/" + orderNum + ".mp3");
    }

    /**
     * Builds the same "asset@" plus offset string that the transform in setUp produces, so it
     * equals the source of a player playing that asset.
     */
    private static DataSource asset(String name) throws Exception {
        // left open: closing a descriptor fails on this JVM under Robolectric
        return DataSource.toDataSource("asset@" + Application.getInstance().getAssets().openFd(name).getStartOffset());
    }

    /** The texts of the latest dialog, e.g. the buy prompt. */
    private static String dialogText() {
        StringBuilder text = new StringBuilder();
        // Texts are joined with '|' in depth-first order, so contains() checks can match any label
        // or message in the dialog.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // A Button is a TextView, so button labels are collected too, and children of a TextView
        // are never visited.
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Clicks the dialog's button. */
    private static boolean confirm(View view) {
        // The first Button found depth-first is clicked and the search stops; a tree with no
        // Button returns false and nothing is clicked.
        if (view instanceof Button) {
            return view.performClick();
        }
        // The instanceof check is repeated on every pass, so a leaf that is neither a Button nor a
        // group ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (confirm(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Plays the chapter and waits for the server's answer. */
    private void play(AudioBookActivity activity, int orderNum) throws Exception {
        // The chapter is compared by reference, so the wait ends as soon as the server's answer
        // replaces it, even when a paid chapter is held for a prompt and never plays.
        AudioChapter before = player.getChapter();
        // The chapter number is passed as a string, e.g. 3 becomes "3".
        player.play(activity, activity.book, "" + orderNum);
        TestSupport.waitFor(() -> player.getChapter() != before);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(View bar, float fromX, float toX) {
        // All three events share one timestamp; DOWN at fromX and MOVE and UP at toX, all at half
        // the bar's height, are what the seek bar treats as a drag to toX.
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void playsPausesSeeksAndSwitchesChapters() throws Exception {
        AudioBookActivity activity = openBook("a1");
        assertEquals(ShadowMediaPlayer.State.STARTED, playing().getState());
        // Chapter 1 of book a1 is shown, along with the book's name from the server.
        assertEquals("第1集 夜航", ((TextView) activity.findViewById(R.id.audio_title_text_view)).getText().toString());
        assertEquals("山海夜话", ((TextView) activity.findViewById(R.id.book_name_text_view)).getText().toString());
        // Chapter 1 is the first, so only the next button is enabled.
        assertFalse(activity.findViewById(R.id.audio_previous_button).isEnabled());
        assertTrue(activity.findViewById(R.id.audio_next_button).isEnabled());

        // pause, then play resumes the same player
        activity.findViewById(R.id.audio_play_or_pause_button).performClick();
        // Pausing takes effect at once with no server call, so no wait is needed here.
        assertFalse(player.isPlaying());
        assertEquals(ShadowMediaPlayer.State.PAUSED, playing().getState());
        assertEquals(R.drawable.audio_play_or_pause_play, shadowOf(((ImageView) activity.findViewById(R.id.audio_play_or_pause_button)).getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.audio_play_or_pause_button).performClick();
        waitForChapter(1);
        // Resuming reused the paused player; a new MediaPlayer would raise this count to 2.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, playing().getState());

        View bar = activity.findViewById(R.id.audio_progress_seek_bar);
        // Dragging to half the width of a 60000 ms source should seek to about 30000 ms; the check
        // allows 2000 ms either way.
        drag(bar, bar.getWidth() / 4f, bar.getWidth() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, player.getCurrentPosition(), 2000);

        activity.findViewById(R.id.audio_next_button).performClick();
        waitForChapter(2);
        // Moving to chapter 2 made a new player streaming chapter 2's address.
        assertEquals(source("a1", 2), playing().getDataSource());
        assertTrue(activity.findViewById(R.id.audio_previous_button).isEnabled());
        activity.findViewById(R.id.audio_previous_button).performClick();
        waitForChapter(1);

        // contents: the playing row is marked; reversed, a tapped row plays
        activity.findViewById(R.id.audio_table_of_contents).performClick();
        Dialog contents = ShadowDialog.getLatestDialog();
        RecyclerView list = contents.findViewById(R.id.audio_book_toc_list);
        shadowOf(Looper.getMainLooper()).idle();
        // Before the order button is pressed, row 0 is chapter 1, the one playing, so its icon is
        // visible.
        View first = list.getChildAt(0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.catalog_list_item_icon).getVisibility());
        contents.findViewById(R.id.audio_book_toc_order_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView reversed = list.getChildAt(0).findViewById(R.id.catalog_list_item_title_text_view);
        // With four chapters in reverse order, row 0 is chapter 4 and row 2 is chapter 2, which is
        // what the tap below should play.
        assertEquals("第4集 归港", reversed.getText().toString());
        list.getChildAt(2).findViewById(R.id.catalog_list_item_title_text_view).performClick();
        // The tap closes the dialog at once, before the chapter finishes loading.
        assertFalse(contents.isShowing());
        waitForChapter(2);

        activity.findViewById(R.id.audio_add_bookshelf).performClick();
        TestSupport.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // The button stays disabled after a successful add.
        assertFalse(activity.findViewById(R.id.audio_add_bookshelf).isEnabled());

        // a recommended book opens through its link
        ((RecyclerView) activity.findViewById(R.id.audio_book_recycler_view)).scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("听了这本的人还在听", ((TextView) activity.findViewById(R.id.recommend_reason_text_view)).getText().toString());
        activity.findViewById(R.id.audio_book_1).performClick();
        // The link starts another AudioBookActivity for book a2 instead of switching the current
        // player.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioBookActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("a2", next.getStringExtra("NOVEL_ID"));
    }

    @Test
    public void controllerOnOtherScreensAndNotificationButtons() throws Exception {
        openBook("a1");
        NotificationManager manager = (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification shows the book as title and the chapter as text; action 1 toggles play
        // and pause and action 2 moves to the next chapter.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("山海夜话", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("第1集 夜航", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("暂停", notification.actions[1].title);
        notification.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());
        // The notification is posted again on each change, so it is read afresh to see the new
        // button label.
        notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("播放", notification.actions[1].title);
        notification.actions[1].actionIntent.send();
        waitForChapter(1);
        // Action 2 is the next-chapter button, so chapter 2 starts.
        shadowOf(manager).getAllNotifications().get(0).actions[2].actionIntent.send();
        waitForChapter(2);

        // A plain BaseActivity shows the controller while a chapter is loaded.
        BaseActivity other = open(BaseActivity.class, new Intent());
        View controller = other.findViewById(R.id.audio_book_controller_primary_button);
        assertTrue(controller.isShown());
        controller.performClick();
        Intent intent = shadowOf(other).getNextStartedActivity();
        assertEquals(AudioBookActivity.class.getName(), intent.getComponent().getClassName());
        // The extra marks that the page is opened from the controller.
        assertTrue(intent.getBooleanExtra("FROM_CONTROLLER", false));
        int made = players.size();
        AudioBookActivity reopened = open(AudioBookActivity.class, intent);
        TestSupport.waitFor(() -> reopened.book != null);
        // Reopened from the controller, the page shows the loaded chapter without creating another
        // MediaPlayer.
        assertEquals(made, players.size());
        assertEquals("第2集 灯塔", ((TextView) reopened.findViewById(R.id.audio_title_text_view)).getText().toString());

        // a paid chapter's prompt leaves the notification paused; the controller's close removes it
        play(reopened, 3);
        assertEquals("播放", shadowOf(manager).getAllNotifications().get(0).actions[1].title);
        other.findViewById(R.id.audio_book_controller_close_button).performClick();
        // Closing clears the player, hides the controller on the other screen and cancels the
        // notification.
        assertFalse(player.isReady());
        assertFalse(controller.isShown());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void paidChaptersAskFirstAndTheReminderSoundsOncePerBook() throws Exception {
        AudioBookActivity activity = openBook("a1");
        // a guest has no balance: the recharge prompt plays and the charge page is offered
        play(activity, 3);
        assertFalse(player.isPlaying());
        // The prompt is an asset played by a fresh player, matched through the descriptor
        // transform set up in setUp.
        assertEquals(asset("audio_book_need_recharge.mp3"), playing().getDataSource());
        assertTrue(dialogText().contains("余额不足"));

        // A unique id per run makes each run log in as a fresh account, whose balance is then set
        // on the server.
        AccountManager.getInstance().loginByThirdParty(null, "", "", "facebook", "", "audio-" + System.nanoTime(), "", "");
        TestSupport.waitFor(() -> AccountManager.getInstance().isLoggedIn());
        // The balance must be set after login, since it is keyed by the uid the login returns.
        ApiServer.setBalance(AccountManager.getInstance().getUid(), 30);
        for (int orderNum = 3; orderNum <= 4; orderNum++) {
            int made = players.size();
            play(activity, orderNum);
            // A consumptionRemind of 1 from the server means the chapter asks before charging.
            assertEquals(1, player.getChapter().consumptionRemind);
            // the reminder sounds for the first paid chapter of the book only
            assertEquals(orderNum == 3 ? made + 1 : made, players.size());
            assertTrue(dialogText().contains("需付费收听"));
            // Confirming buys the chapter, after which it plays from its own address.
            confirm(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            waitForChapter(orderNum);
            assertEquals(source("a1", orderNum), playing().getDataSource());
        }
        // a bought chapter plays at once
        play(activity, 3);
        assertTrue(player.isPlaying());
        assertEquals(source("a1", 3), playing().getDataSource());
    }

    @Test
    public void replacedDroppedAndStoppedPlayersAreReleased() throws Exception {
        AudioBookActivity activity = openBook("a1");
        play(activity, 2);
        // Switching chapters released the first player instead of only stopping it.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        // a paid chapter drops the player for its prompt
        play(activity, 3);
        // Index 1 is chapter 2's player, dropped when the paid chapter's prompt took over.
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        play(activity, 1);
        player.stop();
        // stop() releases the current player too.
        assertEquals(ShadowMediaPlayer.State.END, playing().getState());
    }

    @Test
    public void aPreparingChapterStartsOnlyWhenItIsPreparedAndNotPaused() throws Exception {
        AudioBookActivity activity = openBook("a1");
        // chapter 2 prepares in a second, chapter 1 now in two
        ShadowMediaPlayer.addMediaInfo(source("a1", 2), new ShadowMediaPlayer.MediaInfo(60000, 1000));
        ShadowMediaPlayer.addMediaInfo(source("a1", 1), new ShadowMediaPlayer.MediaInfo(60000, 2000));
        // Chapter 1 is asked for before chapter 2 has prepared, so two prepares overlap.
        play(activity, 2);
        play(activity, 1);
        // After one second chapter 2's prepare is done, but chapter 1 needs two seconds and is
        // still preparing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // chapter 2's prepare does not start chapter 1; paused while preparing, it is not started
        assertEquals(ShadowMediaPlayer.State.PREPARING, playing().getState());
        player.pause();
        // Chapter 1's prepare now finishes, but the pause made while it was preparing keeps it
        // from starting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.PREPARED, playing().getState());
    }

    @Test
    public void completionPlaysTheNextChapterAndPausesAtTheLast() throws Exception {
        // Book a2 has two chapters, so chapter 2 is its last.
        AudioBookActivity activity = openBook("a2");
        // 61 seconds passes the 60000 ms length, so chapter 1 completes and chapter 2 starts by
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitForChapter(2);
        assertFalse(activity.findViewById(R.id.audio_next_button).isEnabled());
        // The last chapter completes with nothing after it, so the player pauses and stays on
        // chapter 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(player.isPlaying());
        assertEquals(2, player.getChapter().orderNum);
        assertEquals(ShadowMediaPlayer.State.PAUSED, playing().getState());
    }
}
