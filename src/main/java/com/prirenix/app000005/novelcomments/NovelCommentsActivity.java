/*
 * Shows a book's header from intent extras and a paged, sortable list of its comments. loadPage is
 * the single path to the server: it sends the book id, the current sort and a page number to
 * /comment/list. On success, page 1 replaces the list and later pages append. Refresh, retry and a
 * sort change all restart at page 1, while load-more asks for page + 1. The one comments list
 * backs both the adapter and getComments. Load-more stays enabled only while fewer comments are
 * held than the reply's commentCount.
 */
package com.prirenix.app000005.novelcomments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.limxing.xlistview.view.XListView;
import com.prirenix.app000005.R;
import com.prirenix.app000005.common.OnNoRepeatClickListener;
import com.prirenix.app000005.common.api.ApiRequest;
import com.prirenix.app000005.common.callback.HttpCallback;
import com.prirenix.app000005.common.uibase.BaseActivity;
import com.prirenix.app000005.common.uibase.BaseListAdapter;
import com.prirenix.app000005.common.utils.ImageLoader;
import com.prirenix.app000005.model.ChapterGroup;
import com.prirenix.app000005.model.Novel;
import com.prirenix.app000005.novelcomments.view.CommentsView;
import com.prirenix.app000005.personalcenter.CommentDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import platform.http.error.NetworkError;

/**
 * All comments of a book, a page at a time, hottest or newest first. A tap on a comment opens it
 * with its replies.
 */
public class NovelCommentsActivity extends BaseActivity implements CommentsView, XListView.IXListViewListener {
    /**
     * The single list the adapter draws and getComments returns; only loadPage's success path
     * changes it.
     */
    private final ArrayList<ChapterGroup> comments = new ArrayList<>();
    private String bookId;
    private String bookName;
    /** 0 hottest first, 1 newest first. */
    private int sortOrder;
    /**
     * The last page that loaded successfully; onLoadMore asks for the next one.
     */
    private int page;
    /**
     * Wall-clock time of the last successful load, in ms.
     */
    private long updateTime;
    private XListView listView;
    private View emptyView;
    private View reloadView;
    private final CommentsAdapter adapter = new CommentsAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.novel_comments_activity);
        bookId = getIntent().getStringExtra("NOVEL_ID");
        bookName = getIntent().getStringExtra("NOVEL_NAME");
        setTitle("书评");
        ((TextView) findViewById(R.id.common_title_bar_title_text_view)).setText(getTitle());
        findViewById(R.id.common_title_bar_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The header needs no request: a Novel is filled from the extras, and a missing rating
        // reads 0.
        Novel book = new Novel();
        book.name = bookName;
        book.author = getIntent().getStringExtra("AUTHOR");
        book.coverUrl = getIntent().getStringExtra("COVER_Url");
        book.rating = getIntent().getFloatExtra("NOVEL_RATING", 0);
        bindDetail(book);

        emptyView = findViewById(R.id.tv_comments_empty);
        reloadView = findViewById(R.id.ll_reload);
        reloadView.setOnClickListener(new OnNoRepeatClickListener() {
            @Override
            public void onNoRepeatClick(View v) {
                onRetry();
            }
        });
        listView = (XListView) findViewById(R.id.lv_comments);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        ((RadioGroup) findViewById(R.id.rg_comments_sort)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The "new" button maps to sort 1 and any other choice to 0, then the list reloads
                // from page 1.
                setSortOrder(checkedId == R.id.rb_sort_new ? 1 : 0);
            }
        });
        showLoading();
        loadPage(1);
    }

    private void loadPage(final int pageToLoad) {
        Map<String, String> params = new HashMap<>();
        params.put("novel_id", bookId);
        params.put("sort", String.valueOf(sortOrder));
        params.put("page", String.valueOf(pageToLoad));
        new ApiRequest("/comment/list").send(params, new HttpCallback<Novel>() {
            @Override
            public void onSuccess(Novel reply) {
                // page moves only on success, so after a failed load-more the next attempt asks
                // for the same page again.
                page = pageToLoad;
                updateTime = System.currentTimeMillis();
                // Page 1 replaces the list, so a refresh or sort change does not append duplicates
                // to the old rows.
                if (pageToLoad == 1) {
                    comments.clear();
                }
                comments.addAll(reply.comments);
                reloadView.setVisibility(View.GONE);
                // With comment_count 45 and pages of 20, 20 and 5 comments, the list holds 20 and
                // then 40 with load-more on, and at 45 it turns off.
                listView.setPullLoadEnable(comments.size() < reply.commentCount);
                // An empty result shows the empty view; any rows hide it.
                if (comments.isEmpty()) {
                    showEmpty();
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                refreshList();
            }

            @Override
            protected void onNetworkError(NetworkError error) {
                super.onNetworkError(error);
                // The reload view appears only when nothing is held, so a failed refresh or
                // load-more keeps the rows already shown, because the list is cleared only on
                // success.
                if (comments.isEmpty()) {
                    reloadView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                // Both the pull-to-refresh and the load-more indicators are stopped, whichever one
                // started this request.
                hideLoading();
                listView.stopRefresh(true);
                listView.stopLoadMore();
            }
        });
    }

    @Override
    public void refreshList() {
        adapter.refresh();
    }

    @Override
    public void setSortOrder(int order) {
        sortOrder = order;
        // Restarts at page 1 so the new order's comments replace the old ones.
        showLoading();
        loadPage(1);
    }

    @Override
    public void bindDetail(Novel book) {
        ImageLoader.loadImage((ImageView) findViewById(R.id.iv_comments_cover), book.coverUrl,
                R.drawable.common_image_not_loaded_90_120);
        ((TextView) findViewById(R.id.tv_comments_book_name)).setText(book.name);
        ((TextView) findViewById(R.id.tv_comments_author)).setText(book.author);
        ((RatingBar) findViewById(R.id.rb_comments_rating)).setRating(book.rating);
    }

    @Override
    public ArrayList<ChapterGroup> getComments() {
        return comments;
    }

    @Override
    public String getBookId() {
        return bookId;
    }

    @Override
    public String getBookName() {
        return bookName;
    }

    /**
     * When the list was last loaded, in ms.
     */
    @Override
    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        loadPage(1);
    }

    @Override
    public void onLoadMore() {
        loadPage(page + 1);
    }

    @Override
    public void onRetry() {
        showLoading();
        loadPage(1);
    }

    /**
     * One row per comment: avatar, name, rating, text, time and likes; a tap opens the comment.
     */
    private class CommentsAdapter extends BaseListAdapter {
        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.novel_comments_item, parent, false);
            }
            final ChapterGroup comment = comments.get(position);
            // Row content is filled by CommentDetailActivity's static bindComment.
            CommentDetailActivity.bindComment(convertView, comment);
            // Set on every bind so that a recycled row opens the comment it now shows, not the one
            // it held before.
            convertView.setOnClickListener(new OnNoRepeatClickListener() {
                @Override
                public void onNoRepeatClick(View v) {
                    Intent intent = new Intent(NovelCommentsActivity.this, CommentDetailActivity.class);
                    // The comment is passed only by its id, under the key commentId.
                    intent.putExtra("commentId", comment.commentId);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
