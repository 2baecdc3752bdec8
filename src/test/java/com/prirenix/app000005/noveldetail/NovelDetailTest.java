/*
 * Robolectric tests of NovelDetailActivity and the screens it opens, run against the local
 * server's books 1001, 1002, 1003 and 1 and the unknown id 9999. Each test opens a screen with
 * open(), reads rows by view type through row(), and clicks views. It then checks the Intent that
 * the shadow activity recorded, and builds the next activity from that Intent when that activity's
 * behaviour is under test. Shelf, purchase and like tests log in with accounts named by
 * System.nanoTime, so each starts with an account of its own. Asynchronous results are awaited
 * with TestSupport.waitFor, and timed work is advanced with the main looper's idleFor.
 */
package com.prirenix.app000005.noveldetail;

import static com.prirenix.app000005.noveldetail.DetailTestSupport.adapter;
import static com.prirenix.app000005.noveldetail.DetailTestSupport.login;
import static com.prirenix.app000005.noveldetail.DetailTestSupport.open;
import static com.prirenix.app000005.noveldetail.DetailTestSupport.row;
import static com.prirenix.app000005.noveldetail.DetailTestSupport.types;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.TestSupport;
import com.prirenix.app000005.WebshellActivity;
import com.prirenix.app000005.account.AccountManager;
import com.prirenix.app000005.common.callback.HttpCallback;
import com.prirenix.app000005.common.share.ShareActivity;
import com.prirenix.app000005.common.utils.BookCacheUtils;
import com.prirenix.app000005.model.AudioChapter;
import com.prirenix.app000005.model.Novel;
import com.prirenix.app000005.novelcatalog.NovelCatalogActivity;
import com.prirenix.app000005.novelcomments.NovelCommentsActivity;
import com.prirenix.app000005.novelcomments.WriteCommentActivity;
import com.prirenix.app000005.personalcenter.CommentDetailActivity;
import com.prirenix.app000005.personalcenter.LoginActivity;
import com.prirenix.app000005.reader.ReaderActivity;
import com.prirenix.app000005.reward.ChooseRewardMoneyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import localapi.ApiServer;
import platform.http.callback.EmptyCallback;

@RunWith(RobolectricTestRunner.class)
public class NovelDetailTest {

    /**
     * Adapter view types of the head, latest-chapter and comment rows, the same numbers that
     * types() reports.
     */
    private static final int HEAD = 0, NEW_CHAPTER = 1, COMMENT = 3;

    private static Intent next(Activity activity, Class<?> cls) {
        // Takes the next recorded start off the shadow's queue, so each call consumes one intent
        // and the calls must follow the order of the clicks.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void novelDetailScreen() throws Exception {
        NovelDetailActivity activity = open(NovelDetailActivity.class, "1001");
        View head = row(activity, HEAD, 0);
        assertEquals("星河彼岸", ((TextView) head.findViewById(R.id.novel_detail_name_text_view)).getText().toString());
        assertEquals("连载中", ((TextView) head.findViewById(R.id.novel_detail_status_text_view)).getText().toString());
        assertEquals("第四章 跃迁", ((TextView) row(activity, NEW_CHAPTER, 0)
                .findViewById(R.id.novel_detail_chapter_title_text_view)).getText().toString());
        assertEquals("本书由作者授权发布，版权所有", activity.footerText.getText().toString());

        // add to shelf: login first, then the button turns to "已在书架"
        head.findViewById(R.id.novel_detail_add_to_bookshelf_button).performClick();
        // Adding to the shelf while logged out starts LoginActivity for a result instead of adding
        // the book.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        login(activity, "detail-" + System.nanoTime());
        // Delivering RESULT_OK for that request lets the activity carry on with the shelf add, now
        // that an account is logged in.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
        // row() is called again because each call binds a new view; the view held in head keeps
        // its old state.
        TestSupport.waitFor(() -> !row(activity, HEAD, 0).findViewById(R.id.novel_detail_add_to_bookshelf_button).isEnabled());
        assertEquals("已在书架", ((TextView) row(activity, HEAD, 0)
                .findViewById(R.id.novel_detail_add_to_bookshelf_button)).getText().toString());

        activity.findViewById(R.id.common_title_bar_right_button).performClick();
        // The share button passes the share address of book 1001 to ShareActivity as an extra.
        assertEquals("https://share.example.com/book/1001", next(activity, ShareActivity.class).getStringExtra(ShareActivity.EXTRA_URL));

        row(activity, HEAD, 0).findViewById(R.id.novel_detail_reward_button).performClick();
        assertEquals("1001", next(activity, ChooseRewardMoneyActivity.class).getStringExtra("novelId"));

        // write: the norms first, then the editor; the new comment is listed on the detail page
        row(activity, COMMENT, 0).findViewById(R.id.novel_detail_write_comments_button).performClick();
        // Writing first shows the norms dialog; only agreeing to it starts WriteCommentActivity.
        Dialog norms = ShadowDialog.getLatestDialog();
        norms.findViewById(R.id.btn_norm_agree).performClick();
        WriteCommentActivity write = Robolectric.buildActivity(WriteCommentActivity.class,
                next(activity, WriteCommentActivity.class)).setup().get();
        String text = "好看 " + System.nanoTime();
        ((EditText) write.findViewById(R.id.et_comment_content)).setText(text);
        write.findViewById(R.id.btn_comment_submit).performClick();
        // Submitting refreshes the detail, and the new comment becomes the first comment of the
        // Novel held as item 0.
        TestSupport.waitFor(() -> adapter(activity).getCount() > 0
                && ((Novel) adapter(activity).getItem(0)).comments.get(0).content.equals(text));
        assertTrue(write.isFinishing());
        assertEquals(text, ((TextView) row(activity, COMMENT, 0)
                .findViewById(R.id.comments_item_comments_text_view)).getText().toString());

        // a comment opens with its replies; the foot opens all comments
        View seeded = row(activity, COMMENT, 2);
        // The third comment row (index 2) has one reply; clicking its body opens
        // CommentDetailActivity for a result.
        seeded.findViewById(R.id.ll_novel_detail_comment_body).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        CommentDetailActivity replies = Robolectric.buildActivity(CommentDetailActivity.class, detail).setup().get();
        ListView replyList = replies.findViewById(R.id.lv_replies);
        TestSupport.waitFor(() -> replyList.getAdapter() != null);
        assertEquals(1, replyList.getAdapter().getCount());
        // The foot of the row opens the full comments list, which must load at least three
        // comments.
        seeded.findViewById(R.id.ll_novel_detail_comment_foot).performClick();
        NovelCommentsActivity all = Robolectric.buildActivity(NovelCommentsActivity.class,
                next(activity, NovelCommentsActivity.class)).setup().get();
        TestSupport.waitFor(() -> all.getComments().size() >= 3);

        // the catalog lists the chapters; a chapter opens the reader at it
        row(activity, NEW_CHAPTER, 0).findViewById(R.id.tv_catalog).performClick();
        NovelCatalogActivity catalog = Robolectric.buildActivity(NovelCatalogActivity.class,
                next(activity, NovelCatalogActivity.class)).setup().get();
        ListView chapters = catalog.findViewById(R.id.lv_catalog);
        TestSupport.waitFor(() -> chapters.getAdapter() != null);
        // Book 1001 has four chapters in its catalog.
        assertEquals(4, chapters.getAdapter().getCount());
        // Position 1 is the second chapter, so the reader is started with ORDER_NUM 2.
        chapters.performItemClick(null, 1, 1);
        Intent reader = next(catalog, ReaderActivity.class);
        assertEquals("1001", reader.getStringExtra("NOVEL_ID"));
        assertEquals(2, reader.getIntExtra("ORDER_NUM", 0));
    }

    @Test
    public void rowsFollowTheBlocksPresent() throws Exception {
        // head, latest chapter, banner ad, ad, reward, 2 comments, author's books, suggestions,
        // three-book suggestions, ad suggestion (the unknown recommend type 3 gets no row)
        NovelDetailActivity full = open(NovelDetailActivity.class, "1001");
        // "(3,)+" accepts one or more comment rows, so comments written to 1001 don't change
        // whether the pattern matches.
        assertTrue(types(full).matches("0,1,10,6,2,(3,)+4,5,7,9"));
        NovelDetailActivity plain = open(NovelDetailActivity.class, "1003");
        // Book 1003 has only the head, latest-chapter, reward and comment blocks.
        assertEquals("0,1,2,3", types(plain));
        // With no comments, the comment row is a placeholder: its body is hidden and its foot
        // still shows.
        View placeholder = row(plain, COMMENT, 0);
        assertEquals(View.GONE, placeholder.findViewById(R.id.ll_novel_detail_comment_body).getVisibility());
        assertEquals(View.VISIBLE, placeholder.findViewById(R.id.ll_novel_detail_comment_foot).getVisibility());
        // This book's footer is hidden, unlike 1001, whose footer text novelDetailScreen checks.
        assertEquals(View.GONE, plain.footerView.getVisibility());
        // a book of the home screen: its header data and latest chapter
        NovelDetailActivity home = open(NovelDetailActivity.class, "1");
        assertEquals("0,1,2,3", types(home));
        assertEquals("4.1万字", ((TextView) row(home, HEAD, 0).findViewById(R.id.novel_detail_words_count_text_view)).getText().toString());
    }

    @Test
    public void limitedTimeBlockCountsDownAndHidesAtTheEnd() throws Exception {
        NovelDetailActivity activity = open(NovelDetailActivity.class, "1001");
        // the header as the list shows it (a view's posts run while it is attached)
        View head = ((ListView) activity.findViewById(R.id.novel_detail_list_view)).getChildAt(0);
        // Lets the countdown update posted on the attached header run before its text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, head.findViewById(R.id.rl_limit_and_free).getVisibility());
        String hours = ((TextView) head.findViewById(R.id.tv_limit_price_hour)).getText().toString();
        // Either hour value passes, so the check does not depend on exactly how much of the offer
        // remains when it runs.
        assertTrue(hours, hours.equals("01") || hours.equals("02"));

        ((Novel) adapter(activity).getItem(0)).limitEndTime = System.currentTimeMillis() / 1000 - 1;
        // limitEndTime is in seconds and now lies one second in the past; idling one second lets
        // the countdown see the ended offer and hide the block.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, head.findViewById(R.id.rl_limit_and_free).getVisibility());
    }

    @Test
    public void discountPageBuysTheWholeBookFromTheBalance() throws Exception {
        NovelDetailActivity activity = open(NovelDetailActivity.class, "1002");
        login(activity, "discount-" + System.nanoTime());
        // Tapping the limited-offer block opens WebshellActivity on the discount page.
        row(activity, HEAD, 0).findViewById(R.id.rl_limit_and_free).performClick();
        WebshellActivity web = Robolectric.buildActivity(WebshellActivity.class, next(activity, WebshellActivity.class)).setup().get();
        // The URL the WebView loaded is fetched directly from the local server as HTML.
        String page = shadowOf((WebView) web.findViewById(R.id.webshell_webview)).getLastLoadedUrl();
        assertTrue(TestSupport.page(page).contains("限时价：100书豆（原价200书豆）"));
        // The page URL already carries a query, so buy=1 is appended with "&"; a fresh account has
        // a balance of 0 and is refused.
        assertTrue(TestSupport.page(page + "&buy=1").contains("书豆余额不足"));
        // After the refused buy, chapter 2 still has to be paid for.
        assertEquals(1, read("1002", 2).needPay);

        ApiServer.setBalance(AccountManager.getInstance().getUid(), 100);
        // A balance of 100 exactly covers the price of 100, so the buy goes through and chapter 2
        // then comes back with its text.
        assertTrue(TestSupport.page(page + "&buy=1").contains("已购买"));
        assertTrue(read("1002", 2).paragraphs.size() > 1);
        // the detail of the bought book shows no offer
        assertEquals(View.GONE, row(open(NovelDetailActivity.class, "1002"), HEAD, 0).findViewById(R.id.rl_limit_and_free).getVisibility());
    }

    /** A chapter as the reader asks for it. */
    private static AudioChapter read(String novelId, int order) throws Exception {
        // A one-element array lets the callback hand the chapter out, and waitFor polls until it
        // is set.
        AudioChapter[] chapter = new AudioChapter[1];
        Map<String, String> params = new HashMap<>();
        params.put("novel_id", novelId);
        params.put("order_num", String.valueOf(order));
        BookCacheUtils.fetchChapter(params, new HttpCallback<AudioChapter>() {
            @Override
            public void onSuccess(AudioChapter data) {
                chapter[0] = data;
            }
        });
        TestSupport.waitFor(() -> chapter[0] != null);
        return chapter[0];
    }

    @Test
    public void shelfAndBookErrors() throws Exception {
        NovelDetailActivity unknown = open(NovelDetailActivity.class, "9999");
        // An unknown id shows the no-book view instead of rows.
        assertTrue(unknown.findViewById(R.id.ll_book_no).isShown());

        // 20004: already on the shelf (added elsewhere) counts as added
        NovelDetailActivity activity = open(NovelDetailActivity.class, "1002");
        login(activity, "shelf-" + System.nanoTime());
        boolean[] added = new boolean[1];
        // Putting the book on the shelf through BookCacheUtils first means the button's own add
        // meets the already-on-shelf answer.
        BookCacheUtils.addToShelf("1002", new EmptyCallback() {
            @Override
            public void onSuccess() {
                added[0] = true;
            }
        });
        TestSupport.waitFor(() -> added[0]);
        row(activity, HEAD, 0).findViewById(R.id.novel_detail_add_to_bookshelf_button).performClick();
        // That answer still gives the success toast and disables the button.
        TestSupport.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(row(activity, HEAD, 0).findViewById(R.id.novel_detail_add_to_bookshelf_button).isEnabled());
    }

    @Test
    public void likeCountsUpOnce() throws Exception {
        NovelDetailActivity activity = open(NovelDetailActivity.class, "1001");
        login(activity, "like-" + System.nanoTime());
        TextView like = row(activity, COMMENT, 0).findViewById(R.id.comments_item_like_button);
        // The like count before the click, read from the freshly bound row.
        int before = Integer.parseInt(like.getText().toString());
        like.performClick();
        TestSupport.waitFor(() -> like.getText().toString().equals(String.valueOf(before + 1)));

        // Lets the work from the first like finish on the main looper before the second click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        like.performClick();
        TestSupport.waitFor(() -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
        // The second click only shows a toast; the count stays one above where it began.
        assertEquals(String.valueOf(before + 1), like.getText().toString());
    }
}
