/*
 * Runs the reading screen. onCreate applies the default settings to ReaderView, registers for
 * EventBus and requests the book; when it arrives, it decides the starting chapter and page and
 * hands the book to ReaderView. Menu buttons change text size, theme, page-turn style, automatic
 * reading and read-aloud, and canTurnPage blocks page turns while the menu is open or auto reading
 * runs. The package-private methods are how ReaderView reports chapter changes, rewards, tasks and
 * tips back to the screen. The read timer fields exclude the time spent paused.
 */
package com.prirenix.app000005.reader;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.account.AccountManager;
import com.prirenix.app000005.audio.PlaybackManager;
import com.prirenix.app000005.common.api.ApiRequest;
import com.prirenix.app000005.common.callback.HttpCallback;
import com.prirenix.app000005.common.share.ShareEvent;
import com.prirenix.app000005.common.uibase.BaseActivity;
import com.prirenix.app000005.common.utils.ActivityNavigator;
import com.prirenix.app000005.common.utils.BookCacheUtils;
import com.prirenix.app000005.common.utils.ToastUtils;
import com.prirenix.app000005.model.Novel;
import com.prirenix.app000005.model.ReadResult;
import com.prirenix.app000005.personalcenter.LoginActivity;
import com.prirenix.app000005.reward.ChooseRewardMoneyActivity;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * The reader screen (extras NOVEL_ID and, to open at a chapter, ORDER_NUM; else it opens where the
 * reader left the book, or at its front cover): loads the book with its chapter list, which starts
 * and ends with the covers, and shows it in ReaderView. A tap in the centre toggles the menu: text
 * size, colour theme, page-turn style, automatic page turning and read-aloud.
 */
public class ReaderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This is public so that other code can see whether auto reading is running; onDestroy stops
     * it so its handler stops calling the view.
     */
    public final AutoReader autoReader = new AutoReader();
    ReadResult.Pop bookBuyPop;
    /** Reading time for the chapter reports: since the timer started, less the time paused. */
    long readStartTime = System.currentTimeMillis();
    /**
     * This grows in onResume by the length of each pause and is set back to 0 by resetReadTimer.
     */
    long pausedDuration;
    /**
     * This is non-zero only between onPause and the next onResume.
     */
    private long pausedAt;
    /**
     * This is true when the server's inBookshelf flag is 1.
     */
    boolean inBookshelf;

    private ReaderView readerView;
    private View menu;
    private TextView titleText;
    private TextView tipText;
    private TextView taskText;
    Novel novel;
    /**
     * This is the body text size, kept between 12 and 30 in steps of 2 by the font buttons.
     */
    private int bodySize = 18;
    /**
     * This is an index into ColorSetting.THEMES.
     */
    private int theme;
    private int pageTurnStyle = PageTurnAnimator.STYLE_COVER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);
        readerView = findViewById(R.id.reader_view);
        menu = findViewById(R.id.reader_menu);
        titleText = findViewById(R.id.reader_title_text_view);
        tipText = findViewById(R.id.reader_tip_text_view);
        taskText = findViewById(R.id.reader_task_text_view);
        for (int id : new int[]{R.id.reader_back_button, R.id.reader_font_smaller_button, R.id.reader_font_larger_button,
                R.id.reader_theme_button, R.id.reader_page_turn_button, R.id.reader_auto_read_button, R.id.reader_read_aloud_button}) {
            findViewById(id).setOnClickListener(this);
        }
        // The settings are applied before the book request returns, so the view already has a
        // theme, size, layout and turn style when setNovel arrives.
        readerView.setColorSetting(ColorSetting.THEMES[theme]);
        readerView.setTextSizeSetting(new TextSizeSetting(bodySize));
        readerView.setLayoutSetting(new LayoutSetting());
        readerView.setPageTurningSetting(pageTurnStyle);
        // Registration lets onEventMainThread receive ShareEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        Map<String, String> params = new HashMap<>();
        params.put("novel_id", getIntent().getStringExtra(EXTRA_NOVEL_ID));
        new ApiRequest("/book/info").send(params, new HttpCallback<Novel>() {
            @Override
            public void onSuccess(Novel book) {
                novel = book;
                String record = BookCacheUtils.getRecord(book.id);
                // An explicit ORDER_NUM wins. Without one, and with no saved record, the book
                // opens at the order of the first entry in chapterList.
                if (getIntent().hasExtra(EXTRA_ORDER_NUM) || record == null) {
                    novel.lastChapterOrder = getIntent().getIntExtra(EXTRA_ORDER_NUM, book.chapterList.get(0).order);
                } else {
                    // without a chapter, the place the reader left ("order:page")
                    String[] place = record.split(":");
                    novel.lastChapterOrder = Integer.parseInt(place[0]);
                    novel.lastPageIndex = Integer.parseInt(place[1]);
                }
                inBookshelf = book.inBookshelf == 1;
                titleText.setText(book.name);
                // The starting place is set on the novel before it is passed on, so ReaderView
                // receives it with the book.
                readerView.setNovel(book);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: paused at 10000 and resumed at 13000 adds 3000 ms. On the first resume pausedAt
        // is 0, so nothing is added.
        if (pausedAt != 0) {
            pausedDuration += System.currentTimeMillis() - pausedAt;
            pausedAt = 0;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pausedAt = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        autoReader.stop();
        PlaybackManager.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reader_back_button:
                finish();
                break;
            case R.id.reader_font_smaller_button:
            case R.id.reader_font_larger_button:
                // The size moves by 2 and is clamped to 12 to 30; for example, 30 + 2 gives 32,
                // which is clamped back to 30.
                bodySize = Math.max(12, Math.min(30, bodySize + (v.getId() == R.id.reader_font_larger_button ? 2 : -2)));
                readerView.setTextSizeSetting(new TextSizeSetting(bodySize));
                break;
            case R.id.reader_theme_button:
                // With two themes this alternates between 0 and 1.
                theme = (theme + 1) % ColorSetting.THEMES.length;
                readerView.setColorSetting(ColorSetting.THEMES[theme]);
                break;
            case R.id.reader_page_turn_button:
                pageTurnStyle = pageTurnStyle == PageTurnAnimator.STYLE_COVER ? PageTurnAnimator.STYLE_SLIDE : PageTurnAnimator.STYLE_COVER;
                readerView.setPageTurningSetting(pageTurnStyle);
                ((TextView) v).setText(pageTurnStyle == PageTurnAnimator.STYLE_COVER ? "滑动翻页" : "覆盖翻页");
                break;
            case R.id.reader_auto_read_button:
                // The button sits in the open menu, so toggling here hides the menu; canTurnPage
                // would otherwise still block taps.
                toggleMenu();
                if (autoReader.isRunning()) {
                    autoReader.stop();
                } else {
                    autoReader.start(readerView);
                }
                break;
            case R.id.reader_read_aloud_button:
                toggleMenu();
                if (PlaybackManager.getInstance().isActive()) {
                    PlaybackManager.getInstance().stop();
                } else if (readerView.oldPage != null && readerView.oldPage.type == 0) {
                    PlaybackManager.getInstance().start(novel, readerView.oldPage.chapterOrder, readerView);
                }
                break;
            default:
                break;
        }
    }

    /**
     * After login (1) or charge (3) the pay page on screen is fetched again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ReaderPage page = readerView.oldPage;
        // Request code 1 is the login that showReward starts. The result code is not checked, so
        // the page is fetched again even if the user cancelled.
        if ((requestCode == 1 || requestCode == 3) && page != null) {
            // A type 7 page goes through reloadNeedPage; types 5 and 6 are fetched again through
            // setOldPageContents.
            if (page.type == 7) {
                readerView.reloadNeedPage();
            } else if (page.type == 5 || page.type == 6) {
                readerView.setOldPageContents(page);
            }
        }
    }

    /**
     * A share that opens a chapter was reported: the share page is fetched again.
     */
    public void onEventMainThread(ShareEvent event) {
        // Only a type 4 page on screen is fetched again; any other event is ignored.
        if (readerView.oldPage != null && readerView.oldPage.type == 4) {
            readerView.setOldPageContents(readerView.oldPage);
        }
    }

    void toggleMenu() {
        menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Taps and keys turn no page while the menu is open or pages turn by themselves.
     */
    boolean canTurnPage() {
        // Both conditions must hold: the menu must be hidden and auto reading must not be running.
        return menu.getVisibility() != View.VISIBLE && !autoReader.isRunning();
    }

    void onChapterSwitched() {
        tipText.setVisibility(View.GONE);
    }

    void refreshChapterInfo() {
        // The title comes from chapterList at the index ReaderView finds for its current chapter
        // order; novel must already be loaded.
        titleText.setText(novel.chapterList.get(readerView.chapterIndexOf(readerView.currentChapterOrder)).title);
    }

    void onChapterShown(int chapterOrder) {
        PlaybackManager.getInstance().onChapterShown(chapterOrder);
    }

    /**
     * Both fields reset together so the next report measures only the time since now.
     */
    void resetReadTimer() {
        readStartTime = System.currentTimeMillis();
        pausedDuration = 0;
    }

    void setReadReward(int readReward) {
        // A reward of zero or less shows nothing.
        if (readReward > 0) {
            ToastUtils.show("阅读奖励 +" + readReward);
        }
    }

    void showRedPacket(ReadResult.RedPacket redPacket) {
        ToastUtils.show("恭喜获得阅读红包");
    }

    void updateTask(String task) {
        taskText.setText(task);
        // A null or empty task hides the view instead of showing an empty line.
        taskText.setVisibility(TextUtils.isEmpty(task) ? View.GONE : View.VISIBLE);
    }

    void updateTip(String tip, boolean loggedIn) {
        tipText.setText(tip);
        tipText.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
    }

    /**
     * Rewards the author after login.
     */
    void showReward() {
        // When not logged in, this starts login with request code 1, and onActivityResult then
        // fetches the pay page again.
        if (!AccountManager.getInstance().isLoggedIn()) {
            startActivityForResult(new Intent(this, LoginActivity.class), 1);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("novelName", novel.name);
        bundle.putString("novelId", novel.id);
        bundle.putString("novelAuthor", novel.author);
        ActivityNavigator.start(this, ChooseRewardMoneyActivity.class, bundle);
    }

    void onHighlightCleared() {
        readerView.invalidate();
    }
}
