/*
 * Takes the block at the given index in novel.recommends, sets its title and passes at most three
 * of its books to a BookPromotionOtherNovelView.
 */
package com.prirenix.app000005.noveldetail;

import android.view.View;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.common.widget.BookPromotionOtherNovelView;
import com.prirenix.app000005.model.BookRecommend;
import com.prirenix.app000005.model.Novel;

/**
 * Official recommendations in the three-book style: the block's title over the first three covers.
 */
class SuggestThreeHolder {
    TextView titleText;
    BookPromotionOtherNovelView booksView;

    SuggestThreeHolder(View view) {
        titleText = (TextView) view.findViewById(R.id.tv_novel_detail_rec_title);
        booksView = (BookPromotionOtherNovelView) view.findViewById(R.id.novel_detail_rec_content);
    }

    void bind(Novel novel, int index) {
        BookRecommend recommend = novel.recommends.get(index);
        titleText.setText(recommend.title);
        // Math.min caps the end index. A block of 2 books passes subList(0, 2), and one of 5
        // passes subList(0, 3). subList is a view backed by the block's list, not a copy.
        booksView.setData(recommend.books.subList(0, Math.min(3, recommend.books.size())));
    }
}
