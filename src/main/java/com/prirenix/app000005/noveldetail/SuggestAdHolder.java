/*
 * Takes the recommends block at the given index, sets its title and shows only its first book. The
 * row is built by SuggestHolder.bookRow, so it looks and behaves like a row in the official list.
 */
package com.prirenix.app000005.noveldetail;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.model.BookRecommend;
import com.prirenix.app000005.model.Novel;

/**
 * An ad recommendation: the block's title and its first book.
 */
class SuggestAdHolder {
    TextView titleText;
    LinearLayout bookLayout;

    SuggestAdHolder(View view) {
        titleText = (TextView) view.findViewById(R.id.tv_novel_detail_rec_title);
        bookLayout = (LinearLayout) view.findViewById(R.id.ll_novel_detail_rec_books);
    }

    void bind(Novel novel, int index) {
        // index must lie within novel.recommends, and the block must hold at least one book.
        // Otherwise get throws IndexOutOfBoundsException.
        BookRecommend recommend = novel.recommends.get(index);
        titleText.setText(recommend.title);
        // Clearing first keeps a rebound holder at exactly one row.
        bookLayout.removeAllViews();
        bookLayout.addView(SuggestHolder.bookRow(bookLayout, recommend.books.get(0)));
    }
}
