/*
 * Puts the chapter name from the intent into the title, then sends novel_id and order_num to
 * /book/paragraph_talks and fills the list when the reply arrives. Each row's text comes from
 * ParagraphTalk.toString, so that method alone decides what a row shows.
 */
package com.prirenix.app000005.novelcomments;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.annotation.JSONField;
import com.prirenix.app000005.R;
import com.prirenix.app000005.common.api.ApiRequest;
import com.prirenix.app000005.common.callback.HttpCallback;
import com.prirenix.app000005.common.uibase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The paragraph talks of a chapter (extras novel_id, order_num, charpter_name), each as its
 * writer's name and text.
 */
public class ParagraphTalkListActivity extends BaseActivity {

    /**
     * One paragraph talk.
     */
    public static class ParagraphTalk {
        @JSONField(name = "user_name") public String userName;
        @JSONField(name = "content") public String content;

        @Override
        public String toString() {
            // ArrayAdapter with simple_list_item_1 shows each item's toString. A talk with
            // userName "reader" and content "nice" shows as "reader：nice", joined by a full-width
            // colon. A null field prints as "null".
            return userName + "：" + content;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paragraph_talk_list);
        ((TextView) findViewById(R.id.paragraph_talk_title_text_view)).setText(getIntent().getStringExtra("charpter_name"));
        // Declared final so the callback can still reach the list after onCreate has returned.
        final ListView list = findViewById(R.id.paragraph_talk_list_view);
        Map<String, String> params = new HashMap<>();
        params.put("novel_id", getIntent().getStringExtra("novel_id"));
        params.put("order_num", getIntent().getStringExtra("order_num"));
        // Only onSuccess is overridden here. Failures are left to HttpCallback's own handling, and
        // the list then gets no adapter.
        new ApiRequest("/book/paragraph_talks").send(params, new HttpCallback<ArrayList<ParagraphTalk>>() {
            @Override
            public void onSuccess(ArrayList<ParagraphTalk> talks) {
                list.setAdapter(new ArrayAdapter<>(ParagraphTalkListActivity.this,
                        android.R.layout.simple_list_item_1, talks));
            }
        });
    }
}
