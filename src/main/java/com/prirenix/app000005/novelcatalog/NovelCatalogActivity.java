/*
 * Lists a book's chapter titles and opens the reader at the tapped chapter. It reads the book id
 * from the intent and shows the loading view while BookCacheUtils.fetchChapters runs. It fills the
 * list from the returned chapterList and hides the loading view in onFinish. The click handler
 * keeps the same chapter list, so a row position maps straight back to its chapter.
 */
package com.prirenix.app000005.novelcatalog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.common.callback.HttpCallback;
import com.prirenix.app000005.common.uibase.BaseActivity;
import com.prirenix.app000005.common.utils.BookCacheUtils;
import com.prirenix.app000005.model.AudioChapter;
import com.prirenix.app000005.model.Novel;
import com.prirenix.app000005.reader.ReaderActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A book's chapter list (extra NOVEL_ID); a chapter opens the reader at it.
 */
public class NovelCatalogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.novel_catalog_activity);
        // Passed on unchanged to both the fetch and the reader.
        final String novelId = getIntent().getStringExtra(EXTRA_NOVEL_ID);
        ((TextView) findViewById(R.id.common_title_bar_title_text_view)).setText("目录");
        findViewById(R.id.common_title_bar_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final ListView listView = (ListView) findViewById(R.id.lv_catalog);
        showLoading();
        BookCacheUtils.fetchChapters(this, novelId, new HttpCallback<Novel>() {
            @Override
            public void onSuccess(Novel novel) {
                // Kept final so the click handler indexes the very list the titles came from.
                final List<AudioChapter> chapters = novel.chapterList;
                // Built in chapterList order, so row i shows chapter i's title.
                List<String> titles = new ArrayList<>();
                for (AudioChapter chapter : chapters) {
                    titles.add(chapter.title);
                }
                listView.setAdapter(new ArrayAdapter<>(NovelCatalogActivity.this, android.R.layout.simple_list_item_1, titles));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(NovelCatalogActivity.this, ReaderActivity.class);
                        intent.putExtra(EXTRA_NOVEL_ID, novelId);
                        // The reader gets the chapter's own order, not the row position, so
                        // numbering that differs from list index carries through.
                        intent.putExtra(EXTRA_ORDER_NUM, chapters.get(position).order);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }
}
