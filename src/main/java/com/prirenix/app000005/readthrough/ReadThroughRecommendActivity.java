/*
 * Shows the finished book's cover, name, author and rating from intent extras, then asks
 * /recommend/book for follow-up books. Only the first recommendation group is used: its title
 * fills the heading, and up to four of its items fill the FourBookItemView slots in order. The
 * callback writes to views captured as final locals, because the anonymous HttpCallback runs after
 * onCreate has returned.
 */
package com.prirenix.app000005.readthrough;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.common.api.ApiRequest;
import com.prirenix.app000005.common.callback.HttpCallback;
import com.prirenix.app000005.common.uibase.BaseActivity;
import com.prirenix.app000005.common.utils.ImageLoader;
import com.prirenix.app000005.common.widget.FourBookItemView;
import com.prirenix.app000005.model.BookRecommend;
import com.prirenix.app000005.search.SearchResult;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The end of a book (extras NOVEL_ID, COVER_Url, NOVEL_NAME, AUTHOR, NOVEL_RATING): the book and
 * four books recommended after it.
 */
public class ReadThroughRecommendActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_through_recommend);
        // The author line joins the AUTHOR extra and the rating with one decimal and two spaces
        // between them: author "A" with rating 9 gives "A  9.0分", and a missing rating extra
        // defaults to 0, which shows as 0.0.
        ImageLoader.loadImage((ImageView) findViewById(R.id.read_through_cover_image_view),
                getIntent().getStringExtra("COVER_Url"), R.drawable.common_image_not_loaded_90_120);
        ((TextView) findViewById(R.id.read_through_name_text_view)).setText(getIntent().getStringExtra("NOVEL_NAME"));
        ((TextView) findViewById(R.id.read_through_author_text_view)).setText(String.format(Locale.getDefault(),
                "%s  %.1f分", getIntent().getStringExtra("AUTHOR"), getIntent().getFloatExtra("NOVEL_RATING", 0)));
        final TextView recommendTitle = findViewById(R.id.read_through_recommend_title_text_view);
        final FourBookItemView books = findViewById(R.id.read_through_four_book_view);
        Map<String, String> params = new HashMap<>();
        // Sends the book's NOVEL_ID string extra together with the fixed page value read_through.
        params.put("novel_id", getIntent().getStringExtra("NOVEL_ID"));
        params.put("page", "read_through");
        new ApiRequest("/recommend/book").send(params, new HttpCallback<SearchResult>() {
            @Override
            public void onSuccess(SearchResult result) {
                BookRecommend recommend = result.recommendations.get(0);
                recommendTitle.setText(recommend.title);
                // Stops at four slots or at the end of the list, whichever comes first; with two
                // items only setItem1 and setItem2 run, and slots three and four keep their layout
                // state.
                for (int i = 0; i < recommend.items.size() && i < 4; i++) {
                    BookRecommend.HotSectionItem item = recommend.items.get(i);
                    if (i == 0) {
                        books.setItem1(item.coverUrl, item.link, item.name, item.subtitle);
                    } else if (i == 1) {
                        books.setItem2(item.coverUrl, item.link, item.name, item.subtitle);
                    } else if (i == 2) {
                        books.setItem3(item.coverUrl, item.link, item.name, item.subtitle);
                    } else {
                        books.setItem4(item.coverUrl, item.link, item.name, item.subtitle);
                    }
                }
            }
        });
    }
}
