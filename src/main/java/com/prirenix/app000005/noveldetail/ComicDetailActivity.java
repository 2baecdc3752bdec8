/*
 * Shows a comic's detail page. loadDetail requests the book from the detail endpoint, then fetches
 * its chapter list through BookCacheUtils and merges it into the held Novel. refreshViews pushes
 * each result, with the current tab and order, to ComicDetailAdapter. onScroll records each row's
 * height and top so getScrollDistance can rebuild the scroll offset; that offset turns the title
 * bar white past 80dp and pins a copy of the tab switch past getScrollThreshold. Shelf and reward
 * actions open LoginActivity when logged out and continue in onActivityResult, and a
 * DetailRefreshEvent or needRefresh seen in onResume reloads everything.
 */
package com.prirenix.app000005.noveldetail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.prirenix.app000005.R;
import com.prirenix.app000005.account.AccountManager;
import com.prirenix.app000005.model.AudioChapter;
import com.prirenix.app000005.model.DetailRefreshEvent;
import com.prirenix.app000005.model.Novel;
import com.prirenix.app000005.common.api.ApiRequest;
import com.prirenix.app000005.common.OnNoRepeatClickListener;
import com.prirenix.app000005.common.callback.HttpCallback;
import com.prirenix.app000005.common.share.ShareHelper;
import com.prirenix.app000005.common.push.PushRouter;
import com.prirenix.app000005.common.uibase.BaseActivity;
import com.prirenix.app000005.common.utils.ActivityNavigator;
import com.prirenix.app000005.common.utils.BookCacheUtils;
import com.prirenix.app000005.common.utils.DensityUtils;
import com.prirenix.app000005.common.utils.ToastUtils;
import com.prirenix.app000005.personalcenter.LoginActivity;
import com.prirenix.app000005.reward.ChooseRewardMoneyActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;
import platform.http.callback.EmptyCallback;
import platform.http.error.NetworkError;
import platform.http.error.ServerError;

/**
 * Desc 漫画详情页（Activity）
 */

public class ComicDetailActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener {
    static final int DEFAULT_MODE = 2;
    /**
     * Request codes that let onActivityResult tell which login-gated action to resume once
     * LoginActivity returns RESULT_OK.
     */
    private static final int REQUEST_ADD_SHELF_LOGIN = 1;
    private static final int REQUEST_REWARD_LOGIN = 3;
    /**
     * Static, so it is shared by every instance of this class; onResume clears it and reloads, so
     * setting it true elsewhere makes the next resumed page refetch once.
     */
    public static boolean needRefresh = false;
    private String novelId;
    /**
     * Null from the start of each loadDetail until the detail request succeeds; onScroll and the
     * share, read, shelf-click and reward paths check it and do nothing while it is null.
     */
    private Novel novelDetail;
    private ListView listView;
    private ComicDetailAdapter adapter;
    private View backToTopButton;
    private LinearLayout reloadLayout;
    private LinearLayout noBookLayout;

    private TextView addToShelfButton;
    private TextView readForFreeButton;

    /**
     * Comic book-type value handed to the adapter as the selected tab and used as the label of the
     * share analytics events.
     */
    public final int detailType = Novel.BookType.Comic.value;

    // 记录每个位置条目的高度和顶部偏移，用于计算滚动距离
    private SparseArray<ScrollItem> itemHeights = new SparseArray<>(0);
    /**
     * First visible list position from the last onScroll call; getScrollDistance sums recorded row
     * heights up to it.
     */
    private int firstVisibleIndex = 0;

    /**
     * Last measured height and top offset of the row at one list position, kept in itemHeights
     * under that position.
     */
    class ScrollItem {
        int height = 0;
        int top = 0;
    }

    /**
     * pinnedSwitch is the overlay copy of the detail/contents switch outside the list, and
     * listSwitch is the copy inside the list, supplied through setListSwitch; isSwitchPinned
     * records which one is shown, and each swap copies state with syncFrom so both agree.
     */
    private ComicDetailSwitchHolder pinnedSwitch;
    private ComicDetailSwitchHolder listSwitch;
    private boolean isSwitchPinned;

    View statusMargin, titleBarView;
    ImageView leftButton, rightButton;
    TextView titleText;

    /**
     * tabMode is 0 for the detail tab and 1 for the table of contents; orderMode is 0 when the
     * order checkbox is checked and 1 otherwise; refreshViews passes both to the adapter.
     */
    private int tabMode = 0;
    private int orderMode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read first because loadDetail, called later in onCreate, sends it as the novel_id
        // parameter.
        novelId = getIntent().getStringExtra("NOVEL_ID");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.comic_detail_activity);

        titleBarView = findViewById(R.id.base_pull_title);
        leftButton = (ImageView) findViewById(R.id.common_title_bar_left_button);
        leftButton.setOnClickListener(this);
        rightButton = (ImageView) findViewById(R.id.common_title_bar_right_button);
        rightButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.common_title_bar_title_text_view);
        statusMargin = findViewById(R.id.status_margin);
        adjustStatusMargin(statusMargin);

        // Hidden at start; onScroll shows it once the scroll distance passes getScrollThreshold.
        pinnedSwitch = new ComicDetailSwitchHolder(findViewById(R.id.comic_detail_switch), this);
        pinnedSwitch.hide();

        adapter = new ComicDetailAdapter(this);
        listView = (ListView) findViewById(R.id.novel_detail_list_view);
        listView.setOnScrollListener(this);
        reloadLayout = (LinearLayout) findViewById(R.id.ll_reload);
        // Tapping the reload layout, shown after a network error, retries the whole detail load;
        // the listener type filters repeated taps.
        reloadLayout.setOnClickListener(new OnNoRepeatClickListener() {
            @Override
            public void onNoRepeatClick(View v) {
                loadDetail();
            }
        });
        listView.setAdapter(adapter);
        adapter.setSelectedTab(detailType);

        // Before its callbacks, loadDetail touches only listView, adapter and the loading view,
        // and the views it needs are set above this line.
        loadDetail();

        backToTopButton = findViewById(R.id.essence_channel_back_to_list_top_button);
        backToTopButton.setOnClickListener(this);
        noBookLayout = (LinearLayout) findViewById(R.id.ll_book_no);

        addToShelfButton = (TextView) findViewById(R.id.add_to_bookshelf_button);
        addToShelfButton.setOnClickListener(this);
        readForFreeButton = (TextView) findViewById(R.id.read_for_free_button);
        readForFreeButton.setOnClickListener(this);

        // Registers for DetailRefreshEvent, delivered to onEventMainThread; the matching
        // unregister is in onDestroy.
        EventBus.getDefault().register(this);

        // The bar starts fully transparent. onScroll switches the bar to opaque white after 80dp of
        // scroll.
        titleBarView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Resumes the action that required a login only when LoginActivity returns RESULT_OK; a
     * cancelled login does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_SHELF_LOGIN && resultCode == Activity.RESULT_OK) {
            addToShelf();
        } else if (requestCode == REQUEST_REWARD_LOGIN && resultCode == Activity.RESULT_OK) {
            openRewardPage();
        }
    }

    /**
     * EventBus calls this on the main thread for each posted DetailRefreshEvent, so other screens
     * can force this page to reload its detail.
     */
    public void onEventMainThread(DetailRefreshEvent e) {
        loadDetail();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading so one refresh request causes one reload.
        if (needRefresh) {
            needRefresh = false;
            loadDetail();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each call resets the page: novelDetail becomes null so actions and scroll handling pause,
     * and the list jumps to the top. The detail response is shown at once; the chapter list
     * arrives by a second request and replaces novelDetail.chapterList.
     */
    private void loadDetail() {
        showLoading();
        novelDetail = null;
        listView.setSelection(0);

        Map<String, String> params = new HashMap<>();
        params.put("novel_id", novelId);
        new ApiRequest("/Book/detail_v2")
                .send(params, new HttpCallback<Novel>() {
                    @Override
                    public void onSuccess(Novel novel) {
                        novelDetail = novel;
                        refreshViews();
                        BookCacheUtils.fetchChapters(ComicDetailActivity.this, novelId, new HttpCallback<Novel>() {
                            @Override
                            public void onSuccess(@NonNull Novel freshNovel) {
                                // A reload cleared the detail meanwhile; its own fetch brings the
                                // chapters.
                                if (novelDetail == null) {
                                    return;
                                }
                                // Only a non-empty list is inspected, and at most the final
                                // chapter is dropped when its id matches.
                                if (freshNovel.chapterList.size() > 0) {
                                    AudioChapter lastAudioChapter = freshNovel.chapterList.get(freshNovel.chapterList.size() - 1);
                                    if (lastAudioChapter.chapterId == 2147418114) {
                                        // 删除最后一个带有该特殊 id 的章节
                                        freshNovel.chapterList.remove(lastAudioChapter);
                                    }
                                }

                                // Only the chapter list is taken from the second response; every
                                // other field keeps the value from the detail request.
                                novelDetail.chapterList = freshNovel.chapterList;
                                refreshViews();
                            }
                        });
                    }

                    @Override
                    protected void onServerError(ServerError error) {
                        // Server code 20001 shows the no-book layout in place of the default error
                        // handling.
                        if (error.code == 20001) {
                            noBookLayout.setVisibility(View.VISIBLE);
                        } else {
                            super.onServerError(error);
                        }
                    }

                    @Override
                    protected void onNetworkError(NetworkError error) {
                        // After the default network-error handling, the reload layout lets the
                        // user retry; refreshViews hides it again on the next success.
                        super.onNetworkError(error);
                        reloadLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinish() {
                        // Hides the loading view that loadDetail showed before sending the
                        // request.
                        super.onFinish();
                        hideLoading();
                    }
                });
    }

    /**
     * Reward entry point: opens the reward page directly when logged in, otherwise starts
     * LoginActivity with REQUEST_REWARD_LOGIN so onActivityResult opens it after login.
     */
    void onRewardClicked() {
        if (AccountManager.getInstance().isLoggedIn()) {
            openRewardPage();
        } else {
            Intent intent = new Intent();
            intent.setClass(ComicDetailActivity.this, LoginActivity.class);
            startActivityForResult(intent, REQUEST_REWARD_LOGIN);
        }
    }

    private void openRewardPage() {
        // Silently ignored until the detail has loaded, since the bundle is built from its name,
        // id and author.
        if (novelDetail != null) {
            Bundle bundle = new Bundle();
            bundle.putString("novelName", novelDetail.name);
            bundle.putString("novelId", novelDetail.id);
            bundle.putString("novelAuthor", novelDetail.author);
            bundle.putInt("from", 1);
            ActivityNavigator.start(this, ChooseRewardMoneyActivity.class, bundle);
        }
    }

    @Override
    protected boolean isOrientationLocked() {
        return true;
    }

    @Override
    public boolean isLightStatusBar() {
        return false;
    }

    void onAddToShelfClicked() {
        // Guard needed because addToShelf reads novelDetail.id, both on the direct path and after
        // the login round trip.
        if (novelDetail == null) {
            return;
        }

        if (AccountManager.getInstance().isLoggedIn()) {
            addToShelf();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivityForResult(intent, REQUEST_ADD_SHELF_LOGIN);
        }
    }

    /**
     * Precondition: novelDetail is non-null. After the request only the local shelf flag changes,
     * so the button updates without reloading the detail.
     */
    private void addToShelf() {
        BookCacheUtils.addToShelf(novelDetail.id, new EmptyCallback() {
            @Override
            public void onSuccess() {
                onShelfAdded();
            }

            @Override
            protected void onServerError(ServerError error) {
                // Code 20004 is handled exactly like success, so the button switches to the
                // in-shelf state. Other server errors leave the button unchanged and go to the
                // default handling.
                if (error.code == 20004) {
                    onShelfAdded();
                } else {
                    super.onServerError(error);
                }
            }

            private void onShelfAdded() {
                // Setting inBookshelf to 1 makes updateAddButton show the grey, disabled in-shelf
                // state.
                novelDetail.inBookshelf = 1;
                updateAddButton();
                ToastUtils.show("添加成功");
            }
        });
    }

    /**
     * Tab cases ignore isChecked and only set tabMode, while the order checkbox maps checked to
     * orderMode 0 and unchecked to 1. Every handled change redraws through refreshViews.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.detail_button:
                tabMode = 0;
                refreshViews();
                break;
            case R.id.table_of_contents__button:
                tabMode = 1;
                refreshViews();
                break;
            case R.id.table_of_contents_order_check_box:
                orderMode = (isChecked ? 0 : 1);
                refreshViews();
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Nothing is recorded or restyled until a detail is shown.
        if (novelDetail == null) {
            return;
        }

        firstVisibleIndex = firstVisibleItem;
        // Only the first visible child is measured per call; its height and top are stored under
        // its position, overwriting earlier values.
        View c = view.getChildAt(0);
        if (c != null) {
            ScrollItem currentHeight = itemHeights.get(firstVisibleItem);
            if (currentHeight == null) {
                currentHeight = new ScrollItem();
            }
            currentHeight.height = c.getHeight();
            currentHeight.top = c.getTop();
            itemHeights.put(firstVisibleItem, currentHeight);
            // Past 80dp of scroll the bar turns white with dark icons and the 漫画详情 title; below it
            // the bar is transparent with white title text and an empty title. Both branches set
            // every styled view, so the look tracks the current distance in either direction.
            if (getScrollDistance() >= DensityUtils.dip2px(this, 80.0F)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    statusMargin.setBackgroundColor(getResources().getColor(R.color.c_ffffff));
                }
                // On Android M and later the light-status-bar flag gives dark status icons over
                // the white bar; it is added here and removed in the other branch without touching
                // other flags.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Window window = getWindow();
                    window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                titleBarView.setBackgroundColor(getResources().getColor(R.color.c_ffffff));
                leftButton.setImageResource(R.drawable.back_person_change);
                rightButton.setImageResource(R.drawable.icon_share_black_2);
                titleText.setTextColor(getResources().getColor(R.color.c_333333));
                titleText.setText("漫画详情");
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    statusMargin.setBackgroundColor(getResources().getColor(R.color.t_00000000));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Window window = getWindow();
                    window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                titleBarView.setBackgroundColor(getResources().getColor(R.color.t_00000000));
                leftButton.setImageResource(R.drawable.common_title_bar_back_black_3);
                rightButton.setImageResource(R.drawable.icon_share_black_3);
                titleText.setTextColor(getResources().getColor(R.color.c_ffffff));
                titleText.setText("");
            }
        }

        // Strict comparisons leave the state unchanged when the distance equals the threshold.
        // Each swap first copies state from the copy being hidden, so the selected tab and order
        // carry over. Example: with a 456px threshold, a distance of 460 pins the switch and 450
        // unpins it.
        int currentScrollDistance = getScrollDistance();
        if (currentScrollDistance < getScrollThreshold() && isSwitchPinned) {
            isSwitchPinned = false;
            listSwitch.syncFrom(pinnedSwitch);
            pinnedSwitch.hide();
        } else if (currentScrollDistance > getScrollThreshold() && !isSwitchPinned) {
            isSwitchPinned = true;
            pinnedSwitch.syncFrom(listSwitch);
            pinnedSwitch.show();
        }
    }

    /**
     * Scroll distance at which the switch is pinned: 224dp minus the measured title bar and status
     * spacer. Example at density 3 with a 48dp bar and a 24dp spacer: 672 - 144 - 72 = 456px.
     * Before layout both measured heights are 0, giving the full 672.
     */
    private int getScrollThreshold() {
        return DensityUtils.dip2px(this, 224.0F) - titleBarView.getMeasuredHeight() - statusMargin.getMeasuredHeight();
    }

    /**
     * Rebuilds the scroll offset from recorded rows: the heights of all positions above the first
     * visible one, minus its top, which is zero or negative. Example: rows 0 and 1 recorded at 600
     * and 200px, and row 2 first with top -50, give 600 + 200 + 50 = 850. Positions never recorded
     * add 0, and a missing entry for the first visible row counts its top as 0.
     */
    private int getScrollDistance() {
        int h = 0;
        for (int i = 0; i < firstVisibleIndex; i++) {
            ScrollItem sh = itemHeights.get(i);
            if (sh != null) {
                h += sh.height;
            }
        }
        ScrollItem sh = itemHeights.get(firstVisibleIndex);
        if (sh == null) {
            sh = new ScrollItem();
        }
        h -= sh.top;
        return h;
    }

    /**
     * From KitKat on, shows the spacer view at the status bar's height so the title bar below it
     * clears the status bar; on older versions the view is left as the layout defines it.
     */
    private void adjustStatusMargin(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            v.setVisibility(View.VISIBLE);
            int sh = getStatusBarHeight();
            ViewGroup.LayoutParams p = v.getLayoutParams();
            p.height = sh;
            v.setLayoutParams(p);
        }
    }

    /**
     * Back, share, back-to-top, add-to-shelf and free-read clicks; share and read need a loaded
     * detail.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_bar_left_button:
                finish();
                break;
            case R.id.common_title_bar_right_button:
                // The share sheet opens only when the detail carries share data, but the
                // share-count event below is logged on every tap. The SHARE_SUCCESS event is sent
                // from onStart, when sharing begins.
                if (novelDetail != null && novelDetail.share != null) {
                    ShareHelper.getInstance().shareWithListener(ComicDetailActivity.this, novelDetail.share.title, novelDetail.share.content,
                            novelDetail.share.url, novelDetail.share.imageUrl, new ShareHelper.ShareProgressListener() {
                        @Override
                        public void onStart() {
                            MobclickAgent.onEvent(ComicDetailActivity.this, "NOVEL_DETAIL_SHARE_SUCCESS", "" + detailType);
                        }

                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
                MobclickAgent.onEvent(ComicDetailActivity.this, "NOVEL_DETAIL_SHARE_NUM", "" + detailType);
                break;
            case R.id.essence_channel_back_to_list_top_button:
                listView.smoothScrollToPosition(0);
                break;
            case R.id.add_to_bookshelf_button:
                onAddToShelfClicked();
                break;
            case R.id.read_for_free_button:
                // Opens the detail's readUrl through PushRouter; ignored while loading.
                if (novelDetail != null) {
                    PushRouter.openUrl(this, novelDetail.readUrl);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pushes the current detail, tab and order into the adapter and updates the bottom buttons;
     * called after each response and after each tab or order change. While the pinned switch is
     * visible, the list is scrolled so row 1 sits just below the title bar and status spacer.
     */
    private void refreshViews() {
        adapter.loadDetail(novelDetail, tabMode, orderMode);
        bindNovelDetail(novelDetail);
        reloadLayout.setVisibility(View.GONE);
        updateAddButton();
        if (pinnedSwitch != null && pinnedSwitch.isShown()) {
            listView.smoothScrollToPositionFromTop(1, titleBarView.getMeasuredHeight() + statusMargin.getMeasuredHeight());
        }
    }

    /**
     * No-op before the detail loads. In-shelf books get a grey, disabled button and others an
     * enabled dark one; the free-read text is taken from the detail on every call.
     */
    private void updateAddButton() {
        if (novelDetail == null) {
            return;
        }
        if (novelDetail.inBookshelf == 1) {
            addToShelfButton.setText("已在书架");
            addToShelfButton.setTextColor(getResources().getColor(R.color.c_cccccc));
            addToShelfButton.setEnabled(false);
        } else {
            addToShelfButton.setText("加入书架");
            addToShelfButton.setTextColor(getResources().getColor(R.color.c_333333));
            addToShelfButton.setEnabled(true);
        }
        readForFreeButton.setText(novelDetail.readButtonText);
    }

    private void bindNovelDetail(Novel novel) {
    }

    /**
     * Receives the in-list switch holder; onScroll calls syncFrom on it when pinning or unpinning,
     * so it must be set before the list scrolls past the threshold.
     */
    public void setListSwitch(ComicDetailSwitchHolder listSwitch) {
        this.listSwitch = listSwitch;
    }
}
