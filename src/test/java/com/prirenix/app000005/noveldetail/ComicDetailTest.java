/*
 * Checks the comic detail screen using the helpers imported from DetailTestSupport. The first test
 * walks through the head row and adding to the bookshelf behind a login. It then checks the share
 * link, the contents view with its order box, opening a chapter, and going back to details. The
 * second test posts DetailRefreshEvent twice, the second time while the first refresh's chapters
 * are still loading, and expects three chapters at the end.
 */
package com.prirenix.app000005.noveldetail;

import static com.prirenix.app000005.noveldetail.DetailTestSupport.adapter;
import static com.prirenix.app000005.noveldetail.DetailTestSupport.login;
import static com.prirenix.app000005.noveldetail.DetailTestSupport.open;
import static com.prirenix.app000005.noveldetail.DetailTestSupport.row;
import static com.prirenix.app000005.noveldetail.DetailTestSupport.types;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.TestSupport;
import com.prirenix.app000005.comic.ComicReaderActivity;
import com.prirenix.app000005.common.share.ShareActivity;
import com.prirenix.app000005.model.DetailRefreshEvent;
import com.prirenix.app000005.model.Novel;
import com.prirenix.app000005.personalcenter.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class ComicDetailTest {

    /**
     * HEAD_COMIC and CHAPTER are row types as types() reports them. For example,
     * "10,1,12,13,13,13" is the head, the switch row, one row of type 12, then three chapters.
     * SWITCH is the list child position of the switch row.
     */
    private static final int SWITCH = 1, HEAD_COMIC = 10, CHAPTER = 13;

    @Test
    public void comicDetailScreen() throws Exception {
        ComicDetailActivity activity = open(ComicDetailActivity.class, "2001");
        assertEquals("猫的报恩", ((TextView) row(activity, HEAD_COMIC, 0)
                .findViewById(R.id.novel_detail_name_text_view)).getText().toString());
        // The head can show before the chapters arrive; item 0 is the Novel, and its chapterList
        // reaches three once they have loaded.
        TestSupport.waitFor(() -> ((Novel) adapter(activity).getItem(0)).chapterList.size() == 3);

        TextView addButton = activity.findViewById(R.id.add_to_bookshelf_button);
        addButton.performClick();
        // Adding needs a signed-in user, so the click first asks LoginActivity for a result.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // nanoTime makes the name differ on every run; the RESULT_OK reply then lets the add go
        // on.
        login(activity, "comic-" + System.nanoTime());
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
        // The add completes later, so the test polls until the button is disabled.
        TestSupport.waitFor(() -> !addButton.isEnabled());
        assertEquals("已在书架", addButton.getText().toString());

        activity.findViewById(R.id.common_title_bar_right_button).performClick();
        assertEquals("https://share.example.com/book/2001",
                shadowOf(activity).getNextStartedActivity().getStringExtra(ShareActivity.EXTRA_URL));

        // contents: the title and the chapters in order; the box switches to the reverse order
        ListView list = activity.findViewById(R.id.novel_detail_list_view);
        // The switch row's contents button changes the list to the contents view.
        list.getChildAt(SWITCH).findViewById(R.id.table_of_contents__button).performClick();
        assertEquals("10,1,12,13,13,13", types(activity));
        assertEquals("第1话 雨夜", title(activity));
        // Queued main-thread work is run first, so it cannot overtake the order box click.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.table_of_contents_order_check_box).performClick();
        // Reversing the order moves the third chapter to the top but leaves the row types
        // unchanged.
        assertEquals("第3话 报恩计划", title(activity));
        assertEquals("10,1,12,13,13,13", types(activity));

        row(activity, CHAPTER, 0).performClick();
        assertEquals(ComicReaderActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        list.getChildAt(SWITCH).findViewById(R.id.detail_button).performClick();
        // Back on details, no chapter rows of type 13 remain.
        assertFalse(types(activity).contains("13"));
    }

    @Test
    public void aRefreshWhileTheChaptersLoadReloadsThem() throws Exception {
        ComicDetailActivity activity = open(ComicDetailActivity.class, "2001");
        for (int i = 0; i < 2; i++) { // the second refresh comes while the first one's chapters load
            // The item before the refresh; a different object in slot 0 means the detail reply has
            // come back.
            Object loaded = adapter(activity).getItem(0);
            EventBus.getDefault().post(new DetailRefreshEvent());
            for (int j = 0; j < 1000 && adapter(activity).getItem(0) == loaded; j++) { // up to the detail's reply
                Thread.sleep(10);
                // Only one main-looper task runs per round, so the second refresh is posted before
                // the first one's chapter load can finish.
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // After both refreshes the chapter list still ends with three entries.
        TestSupport.waitFor(() -> ((Novel) adapter(activity).getItem(0)).chapterList.size() == 3);
    }

    private static String title(Activity activity) {
        return ((TextView) row(activity, CHAPTER, 0).findViewById(R.id.chapter_title_text_view)).getText().toString();
    }
}
