/*
 * Exercises the search screen under Robolectric. open() seeds the saved history in PrefUtils,
 * builds SearchActivity and waits for the recommendations, and helpers read back the result
 * adapter's novel ids and the history chips. Typing asks for suggestions, while the keyboard's
 * search action submits a full search, which shows a loading dialog and records the text in the
 * history. The tests check row order and paging, the history rules, the routed hint, and that
 * suggestion replies arriving late are dropped.
 */
package com.prirenix.app000005.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.TestSupport;
import com.prirenix.app000005.common.push.PushRouter;
import com.prirenix.app000005.common.utils.PrefUtils;
import com.prirenix.app000005.widget.XFlowLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private SearchActivity activity;
    private EditText box;
    private SearchResultAdapter adapter;

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @After
    public void tearDown() {
        // searchHint is static, so a hint routed in one test would otherwise show in the next.
        SearchActivity.searchHint = "";
    }

    private void open(String history) throws Exception {
        // Stored as a JSON array string such as ["海上"]; an empty string gives no history.
        PrefUtils.putString("search_history", history);
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        box = activity.findViewById(R.id.search_activity_keyword_edit_text);
        adapter = findAdapter();
        TestSupport.waitFor(() -> view(R.id.ll_search_rec).getVisibility() == View.VISIBLE);
    }

    private SearchResultAdapter findAdapter() {
        // ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added,
        // so this cast needs one, and the result adapter is unwrapped from it.
        HeaderViewListAdapter wrapped = (HeaderViewListAdapter)
                activity.<ListView>findViewById(R.id.search_result_list_view).getAdapter();
        return (SearchResultAdapter) wrapped.getWrappedAdapter();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        if (adapter.getItems() != null) {
            for (SearchNovel novel : adapter.getItems()) {
                ids.add(novel.novelId);
            }
        }
        return ids;
    }

    private List<String> chips() {
        XFlowLayout flow = activity.findViewById(R.id.fl_search_history);
        List<String> chips = new ArrayList<>();
        for (int i = 0; i < flow.getChildCount(); i++) {
            chips.add(((TextView) flow.getChildAt(i)).getText().toString());
        }
        return chips;
    }

    /** Searches the text and waits for the reply (no reply may reach a later test). */
    private void search(String text) throws Exception {
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Taken right after submitting, so it is the loading dialog; if no dialog showed, an
        // earlier one or null is taken instead.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !loading.isShowing());
    }

    @Test
    public void searchScreen() throws Exception {
        open("[\"海上\"]");
        assertEquals("热门搜索", ((TextView) view(R.id.tv_title)).getText().toString());
        assertEquals("剑起苍穹", ((TextView) view(R.id.novel_3_view).findViewById(R.id.novel_name_text_view)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.novel_4_view).getVisibility());
        assertEquals(List.of("海上"), chips());

        box.setText("剑");
        // Typing alone gives the seven suggestion rows and hides ll_aux.
        TestSupport.waitFor(() -> ids().size() == 7);
        assertEquals(View.GONE, view(R.id.ll_aux).getVisibility());

        // Submitting gives five full results and puts the text first in the history.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor(() -> ids().size() == 5);
        assertEquals(List.of("1", "3", "5", "6", "7"), ids());
        assertEquals(List.of("剑", "海上"), chips());

        // pulling up asks for the rows after the last one (last_id), until a page comes back empty
        activity.onLoadMore();
        TestSupport.waitFor(() -> ids().size() == 7);
        assertEquals(List.of("1", "3", "5", "6", "7", "9", "10"), ids());
        activity.onLoadMore();
        // The second load returns no rows, so the next-page id turns null and the count stays at
        // seven.
        TestSupport.waitFor(() -> adapter.getNextPageId() == null);
        assertEquals(7, ids().size());

        View row = activity.<ListView>findViewById(R.id.search_result_list_view).getChildAt(1);
        assertEquals("星河剑歌", ((TextView) row.findViewById(R.id.book_name_text_view)).getText().toString());
        assertEquals("wandu://novel?id=1&type=1", adapter.getItem(0).schema);
        // a row and a hot pick open their link (the detail route is the detail screens' issue)
        assertTrue(row.performClick());
        assertTrue(view(R.id.novel_1_view).performClick());

        view(R.id.search_activity_clear_button).performClick();
        assertEquals("", box.getText().toString());
        assertTrue(ids().isEmpty());
        assertEquals(View.VISIBLE, view(R.id.ll_aux).getVisibility());

        view(R.id.iv_search_history_delete).performClick();
        assertEquals(View.GONE, view(R.id.rl_history).getVisibility());
        // Deleting stores an empty string rather than removing the key, which the null default
        // here makes visible.
        assertEquals("", PrefUtils.getString("search_history", null));

        view(R.id.cancel_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachSearchGoesFirstInTheHistoryAtMostFiveWithoutRepeats() throws Exception {
        // Five entries is the cap: c moves to the front with the rest in order, then f is new, so
        // it goes first and e, the last, drops off.
        open("[\"a\",\"b\",\"c\",\"d\",\"e\"]");
        search("c");
        assertEquals(List.of("c", "a", "b", "d", "e"), chips());
        search("f");
        assertEquals(List.of("f", "c", "a", "b", "d"), chips());
        assertEquals("[\"f\",\"c\",\"a\",\"b\",\"d\"]", PrefUtils.getString("search_history", ""));
    }

    @Test
    public void anEmptyBoxWithTheDefaultHintSearchesNothing() throws Exception {
        // A search link with no words keeps the default hint; the empty submit below fills nothing
        // and records nothing.
        PushRouter.openUrl(RuntimeEnvironment.getApplication(), "wandu://search");
        open("");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("书名/作者/主角名", box.getHint().toString());
        assertEquals("", box.getText().toString());
        assertEquals("", PrefUtils.getString("search_history", ""));
    }

    @Test
    public void anEmptyBoxSearchesTheGivenHint() throws Exception {
        // The hint is the words parameter after URL decoding.
        PushRouter.openUrl(RuntimeEnvironment.getApplication(), "wandu://search?words=%E6%9E%97%E5%B0%8F%E9%B9%BF");
        open("");
        assertEquals("林小鹿", box.getHint().toString());
        // An empty submit searches the hint: it is copied into the box, gives rows 4 and 8 and
        // becomes the only chip.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("林小鹿", box.getText().toString());
        TestSupport.waitFor(() -> ids().size() == 2);
        assertEquals(List.of("4", "8"), ids());
        assertEquals(List.of("林小鹿"), chips());
    }

    @Test
    public void aSuggestionReplyForOlderTextIsDropped() throws Exception {
        open("");
        box.setText("剑");
        Thread.sleep(1000); // the reply waits on the main looper's queue while the box changes
        box.setText("");
        // Idling only now runs the reply for the earlier text; the box is empty by then, so items
        // stay null.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(adapter.getItems());
        assertEquals(View.VISIBLE, view(R.id.ll_aux).getVisibility());
    }

    @Test
    public void aSuggestionReplyForTheSubmittedTextIsDropped() throws Exception {
        open("");
        box.setText("剑");
        Thread.sleep(1000); // the reply waits on the main looper's queue while the text is submitted
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Each step sleeps 10 ms so replies can queue, then runs one main-looper task; the seven
        // suggestion rows must never show on the way to the five results. There are at most 1000
        // steps, about 10 seconds of sleep.
        for (int i = 0; i < 1000 && ids().size() != 5; i++) { // the replies in turn, the suggestions' first
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertNotEquals(7, ids().size());
        }
        assertEquals(List.of("1", "3", "5", "6", "7"), ids());
    }

    @Test
    public void noMatchShowsTheNoResultViewUntilTheTextChanges() throws Exception {
        open("[\"海上\"]");
        // A search with no match is still recorded, as the chips after clearing show.
        search("不存在的书");
        TestSupport.waitFor(() -> view(R.id.search_none).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.rl_history).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ll_aux).getVisibility());

        // Clearing the text hides the no-result view and brings the history back.
        view(R.id.search_activity_clear_button).performClick();
        assertEquals(View.GONE, view(R.id.search_none).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rl_history).getVisibility());
        assertEquals(List.of("不存在的书", "海上"), chips());
    }
}
