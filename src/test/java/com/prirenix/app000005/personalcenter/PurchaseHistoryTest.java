/*
 * Robolectric tests of PurchaseHistoryActivity as it is reached through PushRouter links. Each
 * test logs in by phone on the local server and opens a purchase_history link, which may carry a
 * filter query. It then builds the activity from the intent that PushRouter started. Rows are read
 * through the adapter with header and footer views left out, and controls without ids are found by
 * their text. Phone 13800000000 has 12 purchases, 3 of them rewards, and 13900000000 has none.
 */
package com.prirenix.app000005.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.TestSupport;
import com.prirenix.app000005.WebshellActivity;
import com.prirenix.app000005.common.Constants;
import com.prirenix.app000005.common.push.PushRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PurchaseHistoryTest {

    private Activity open(String phone) throws Exception {
        // Opens the history with no filter.
        return open(phone, "wandu://purchase_history").get();
    }

    private ActivityController<PurchaseHistoryActivity> open(String phone, String link) throws Exception {
        TestSupport.server();
        Activity login = TestSupport.loginByPhone(phone);

        // PushRouter turns the link into an activity start on the login screen, so the next
        // started intent is that start.
        PushRouter.openUrl(login, link);
        Intent intent = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(PurchaseHistoryActivity.class, intent).setup();
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.lv_mine_account_purchase_history_list);
    }

    /** The purchase rows shown: each row's detail text, in order. */
    private static String rows(Activity activity) {
        ListView list = list(activity);
        StringBuilder details = new StringBuilder();
        // The positions from the header count up to just before the footers are the purchase rows.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            // getView with a null convertView binds a fresh row, so rows outside the visible area
            // are read as well.
            View row = list.getAdapter().getView(i, null, list);
            // A '|' follows each detail text, which keeps the prefix and suffix checks exact.
            details.append(((TextView) row.findViewById(R.id.tv_mine_account_purchase_history_item_detail)).getText()).append('|');
        }
        return details.toString();
    }

    private static TextView findText(View view, String text) {
        // contentEquals compares the text as a CharSequence, which may be a Spanned rather than a
        // String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // Searches the children depth-first and returns the first match in child order, or null if
        // there is none.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int count(Activity activity) {
        ListView list = list(activity);
        // The adapter count without header and footer views, that is, the purchases loaded so far.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void listsPurchasesNewestFirstTenAtATime() throws Exception {
        Activity activity = open("13800000000");
        // The first page loads 10 of the 12 purchases, newest first.
        TestSupport.waitFor(() -> count(activity) == 10);
        assertTrue(rows(activity).startsWith("打赏《山河旧梦》|《山河旧梦》第11章|"));

        // Measuring and laying out the list at a tall fixed size gives it child views; findText
        // walks only child views, so without this it finds no load-more text.
        list(activity).measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list(activity).layout(0, 0, 480, 5000);
        TextView more = findText(list(activity), "查看更多");
        more.performClick();
        // The second page adds the last 2 purchases, bringing the total to 12.
        TestSupport.waitFor(() -> count(activity) == 12);
        assertTrue(rows(activity).endsWith("《山河旧梦》第2章|《山河旧梦》第1章|"));
        // fewer than 10 on that page: no more loading
        assertEquals(View.GONE, more.getVisibility());

        // The hint opens the usage rules in WebshellActivity.
        activity.findViewById(R.id.tv_shudou_hint).performClick();
        Intent rules = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebshellActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals(Constants.usingRuleUrl, rules.getStringExtra("url"));
    }

    @Test
    public void aChosenFilterReloads() throws Exception {
        Activity activity = open("13800000000");
        TestSupport.waitFor(() -> count(activity) == 10);
        TextView filter = activity.findViewById(R.id.tv_filter);
        assertEquals("全部", filter.getText().toString());

        filter.performClick();
        ViewGroup panel = activity.findViewById(R.id.ll_filter);
        // The filter panel offers three choices.
        assertEquals(3, panel.getChildCount());
        // each row keeps its own height; none fills the panel
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(panel.getChildAt(0).getHeight(), panel.getChildAt(2).getHeight());
        // The first choice is checked while the filter shows its default.
        assertEquals(View.VISIBLE, panel.getChildAt(0).findViewById(R.id.iv_check).getVisibility());
        ((View) findText(panel, "打赏").getParent()).performClick();

        // Choosing the reward filter reloads the list to its 3 rows and closes the panel.
        TestSupport.waitFor(() -> count(activity) == 3);
        assertEquals("打赏", filter.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_filter).getVisibility());
    }

    @Test
    public void aRecreatedScreenKeepsTheFilterItOpenedWith() throws Exception {
        // The filter comes from the link's query.
        ActivityController<PurchaseHistoryActivity> screen = open("13800000000", "wandu://purchase_history?filter=reward");
        // recreate rebuilds the activity from the same intent, so the reload after it must still
        // apply the reward filter.
        screen.recreate();
        TestSupport.waitFor(() -> count(screen.get()) == 3);
        assertEquals("打赏", ((TextView) screen.get().findViewById(R.id.tv_filter)).getText().toString());
    }

    @Test
    public void emptyHistoryShowsItsText() throws Exception {
        // This account has no purchases.
        Activity activity = open("13900000000");
        // The wait also covers the time before the empty view is set, then checks that it shows
        // the empty text and is visible.
        TestSupport.waitFor(() -> list(activity).getEmptyView() != null
                && "暂无消费记录".contentEquals(((TextView) list(activity).getEmptyView()).getText())
                && list(activity).getEmptyView().getVisibility() == View.VISIBLE);
        assertEquals(0, count(activity));
    }
}
