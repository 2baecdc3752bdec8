/*
 * Posts a like to /comment/like and updates the like view from the reply.
 */
package com.prirenix.app000005.common.utils;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirenix.app000005.R;
import com.prirenix.app000005.common.api.ApiRequest;
import com.prirenix.app000005.common.callback.HttpCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Likes a comment on the server; the like button then shows the new count, checked.
 */
public class LikeUtils {

    /**
     * @param type what is liked ("1" a book comment)
     */
    public static void like(String commentId, final TextView likeView, String type, final LikeCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("comment_id", commentId);
        params.put("type", type);
        // Only onSuccess is handled here, so the view changes only after a successful reply.
        new ApiRequest("/comment/like").send(params, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // The reply's like_count is shown as returned. The checked icon goes on the left,
                // and 0 leaves the other sides without drawables.
                likeView.setText(data.getString("like_count"));
                likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_like_button_checked, 0, 0, 0);
                callback.onLiked();
            }
        });
    }
}
