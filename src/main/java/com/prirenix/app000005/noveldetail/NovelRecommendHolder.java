/*
 * Shows one recommendation block: its title, plus its books handed to the promotion view.
 */
package com.prirenix.app000005.noveldetail;

import android.view.View;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.common.widget.BookPromotionOtherNovelView;
import com.prirenix.app000005.model.Novel;
import com.prirenix.app000005.model.BookRecommend;

public class NovelRecommendHolder {
    TextView titleText;
    BookPromotionOtherNovelView recommendView;

    public NovelRecommendHolder(View view) {
        titleText = (TextView) view.findViewById(R.id.tv_novel_detail_rec_title);
        recommendView = (BookPromotionOtherNovelView) view.findViewById(R.id.novel_detail_rec_content);
    }

    public void bind(Novel novel, int index) {
        // The index is the block's position in novel.recommends as stored by the adapter's row,
        // not the row's position in the list.
        BookRecommend recommend = novel.recommends.get(index);
        titleText.setText(recommend.title);
        recommendView.setData(recommend.books);
    }
}
