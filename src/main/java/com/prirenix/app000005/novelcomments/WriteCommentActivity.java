/*
 * Fills a header from intent extras: cover, book name, author and the book's current rating. On
 * submit it sends the novel id, the chosen stars and the typed text to /comment/write. On success
 * it shows a toast, posts a DetailRefreshEvent on the default EventBus so subscribed screens
 * reload, and closes. The novel id is read once in onCreate and captured by the submit listener.
 */
package com.prirenix.app000005.novelcomments;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.common.OnNoRepeatClickListener;
import com.prirenix.app000005.common.api.ApiRequest;
import com.prirenix.app000005.common.callback.HttpCallback;
import com.prirenix.app000005.common.uibase.BaseActivity;
import com.prirenix.app000005.common.utils.ImageLoader;
import com.prirenix.app000005.common.utils.ToastUtils;
import com.prirenix.app000005.model.DetailRefreshEvent;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;
/**
 * Writes a comment with a star rating on a book; once posted, the detail pages reload.
 */
public class WriteCommentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_comment_activity);
        // This screen reads upper-case extra keys (NOVEL_ID, COVER_Url, NOVEL_NAME, AUTHOR,
        // NOVEL_RATING), unlike the lower-case keys other screens read. Callers must pass these
        // exact strings.
        final String novelId = getIntent().getStringExtra("NOVEL_ID");
        ((TextView) findViewById(R.id.common_title_bar_title_text_view)).setText("写书评");
        findViewById(R.id.common_title_bar_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageLoader.loadImage((ImageView) findViewById(R.id.iv_comments_cover), getIntent().getStringExtra("COVER_Url"),
                R.drawable.common_image_not_loaded_90_120);
        ((TextView) findViewById(R.id.tv_comments_book_name)).setText(getIntent().getStringExtra("NOVEL_NAME"));
        ((TextView) findViewById(R.id.tv_comments_author)).setText(getIntent().getStringExtra("AUTHOR"));
        ((RatingBar) findViewById(R.id.rb_comments_rating)).setRating(getIntent().getFloatExtra("NOVEL_RATING", 0));

        final RatingBar ratingBar = (RatingBar) findViewById(R.id.rb_write_rating);
        final EditText contentEdit = (EditText) findViewById(R.id.et_comment_content);
        // Each tap builds a fresh parameter map from the current stars and text. A later tap
        // therefore sends whatever the user has edited since.
        findViewById(R.id.btn_comment_submit).setOnClickListener(new OnNoRepeatClickListener() {
            @Override
            public void onNoRepeatClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("novel_id", novelId);
                // RatingBar.getRating returns a float, so four stars are sent as "4.0" and three
                // and a half as "3.5".
                params.put("rating", String.valueOf(ratingBar.getRating()));
                // Nothing here checks the text, so an empty field is sent as "".
                params.put("content", contentEdit.getText().toString());
                new ApiRequest("/comment/write").send(params, new HttpCallback<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        ToastUtils.show("发表成功");
                        // The event is posted before finish, so detail screens subscribed to
                        // DetailRefreshEvent start reloading while this screen closes.
                        EventBus.getDefault().post(new DetailRefreshEvent());
                        finish();
                    }
                });
            }
        });
    }
}
