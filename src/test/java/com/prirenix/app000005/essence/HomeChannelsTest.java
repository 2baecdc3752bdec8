/*
 * Opens HomeActivity against the server from TestSupport and checks the essence pager. It covers
 * the channel tabs, each channel page's sections, the comic row's rotate and more buttons, pull to
 * refresh, the page chosen for each template, the promo entry and the ranking channel. The static
 * helpers find a page fragment by its pager tag, take the EssenceListAdapter out of the
 * XListView's header wrapper, and collect visible texts. Every controller that is opened goes into
 * opened so that tearDown destroys it. openHome first takes the PageQueueMainActivity start off
 * the queue, then waits for the shown page's view.
 */
package com.prirenix.app000005.essence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.limxing.xlistview.view.XListView;
import com.prirenix.app000005.HomeActivity;
import com.prirenix.app000005.R;
import com.prirenix.app000005.TestSupport;
import com.prirenix.app000005.common.AppConfigCache;
import com.prirenix.app000005.common.guide.PageQueueMainActivity;
import com.prirenix.app000005.common.model.ChannelUpdateEvent;
import com.prirenix.app000005.essence.channel.EssenceListAdapter;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class HomeChannelsTest {

    /**
     * Kept in creation order; aRecreatedHomeLoadsItsChannelPageAgain reads the first one back
     * after recreate.
     */
    private final List<ActivityController<HomeActivity>> opened = new ArrayList<>();

    /** The screens end, so that they leave the event bus. */
    @After
    public void tearDown() {
        for (ActivityController<HomeActivity> controller : opened) {
            controller.destroy();
        }
    }

    /** Opens the home screen and waits until the shown channel page is there. */
    private HomeActivity openHome() throws Exception {
        // Called before the screen is built; only its effect is needed, and the returned server is
        // not used.
        TestSupport.server();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        opened.add(controller);
        HomeActivity home = controller.get();
        // The home screen starts PageQueueMainActivity first. Taking that start off the queue here
        // means later getNextStartedActivity calls see only what the test triggers.
        assertEquals(PageQueueMainActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The pager adds the page fragment later and creates its view later still, so both are
        // polled; page returns null until the fragment exists.
        TestSupport.waitFor(() -> page(home, pager(home).getCurrentItem()) != null
                && page(home, pager(home).getCurrentItem()).getView() != null);
        return home;
    }

    /** The sections of the shown channel page, once they have arrived. */
    static EssenceListAdapter waitForSections(HomeActivity home) throws Exception {
        // Sections arrive after the page view exists, so a count of zero means they have not
        // loaded yet.
        TestSupport.waitFor(() -> sections(home).getCount() > 0);
        return sections(home);
    }

    static ViewPager pager(HomeActivity home) {
        return home.findViewById(R.id.essence_view_pager);
    }

    static Fragment page(HomeActivity home, int position) {
        Fragment essence = home.getSupportFragmentManager().findFragmentById(R.id.home_container);
        // Page fragments are children of the fragment in home_container and carry the tag
        // android:switcher:<pager id>:<position>, so a page can be found without going through the
        // adapter.
        return essence.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.essence_view_pager + ":" + position);
    }

    static ListView list(HomeActivity home, int position, int id) {
        View view = page(home, position).getView();
        // An id of 0 means the page's root view is the list itself, as on page 3.
        return id == 0 ? (ListView) view : (ListView) view.findViewById(id);
    }

    static EssenceListAdapter sections(HomeActivity home) {
        XListView list = (XListView) list(home, pager(home).getCurrentItem(), R.id.essence_channel_novels_list_view);
        // The XListView's adapter is a HeaderViewListAdapter, so the EssenceListAdapter is
        // unwrapped from it.
        return (EssenceListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Collects texts depth-first in view order. A view that is not VISIBLE hides its whole
     * subtree. A ClipPagerTitleView is not a TextView, so its title is taken whatever the id is,
     * which lets the tab strip be read with id 0.
     */
    static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        } else if (view instanceof ClipPagerTitleView) {
            texts.add(((ClipPagerTitleView) view).getText());
        } else if (view.getId() == id && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return texts;
    }

    @Test
    public void homeShowsTheChannelTabsAndAChannelsSections() throws Exception {
        HomeActivity home = openHome();
        assertEquals(Arrays.asList("精选", "漫画", "排行", "书库"), texts(home.findViewById(R.id.tab_layout_essence_channel), 0));

        EssenceListAdapter sections = waitForSections(home);
        ListView list = list(home, 0, R.id.essence_channel_novels_list_view);
        // There are two sections: 0 is a book list and 1 is the comic block with the shuffle
        // button.
        assertEquals(2, sections.getCount());
        View books = sections.getView(0, null, list);
        assertEquals(Arrays.asList("热门推荐"), texts(books, R.id.essence_list_section_title));
        assertEquals(Arrays.asList("星河剑歌", "海上明月", "城南旧梦"), texts(books, R.id.novel_name_text_view));
        View comics = sections.getView(1, null, list);
        assertEquals(Arrays.asList("换一换>"), texts(comics, R.id.essence_fragment_list_6s_shuffle_button));

        // the search button opens search
        home.findViewById(R.id.iv_search).performClick();
        assertEquals("com.prirenix.app000005.search.SearchActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecreatedHomeLoadsItsChannelPageAgain() throws Exception {
        waitForSections(openHome());
        opened.get(0).recreate();
        assertEquals(2, waitForSections(opened.get(0).get()).getCount());
    }

    @Test
    public void comicBlockRotatesByThreeAndPullToRefreshReloads() throws Exception {
        HomeActivity home = openHome();
        EssenceListAdapter sections = waitForSections(home);
        View comics = sections.getView(1, null, list(home, 0, R.id.essence_channel_novels_list_view));
        View button = comics.findViewById(R.id.essence_fragment_list_6s_shuffle_button);
        // The first three comics show before any click; each click moves the window by three.
        assertEquals(Arrays.asList("少年剑客", "猫咪侦探", "星之彼方"), texts(comics, R.id.three_book_name));
        assertEquals(Arrays.asList("连载中", "连载中", "完结"), texts(comics, R.id.three_book_hint));

        button.performClick();
        assertEquals(Arrays.asList("山海奇谭", "料理之王", "校园日常"), texts(comics, R.id.three_book_name));
        button.performClick();
        // Two clicks bring back the first three, so six comics rotate in steps of three; the third
        // click leaves the second three shown.
        assertEquals(Arrays.asList("少年剑客", "猫咪侦探", "星之彼方"), texts(comics, R.id.three_book_name));
        button.performClick();

        // the rotation lives on the shown channel; a pull to refresh brings the server's order back
        ((XListView) list(home, 0, R.id.essence_channel_novels_list_view)).startRefresh();
        TestSupport.waitFor(() -> "7".equals(sections(home).getItem(1).novels.get(0).id));
    }

    @Test
    public void comicBlockWithMoreSchemaOpensIt() throws Exception {
        HomeActivity home = openHome();
        pager(home).setCurrentItem(1);
        // The wait holds until page 1's own sections have loaded, with the 3s comic row first.
        TestSupport.waitFor(() -> sections(home).getCount() == 2 && "3s".equals(sections(home).getItem(0).template));
        View comics = sections(home).getView(0, null, list(home, 1, R.id.essence_channel_novels_list_view));
        assertEquals(Arrays.asList("更多>"), texts(comics, R.id.essence_fragment_list_6s_shuffle_button));
        // three comics only: the third slot of the row is filled, no rotation
        comics.findViewById(R.id.essence_fragment_list_6s_shuffle_button).performClick();
        assertEquals(Arrays.asList("山海奇谭", "料理之王", "校园日常"), texts(comics, R.id.three_book_name));
        // The more schema is started from the application context, so the intent is read from the
        // application's shadow, not from the activity's.
        Intent more = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals("com.prirenix.app000005.search.SearchActivity", more.getComponent().getClassName());
    }

    @Test
    public void pagesFollowTheChannelsAndTheirTemplates() throws Exception {
        HomeActivity home = openHome();
        // A fresh adapter built with null starts with no pages. It is only used to check the
        // template mapping and is never attached to the pager.
        EssencePagerAdapter adapter = new EssencePagerAdapter(home.getSupportFragmentManager(), null);
        assertEquals(0, adapter.getCount());
        ArrayList<EssenceChannel> channels = new ArrayList<>();
        for (String template : new String[]{"top", "shuku", "channel"}) {
            EssenceChannel channel = new EssenceChannel();
            channel.template = template;
            channels.add(channel);
        }
        adapter.setChannels(channels);
        // The list passed in is cleared before the count check, so the count must not follow later
        // changes to that list.
        channels.clear();
        assertEquals(3, adapter.getCount());
        assertEquals("RankingMainFragment", adapter.getItem(0).getClass().getSimpleName());
        assertEquals("BookClassificationFragment", adapter.getItem(1).getClass().getSimpleName());
        assertEquals("EssenceChannelFragment", adapter.getItem(2).getClass().getSimpleName());

        // the list draws a "3s" section as the 3-comic row, any other as a book list
        assertEquals(1, waitForSections(home).getItemViewType(1));
        assertEquals(0, sections(home).getItemViewType(0));

        // the chosen tab comes back on the next start
        pager(home).setCurrentItem(3);
        // A second screen is built rather than recreated, so tab 3 must come from state kept
        // outside the first instance; tearDown destroys both screens.
        HomeActivity next = openHome();
        assertEquals(3, pager(next).getCurrentItem());
        // On page 3 the root view is the list, hence id 0; four rows must load before the click.
        TestSupport.waitFor(() -> list(next, 3, 0).getAdapter() != null && list(next, 3, 0).getAdapter().getCount() == 4);
        // A null view is enough for the list's item click listener; position 1 and id 1 pick the
        // second row.
        list(next, 3, 0).performItemClick(null, 1, 1);
        assertEquals("com.prirenix.app000005.search.SearchActivity",
                shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    /** Picasso hands its images over in batches after a delay, so the clock has to move on. */
    private static void waitForIcon(View entry) throws Exception {
        // Each round sleeps 20 ms of real time and advances the looper by 50 ms, so 200 rounds
        // allow about 4 s of wall time and 10 s of looper time before the assert fails.
        for (int i = 0; i < 200 && entry.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(View.VISIBLE, entry.getVisibility());
    }

    @Test
    public void promoEntryShowsWithIconAndSchemaAndClosesForGood() throws Exception {
        TestSupport.server();
        // The config cache is loaded before the home screen is built, so getForegroundConfigB
        // already holds the entry's data when the page first shows.
        AppConfigCache.getInstance().load();
        HomeActivity home = openHome();
        View entry = home.findViewById(R.id.rl_activity);
        waitForIcon(entry);
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_activity_close).getVisibility());

        // without a schema (or an icon) the entry is not shown
        String schema = AppConfigCache.getInstance().getForegroundConfigB().schema;
        AppConfigCache.getInstance().getForegroundConfigB().schema = "";
        EventBus.getDefault().post(new ChannelUpdateEvent());
        // Clearing the schema gives INVISIBLE, whereas closing below gives GONE.
        assertEquals(View.INVISIBLE, entry.getVisibility());
        AppConfigCache.getInstance().getForegroundConfigB().schema = schema;
        EventBus.getDefault().post(new ChannelUpdateEvent());
        waitForIcon(entry);

        // closed, it stays away when the page is shown again
        home.findViewById(R.id.iv_activity_close).performClick();
        assertEquals(View.GONE, entry.getVisibility());
        // Closing also clears foreground config B in the cache, which is why a later show does not
        // bring the entry back.
        assertNull(AppConfigCache.getInstance().getForegroundConfigB());
        Fragment essence = home.getSupportFragmentManager().findFragmentById(R.id.home_container);
        // commitNow runs the hide and the show at once, so the fragment's show path runs again
        // before the check.
        home.getSupportFragmentManager().beginTransaction().hide(essence).commitNow();
        home.getSupportFragmentManager().beginTransaction().show(essence).commitNow();
        assertNotEquals(View.VISIBLE, entry.getVisibility());
    }

    @Test
    public void topChannelRanksBooksByTypeAndARowOpensTheBook() throws Exception {
        HomeActivity home = openHome();
        pager(home).setCurrentItem(2);
        // Each part is null until the one before it exists: first the page, then its view, then
        // the ranking adapter.
        TestSupport.waitFor(() -> page(home, 2) != null && page(home, 2).getView() != null
                && list(home, 2, R.id.ranking_list_view).getAdapter() != null);
        ListView list = list(home, 2, R.id.ranking_list_view);
        ListAdapter sell = list.getAdapter();
        // The first ranking shows five rows. Row 0 has rank 1 with a badge background, a time
        // shaped like dd-dd dd:dd, and no click count.
        assertEquals(5, sell.getCount());
        View row = sell.getView(0, null, list);
        assertEquals(Arrays.asList("1"), texts(row, R.id.tv_num));
        assertEquals(Arrays.asList("青山问剑"), texts(row, R.id.tv_book_name));
        assertEquals(Arrays.asList("更新至:第45章 问剑"), texts(row, R.id.tv_update));
        assertTrue(texts(row, R.id.tv_time).get(0).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals(View.GONE, row.findViewById(R.id.tv_click_num).getVisibility());
        assertNotNull(row.findViewById(R.id.tv_num).getBackground());

        // a recycled top-three row loses its badge below the top three
        TextView rank = row.findViewById(R.id.tv_num);
        // Row 0 is passed back as convertView for position 3. It must be reused and reset: text 4,
        // no background, and text colour c_999999.
        assertSame(row, sell.getView(3, row, list));
        assertEquals("4", rank.getText().toString());
        assertNull(rank.getBackground());
        assertEquals(home.getResources().getColor(R.color.c_999999), rank.getCurrentTextColor());

        // the click ranking shows the clicks in place of the time
        page(home, 2).getView().findViewById(R.id.ranking_tab_click).performClick();
        // A tab click swaps in a new adapter, so the wait compares it by identity with the
        // previous one.
        TestSupport.waitFor(() -> list.getAdapter() != sell);
        row = list.getAdapter().getView(0, null, list);
        assertEquals(Arrays.asList("长夜灯火"), texts(row, R.id.tv_book_name));
        assertEquals(Arrays.asList("125.0万"), texts(row, R.id.tv_click_num));
        // In the click ranking the time view is GONE and the click count is shown in its place.
        assertEquals(View.GONE, row.findViewById(R.id.tv_time).getVisibility());

        // the update ranking puts the newest chapter first; a row opens the book's detail screen
        ListAdapter click = list.getAdapter();
        page(home, 2).getView().findViewById(R.id.ranking_tab_update).performClick();
        TestSupport.waitFor(() -> list.getAdapter() != click);
        row = list.getAdapter().getView(0, null, list);
        assertEquals(Arrays.asList("剑起苍穹"), texts(row, R.id.tv_book_name));
        // Clicking the first update-ranking row starts NovelDetailActivity with that book's id, 5,
        // in the NOVEL_ID extra.
        row.performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals("com.prirenix.app000005.noveldetail.NovelDetailActivity", detail.getComponent().getClassName());
        assertEquals("5", detail.getStringExtra("NOVEL_ID"));
    }
}
