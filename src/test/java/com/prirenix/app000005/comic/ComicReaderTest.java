/*
 * Tests open comic chapters the way a pushed link does: PushRouter starts the reader from a URL
 * and the reader is built from the intent it started. They check that a free chapter, or a paid
 * one once bought, shows its pages, and that an unbought paid chapter shows the charge panel
 * instead, with the balance, price and publisher, and buttons whose targets depend on login. The
 * price holder is also tested on its own for the discount and VIP cases.
 */
package com.prirenix.app000005.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.TestSupport;
import com.prirenix.app000005.account.AccountManager;
import com.prirenix.app000005.comic.holder.ComicNotEnoughMoneyViewHolder;
import com.prirenix.app000005.common.Constants;
import com.prirenix.app000005.common.push.PushRouter;
import com.prirenix.app000005.common.utils.ChineseConverter;
import com.prirenix.app000005.reader.ColorSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import localapi.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ComicReaderTest {

    /**
     * A bare Activity hosts openUrl; the reader is then built from the intent the router started,
     * and the method returns once the title is filled in, meaning the chapter has loaded.
     */
    private ComicReaderActivity open(String novelId, int chapterId) throws Exception {
        TestSupport.server();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PushRouter.openUrl(host, "wandu://comic_read?id=" + novelId + "&chapter_id=" + chapterId);
        ComicReaderActivity activity = Robolectric.buildActivity(ComicReaderActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> text(activity, R.id.comic_title_text_view).length() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String url(Activity activity) {
        // Each call takes one started intent off the queue, so every click is followed by its own
        // call.
        return shadowOf(activity).getNextStartedActivity().getStringExtra("url");
    }

    @Test
    public void freeChapterShowsItsPagesAndAPaidOneTheChargePageUntilBought() throws Exception {
        ComicReaderActivity free = open("7", 1); // a comic of the home screen
        // A free chapter lists its pages instead of the charge panel.
        assertEquals(1, ((ListView) free.findViewById(R.id.comic_pages_list_view)).getAdapter().getCount());

        ComicReaderActivity paid = open("2001", 3);
        assertEquals("第3话 报恩计划", text(paid, R.id.tv_chapter_name));
        // The expected texts go through the same converter as the view's texts, so they match
        // whichever script the converter is set to.
        assertEquals(ChineseConverter.getInstance().convert("账户余额：0书豆 0书券"), text(paid, R.id.need_charge_balance_text_view));
        assertEquals(ChineseConverter.getInstance().convert("本章原价：30书豆"), text(paid, R.id.need_charge_original_price_text_view));
        assertEquals("本漫画由小满工作室授权发布", text(paid, R.id.need_charge_logged_in_publisher_text_view));
        paid.findViewById(R.id.need_charge_charge_button).performClick();
        assertEquals(Constants.appPayUrl, url(paid));
        paid.findViewById(R.id.need_charge_logged_in_banner_image_view).performClick();
        assertEquals(Constants.API_BASE_URL + "/user/app_pay", url(paid));
        paid.findViewById(R.id.need_charge_privileges_button).performClick();
        // Before login the privileges button starts nothing.
        assertNull(shadowOf(paid).getNextStartedActivity());

        AccountManager accounts = AccountManager.getInstance();
        accounts.loginByThirdParty(paid, "union", "", "facebook", "读者", "open-2", "token", "");
        TestSupport.waitFor(accounts::isLoggedIn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the button's repeat guard
        paid.findViewById(R.id.need_charge_privileges_button).performClick();
        // After login the VIP page gets the user's uid and token as query parameters.
        assertEquals(Constants.userVipUrl + "?uid=" + accounts.getUid() + "&token=" + accounts.getToken(), url(paid));

        // A balance of 30 matches the original price shown above, so reopening the chapter buys it
        // and shows its page.
        ApiServer.setBalance(accounts.getUid(), 30);
        ComicReaderActivity bought = open("2001", 3);
        assertEquals(1, ((ListView) bought.findViewById(R.id.comic_pages_list_view)).getAdapter().getCount());
    }

    @Test
    public void pricesShowTheDiscountRateOrWhyTheVipLevelHasNone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A throwaway FrameLayout serves as the parent, with the first theme.
        ComicNotEnoughMoneyViewHolder holder = new ComicNotEnoughMoneyViewHolder(activity, new FrameLayout(activity),
                ColorSetting.THEMES[0]);
        ComicChapter chapter = new ComicChapter();
        // VIP level 2 with discountState still 0: the label explains that this level gets no
        // discount, and the discount text is hidden.
        chapter.vipLevel = 2;
        chapter.discountPrice = 24;
        holder.setData(chapter);
        assertEquals(ChineseConverter.getInstance().convert("VIP2不能享受订阅折扣"), holder.getActualLabelTextView().getText().toString());
        assertEquals(View.VISIBLE, holder.getActualLabelTextView().getVisibility());
        assertEquals(View.GONE, holder.getOfferDiscountTextView().getVisibility());

        // With discountState 1 the rate shows as 8.5, the label hides, and the price line uses
        // discountPrice, here 24.
        chapter.discountState = 1;
        chapter.discountRate = 8.5f;
        holder.setData(chapter);
        assertEquals(ChineseConverter.getInstance().convert("8.5折"), holder.getOfferDiscountTextView().getText().toString());
        assertEquals(View.VISIBLE, holder.getOfferDiscountTextView().getVisibility());
        assertEquals(View.GONE, holder.getActualLabelTextView().getVisibility());
        assertEquals(ChineseConverter.getInstance().convert("折扣价格：24书豆"), holder.getActualPriceTextView().getText().toString());
    }
}
