/*
 * createIntent packs the novel id and chapter id. onCreate reads them back and posts them to
 * /comic/read. When the reply arrives, the title is set first. Then either the not-enough-money
 * view is added on top of the root layout, or the page list gets an adapter over the reply's page
 * URLs. Nothing is drawn in the list before the reply, and nothing at all if the request fails.
 */
package com.prirenix.app000005.comic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.comic.holder.ComicNotEnoughMoneyViewHolder;
import com.prirenix.app000005.common.api.ApiRequest;
import com.prirenix.app000005.common.callback.HttpCallback;
import com.prirenix.app000005.common.uibase.BaseActivity;
import com.prirenix.app000005.common.uibase.BaseListAdapter;
import com.prirenix.app000005.common.utils.ImageLoader;
import com.prirenix.app000005.reader.ColorSetting;

import java.util.HashMap;
import java.util.Map;

/**
 * The comic reader: a chapter's page images in a list, or while the chapter must be bought, the
 * not-enough-money page.
 */
public class ComicReaderActivity extends BaseActivity {

    public static final String EXTRA_CHAPTER_ID = "CHAPTER_ID";

    /**
     * The chapter id travels as an int; onCreate turns it back into a decimal string for the
     * request.
     */
    public static Intent createIntent(Context context, String novelId, int chapterId) {
        Intent intent = new Intent(context, ComicReaderActivity.class);
        intent.putExtra(EXTRA_NOVEL_ID, novelId);
        intent.putExtra(EXTRA_CHAPTER_ID, chapterId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_reader);
        final ViewGroup root = findViewById(R.id.comic_reader_root);
        final ListView pages = findViewById(R.id.comic_pages_list_view);
        Map<String, String> params = new HashMap<>();
        params.put("novel_id", getIntent().getStringExtra(EXTRA_NOVEL_ID));
        // A missing extra falls back to 0, so the request then asks for chapter "0".
        params.put("chapter_id", String.valueOf(getIntent().getIntExtra(EXTRA_CHAPTER_ID, 0)));
        new ApiRequest("/comic/read").send(params, new HttpCallback<ComicChapter>() {
            @Override
            public void onSuccess(final ComicChapter chapter) {
                ((TextView) findViewById(R.id.comic_title_text_view)).setText(chapter.chapterName);
                // A chapter to be bought never gets a page adapter; the early return leaves the
                // list empty under the added buy view.
                if (chapter.needBuy == 1) {
                    // The buy view is always built with ColorSetting.THEMES[0], the first theme,
                    // and attached to the root layout so it overlays the list.
                    ComicNotEnoughMoneyViewHolder holder = new ComicNotEnoughMoneyViewHolder(ComicReaderActivity.this,
                            root, ColorSetting.THEMES[0]);
                    root.addView(holder.getViewGroup());
                    holder.setData(chapter);
                    return;
                }
                pages.setAdapter(new BaseListAdapter() {
                    @Override
                    public int getCount() {
                        return chapter.pages.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return chapter.pages.get(position);
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // A recycled convertView is always an ImageView, because this adapter
                        // never returns any other view, so the cast holds.
                        ImageView page = convertView != null ? (ImageView) convertView : new ImageView(parent.getContext());
                        // Lets the view size itself to keep the page picture's aspect ratio within
                        // the list width.
                        page.setAdjustViewBounds(true);
                        ImageLoader.loadImage(page, chapter.pages.get(position), R.drawable.common_image_not_loaded_258_400);
                        return page;
                    }
                });
            }
        });
    }
}
