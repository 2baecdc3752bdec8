/*
 * Shows a novel's detail page: loadDetail fetches the book from the detail endpoint and hands it
 * to NovelDetailAdapter, with an optional footer text added below the list. The title bar is set
 * once to opaque white in initTitleBar, and scroll state drives only the back-to-top button. Shelf
 * and reward actions go through LoginActivity when logged out and finish in onActivityResult,
 * while back and share are handled in onClick. A DetailRefreshEvent, or needRefresh seen in
 * onResume, reloads the detail.
 */
package com.prirenix.app000005.noveldetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.account.AccountManager;
import com.prirenix.app000005.model.DetailRefreshEvent;
import com.prirenix.app000005.model.Novel;
import com.prirenix.app000005.common.api.ApiRequest;
import com.prirenix.app000005.common.OnNoRepeatClickListener;
import com.prirenix.app000005.common.callback.HttpCallback;
import com.prirenix.app000005.common.share.ShareHelper;
import com.prirenix.app000005.common.uibase.BaseActivity;
import com.prirenix.app000005.common.utils.ActivityNavigator;
import com.prirenix.app000005.common.utils.BookCacheUtils;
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
 * Desc 小说详情页（Activity）
 */

public class NovelDetailActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    static final int DEFAULT_MODE = 2;
    /**
     * Request codes that let onActivityResult resume the shelf or reward action after
     * LoginActivity returns RESULT_OK.
     */
    private static final int REQUEST_ADD_SHELF_LOGIN = 1;
    private static final int REQUEST_REWARD_LOGIN = 3;
    /**
     * Static and shared by all instances; onResume consumes it with a single reload.
     */
    public static boolean needRefresh = false;
    private String novelId;
    /**
     * Null from the start of each loadDetail until a detail response arrives; the share and reward
     * paths check it.
     */
    private Novel novelDetail;
    private ListView listView;
    private NovelDetailAdapter adapter;
    private View backToTopButton;
    private LinearLayout reloadLayout;
    private LinearLayout noBookLayout;

    /**
     * Novel book-type value given to the adapter and used as the analytics label when sharing.
     */
    public final int detailType = Novel.BookType.Novel.value;

    // 记录每个位置条目的高度和顶部偏移，用于计算滚动距离
    private SparseArray<ScrollItem> itemHeights = new SparseArray<>(0);
    private int visibleIndex = 0;

    class ScrollItem {
        int height = 0;
        int top = 0;
    }

    View statusMargin, titleBarView, footerView;
    ImageView leftButton, rightButton;
    TextView titleText;
    TextView footerText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read first because loadDetail, called later in onCreate, sends it as novel_id.
        novelId = getIntent().getStringExtra("NOVEL_ID");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.novel_detail_activity);

        titleBarView = findViewById(R.id.base_pull_title);
        leftButton = (ImageView) findViewById(R.id.common_title_bar_left_button);
        leftButton.setOnClickListener(this);
        rightButton = (ImageView) findViewById(R.id.common_title_bar_right_button);
        rightButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.common_title_bar_title_text_view);
        statusMargin = findViewById(R.id.status_margin);
        adjustStatusMargin(statusMargin);

        adapter = new NovelDetailAdapter(this);
        listView = (ListView) findViewById(R.id.novel_detail_list_view);
        listView.setOnScrollListener(this);
        reloadLayout = (LinearLayout) findViewById(R.id.ll_reload);
        reloadLayout.setOnClickListener(new OnNoRepeatClickListener() {
            @Override
            public void onNoRepeatClick(View v) {
                loadDetail();
            }
        });
        // The footer is inflated without a parent and added before setAdapter, which ListView
        // requires on releases before KitKat; bindFooter later shows or hides it for each book.
        footerView = LayoutInflater.from(this).inflate(R.layout.novel_detail_activity_footview, null);
        footerText = (TextView) footerView.findViewById(R.id.tv_novel_foot_content);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        adapter.setBookType(detailType);

        loadDetail();

        backToTopButton = findViewById(R.id.essence_channel_back_to_list_top_button);
        backToTopButton.setOnClickListener(this);
        noBookLayout = (LinearLayout) findViewById(R.id.ll_book_no);

        // Registers for DetailRefreshEvent, handled in onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // Makes the status spacer and title bar opaque white once; nothing on this page changes
        // them on scroll.
        initTitleBar();
    }

    /**
     * Continues the login-gated action only when LoginActivity returned RESULT_OK.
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
     * Lets other screens force a reload by posting DetailRefreshEvent; it is handled on the main
     * thread.
     */
    public void onEventMainThread(DetailRefreshEvent e) {
        loadDetail();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before reloading so one refresh request causes one reload.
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
     * Clears the current detail and jumps to the top, then requests the detail once. On success
     * the adapter receives the whole Novel; unlike the comic page, there is no separate chapter
     * request.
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
                        adapter.setNovel(novel);
                        // The footer is hidden when footerText is null or empty.
                        bindFooter(novel);
                        // Hides a reload layout left over from an earlier network failure.
                        reloadLayout.setVisibility(View.GONE);
                    }

                    @Override
                    protected void onServerError(ServerError error) {
                        // Code 20001 shows the no-book layout instead of the default server-error
                        // handling.
                        if (error.code == 20001) {
                            noBookLayout.setVisibility(View.VISIBLE);
                        } else {
                            super.onServerError(error);
                        }
                    }

                    @Override
                    protected void onNetworkError(NetworkError error) {
                        // Shows the reload layout after the default handling; tapping it calls
                        // loadDetail again.
                        super.onNetworkError(error);
                        reloadLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }
                });
    }

    /**
     * Sets the fixed white status spacer and title bar and the 书籍详情 title.
     */
    void initTitleBar() {
        statusMargin.setBackgroundColor(getResources().getColor(R.color.c_ffffff));
        titleBarView.setBackgroundColor(getResources().getColor(R.color.c_ffffff));
        titleText.setText("书籍详情");
    }

    private void bindFooter(Novel novel) {
        // TextUtils.isEmpty treats null and empty alike, so either one hides the whole footer.
        if (TextUtils.isEmpty(novel.footerText)) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
            footerText.setText(novel.footerText);
        }
    }

    /**
     * Opens the reward page when logged in; otherwise it goes through LoginActivity with
     * REQUEST_REWARD_LOGIN and opens the page from onActivityResult.
     */
    void onRewardClicked() {
        if (AccountManager.getInstance().isLoggedIn()) {
            openRewardPage();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivityForResult(intent, REQUEST_REWARD_LOGIN);
        }
    }

    private void openRewardPage() {
        // Ignored until the detail has loaded, since the bundle is built from its name, id and
        // author.
        if (novelDetail != null) {
            Bundle bundle = new Bundle();
            bundle.putString("novelName", novelDetail.name);
            bundle.putString("novelId", novelDetail.id);
            bundle.putString("novelAuthor", novelDetail.author);
            bundle.putInt("from", 1);
            ActivityNavigator.start(this, ChooseRewardMoneyActivity.class, bundle);
        }
    }

    /**
     * There is no loaded-detail check here, so it must be invoked only after novelDetail is set,
     * because addToShelf reads novelDetail.id.
     */
    void onAddToShelfClicked() {
        if (AccountManager.getInstance().isLoggedIn()) {
            addToShelf();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivityForResult(intent, REQUEST_ADD_SHELF_LOGIN);
        }
    }

    /**
     * Requires a loaded novelDetail. On success the local shelf flag changes and the adapter
     * redraws, without reloading the detail.
     */
    private void addToShelf() {
        BookCacheUtils.addToShelf(novelDetail.id, new EmptyCallback() {
            @Override
            public void onSuccess() {
                onShelfAdded();
            }

            @Override
            protected void onServerError(ServerError error) {
                // Code 20004 is handled exactly like success. Other server errors leave the shelf
                // state unchanged and go to the default handling.
                if (error.code == 20004) {
                    onShelfAdded();
                } else {
                    super.onServerError(error);
                }
            }

            private void onShelfAdded() {
                novelDetail.inBookshelf = 1;
                adapter.refresh();
                ToastUtils.show("添加成功");
            }
        });
    }

    /**
     * Hides the back-to-top button during touch scrolling and flings, and shows it when scrolling
     * stops anywhere past the first row.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                if (listView.getFirstVisiblePosition() > 0) {
                    backToTopButton.setVisibility(View.VISIBLE);
                } else {
                    backToTopButton.setVisibility(View.GONE);
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                backToTopButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private int getScrollDistance() {
        int h = 0;
        for (int i = 0; i < visibleIndex; i++) {
            ScrollItem sh = itemHeights.get(i);
            if (sh != null) {
                h += sh.height;
            }
        }
        ScrollItem sh = itemHeights.get(visibleIndex);
        if (sh == null) {
            sh = new ScrollItem();
        }
        h -= sh.top;
        return h;
    }

    /**
     * From KitKat on, shows the spacer view at the status bar's height so the title bar below it
     * clears the status bar; older versions keep the layout's own setting.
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
     * Handles back, share and back-to-top. The share-count event is logged on every share tap,
     * while the share sheet opens only when the detail has share data.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_bar_left_button:
                finish();
                break;
            case R.id.common_title_bar_right_button:
                if (novelDetail != null && novelDetail.share != null) {
                    ShareHelper.getInstance().shareWithListener(NovelDetailActivity.this, novelDetail.share.title, novelDetail.share.content,
                            novelDetail.share.url, novelDetail.share.imageUrl, new ShareHelper.ShareProgressListener() {
                        @Override
                        public void onStart() {
                            // Logged when sharing starts, under the SHARE_SUCCESS event name.
                            MobclickAgent.onEvent(NovelDetailActivity.this, "NOVEL_DETAIL_SHARE_SUCCESS", "" + detailType);
                        }

                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
                MobclickAgent.onEvent(NovelDetailActivity.this, "NOVEL_DETAIL_SHARE_NUM", "" + detailType);
                break;
            case R.id.essence_channel_back_to_list_top_button:
                listView.smoothScrollToPosition(0);
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isOrientationLocked() {
        return true;
    }
}
