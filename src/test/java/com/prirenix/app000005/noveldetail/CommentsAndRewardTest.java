/*
 * Robolectric tests for the reward screen and the comments list, run against the local ApiServer
 * that TestSupport.server() starts. The reward test logs a fresh account in and is refused at zero
 * balance. It then funds the account on the server, rewards 500, and reads that reward back from
 * the ranking row of NovelDetailActivity and from the page the row links to. The comments test
 * starts from a book with no comments, writes 11 through ApiRequest one at a time, and checks
 * paging and the newest-first sort. Each step waits with TestSupport.waitFor because the requests
 * finish asynchronously.
 */
package com.prirenix.app000005.noveldetail;

import static com.prirenix.app000005.noveldetail.DetailTestSupport.login;
import static com.prirenix.app000005.noveldetail.DetailTestSupport.open;
import static com.prirenix.app000005.noveldetail.DetailTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.TestSupport;
import com.prirenix.app000005.account.AccountManager;
import com.prirenix.app000005.common.api.ApiRequest;
import com.prirenix.app000005.common.callback.HttpCallback;
import com.prirenix.app000005.novelcomments.NovelCommentsActivity;
import com.prirenix.app000005.reward.ChooseRewardMoneyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import localapi.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CommentsAndRewardTest {

    @Test
    public void rewardIsRefusedBeyondTheBalance() throws Exception {
        TestSupport.server();
        // A name unique to each run, so the server creates a new account and the ranking row can
        // be matched to this test's reward alone.
        String name = "reward-" + System.nanoTime();
        login(Robolectric.buildActivity(Activity.class).setup().get(), name);
        Intent intent = new Intent().putExtra("novelId", "1003").putExtra("novelName", "山海食记")
                .putExtra("novelAuthor", "阿禾").putExtra("from", 1);
        ChooseRewardMoneyActivity reward = Robolectric.buildActivity(ChooseRewardMoneyActivity.class, intent).setup().get();
        TextView balance = reward.findViewById(R.id.tv_reward_balance);
        // The balance loads asynchronously, so the test waits for the zero-balance text before the
        // first click; that click is then judged against a balance of 0.
        TestSupport.waitFor(() -> balance.getText().toString().equals("余额：0书豆"));

        reward.findViewById(R.id.btn_reward).performClick();
        TestSupport.waitFor(() -> "书豆余额不足".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal keeps the screen open; only a successful reward finishes it, which the wait
        // further down relies on.
        assertFalse(reward.isFinishing());

        ApiServer.setBalance(AccountManager.getInstance().getUid(), 1000);
        reward.findViewById(R.id.rb_reward_500).performClick();
        // Runs the main-looper work that the radio click posted before the reward is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        reward.findViewById(R.id.btn_reward).performClick();
        TestSupport.waitFor(reward::isFinishing);
        // The 1000 funded on the server minus the 500 reward leaves 500 in the user info held by
        // AccountManager.
        assertEquals(500, AccountManager.getInstance().getUserInfo().balance);

        // Row type 2 is the reward ranking block of the detail list; row() binds its first such
        // row fresh.
        View rank = row(open(NovelDetailActivity.class, "1003"), 2, 0);
        assertEquals(name, ((TextView) rank.findViewById(R.id.reward_item_user_name_1)).getText().toString());
        assertEquals("500书豆", ((TextView) rank.findViewById(R.id.reward_item_user_money_1)).getText().toString());
        // the ranking opens its page, with the reward made here
        rank.findViewById(R.id.ll_reward_item).performClick();
        // The click starts an activity with a url extra, and that page is fetched as HTML from the
        // local server.
        String page = TestSupport.page(shadowOf((Activity) rank.getContext()).getNextStartedActivity().getStringExtra("url"));
        assertTrue(page.contains("<li>" + name + " 500书豆</li>"));
    }

    @Test
    public void commentsListShowsEmptyPagesAndSorts() throws Exception {
        TestSupport.server();
        Intent intent = new Intent().putExtra("NOVEL_ID", "1002").putExtra("NOVEL_NAME", "旧城往事");
        NovelCommentsActivity list = Robolectric.buildActivity(NovelCommentsActivity.class, intent).setup().get();
        // Book 1002 has no comments yet, so the empty text shows before anything is written.
        TestSupport.waitFor(() -> list.findViewById(R.id.tv_comments_empty).isShown());

        login(list, "comments-" + System.nanoTime());
        // A one-element array lets the anonymous callback count successes, since captured locals
        // must be effectively final.
        int[] written = new int[1];
        for (int i = 0; i < 11; i++) {
            Map<String, String> params = new HashMap<>();
            params.put("novel_id", "1002");
            params.put("rating", "4");
            params.put("content", "c" + i);
            new ApiRequest("/comment/write").send(params, new HttpCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    written[0]++;
                }
            });
            // Each write is awaited before the next one, so the comments are stored in the order
            // c0 to c10.
            int expected = i + 1;
            TestSupport.waitFor(() -> written[0] == expected);
        }

        // Reloads the first page: 10 of the 11 comments, oldest first, as c0 at the top shows.
        list.onRetry();
        TestSupport.waitFor(() -> list.getComments().size() == 10);
        assertFalse(list.findViewById(R.id.tv_comments_empty).isShown());
        assertEquals("c0", list.getComments().get(0).content);
        // The second page holds the one remaining comment, giving 11 in total.
        list.onLoadMore();
        TestSupport.waitFor(() -> list.getComments().size() == 11);

        // Switching to newest-first reloads from the first page, so c10 leads and the list is back
        // to 10 entries.
        list.findViewById(R.id.rb_sort_new).performClick();
        TestSupport.waitFor(() -> list.getComments().get(0).content.equals("c10"));
        assertTrue(list.getComments().size() == 10);
    }
}
