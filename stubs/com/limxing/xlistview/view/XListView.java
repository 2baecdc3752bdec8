/* Small replacement for limxing's XListView (not served), written from its callers. */
package com.limxing.xlistview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-down-to-refresh header and a load-more footer. Pulling the header down
 * past its height and letting go starts a refresh; pulling up at the end of the list, or tapping
 * the footer, loads more. The listener is told, and the caller ends each with stopRefresh or
 * stopLoadMore.
 */
public class XListView extends ListView {
    private static final float PULL_RATIO = 1.8f;
    private static final long RESULT_SHOW_MILLIS = 400;

    private final TextView headerText;
    private final TextView footerText;
    private final LinearLayout footer;
    private final int headerHeight;
    private final int loadMoreDistance;
    private IXListViewListener listener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;
    private boolean refreshing;
    private boolean loading;
    private boolean footerAdded;
    private float lastY = -1;
    private float pulledUp;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        headerHeight = (int) (60 * density);
        loadMoreDistance = (int) (50 * density);

        // The header text sits in a wrapper, so its height can shrink to 0 while not pulled.
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        LinearLayout header = new LinearLayout(context);
        header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);

        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setPadding(0, (int) (15 * density), 0, (int) (15 * density));
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer = new LinearLayout(context);
        footer.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setPullLoadEnable(false);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added once, before the adapter, so it stays the last row.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        loading = false;
        footerText.setText("查看更多");
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /** Shows the header as refreshing and tells the listener to refresh. */
    public void startRefresh() {
        refreshing = true;
        headerText.setText("正在刷新...");
        setHeaderHeight(headerHeight);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /** Ends a refresh: the header shows the outcome briefly, then closes. */
    public void stopRefresh(boolean isSuccess) {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        headerText.setText(isSuccess ? "刷新成功" : "刷新失败");
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!refreshing) {
                    setHeaderHeight(0);
                }
            }
        }, RESULT_SHOW_MILLIS);
    }

    public void stopLoadMore() {
        loading = false;
        footerText.setText("查看更多");
    }

    /** Ends a load and shows the string msgId in the footer. */
    public void stopLoadMore(int msgId) {
        stopLoadMore();
        footerText.setText(msgId);
    }

    private void startLoadMore() {
        if (!pullLoadEnabled || loading || refreshing) {
            return;
        }
        loading = true;
        footerText.setText("加载中...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        return headerText.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        headerText.getLayoutParams().height = Math.max(0, height);
        headerText.requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A row may take the down event, so the first event seen here starts the gesture.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (pullRefreshEnabled && !refreshing && !loading && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
                    headerText.setText(getHeaderHeight() >= headerHeight ? "松开刷新" : "下拉刷新");
                    setSelection(0);
                } else if (getLastVisiblePosition() == getCount() - 1) {
                    pulledUp -= deltaY;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing && getHeaderHeight() > 0) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && getHeaderHeight() >= headerHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulledUp > loadMoreDistance) {
                    startLoadMore();
                }
                lastY = -1;
                pulledUp = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
