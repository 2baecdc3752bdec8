/*
 * Sets the title bar, sends commentId to /comment/detail under a loading indicator, and on success
 * fills the comment views and a reply list. bindComment is public static, so any layout holding
 * the comments_item views can reuse it. The reply is parsed as ChapterGroup, and its replies are
 * read as ChapterGroup too.
 */
package com.prirenix.app000005.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.common.api.ApiRequest;
import com.prirenix.app000005.common.callback.HttpCallback;
import com.prirenix.app000005.common.uibase.BaseActivity;
import com.prirenix.app000005.common.utils.ImageLoader;
import com.prirenix.app000005.model.ChapterGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One comment (extra "commentId") with all its replies.
 */
public class CommentDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_detail_activity);
        ((TextView) findViewById(R.id.common_title_bar_title_text_view)).setText("书评详情");
        findViewById(R.id.common_title_bar_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Map<String, String> params = new HashMap<>();
        // The extra key is "commentId" in camel case, while the request key is comment_id.
        params.put("comment_id", getIntent().getStringExtra("commentId"));
        // The indicator is shown before sending. onFinish hides it when the request ends.
        showLoading();
        new ApiRequest("/comment/detail").send(params, new HttpCallback<ChapterGroup>() {
            @Override
            public void onSuccess(ChapterGroup comment) {
                bind(comment);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    /** Avatar, name, rating, text, time and likes of a comment, into the comments_item views below item. */
    public static void bindComment(View item, ChapterGroup comment) {
        // Every view looked up must sit under item. A missing id makes findViewById return null,
        // and the call on it throws.
        ImageLoader.loadImage((ImageView) item.findViewById(R.id.comments_item_user_avatar_image_view), comment.avatarUrl,
                R.drawable.default_user_head_view);
        ((TextView) item.findViewById(R.id.comments_item_user_name_text_view)).setText(comment.userName);
        ((RatingBar) item.findViewById(R.id.comments_item_rating_bar)).setRating(comment.rating);
        ((TextView) item.findViewById(R.id.comments_item_comments_text_view)).setText(comment.content);
        ((TextView) item.findViewById(R.id.comments_item_time_text_view)).setText(comment.time);
        ((TextView) item.findViewById(R.id.comments_item_like_button)).setText(String.valueOf(comment.likeCount));
    }

    private void bind(ChapterGroup comment) {
        // android.R.id.content is the root of the screen's content, so the comments_item views are
        // found anywhere in this activity's layout.
        bindComment(findViewById(android.R.id.content), comment);
        List<Map<String, String>> rows = new ArrayList<>();
        // Null replies give an empty list instead of a NullPointerException.
        if (comment.replies != null) {
            for (ChapterGroup reply : comment.replies) {
                Map<String, String> row = new HashMap<>();
                // Name and time are joined by two spaces, so "reader" and "10:30" show as "reader
                // 10:30".
                row.put("name", reply.userName + "  " + reply.time);
                row.put("content", reply.content);
                rows.add(row);
            }
        }
        ((ListView) findViewById(R.id.lv_replies)).setAdapter(new SimpleAdapter(this, rows,
                android.R.layout.simple_list_item_2, new String[]{"name", "content"},
                new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
