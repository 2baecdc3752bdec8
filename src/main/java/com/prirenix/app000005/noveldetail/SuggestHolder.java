/*
 * The constructor finds the title and the row container. bind picks the block at index, clears the
 * container and adds one row per book through bookRow. SuggestAdHolder calls bookRow as well. Each
 * row gets its own click listener, tied to its own book.
 */
package com.prirenix.app000005.noveldetail;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.common.push.PushRouter;
import com.prirenix.app000005.common.utils.ImageLoader;
import com.prirenix.app000005.model.BookRecommend;
import com.prirenix.app000005.model.Novel;

/**
 * Official recommendations: the block's title over one row per book (cover, name, introduction);
 * a tap opens the book's link.
 */
class SuggestHolder {
    TextView titleText;
    LinearLayout booksLayout;

    SuggestHolder(View view) {
        titleText = (TextView) view.findViewById(R.id.tv_novel_detail_rec_title);
        booksLayout = (LinearLayout) view.findViewById(R.id.ll_novel_detail_rec_books);
    }

    /**
     * index is the block's position in novel.recommends.
     */
    void bind(Novel novel, int index) {
        BookRecommend recommend = novel.recommends.get(index);
        titleText.setText(recommend.title);
        // Old rows are removed before new ones are added. Rebinding a holder from a block of 4
        // books to one of 2 leaves 2 rows, not 6.
        booksLayout.removeAllViews();
        // A block with no books leaves only the title showing.
        for (Novel book : recommend.books) {
            booksLayout.addView(bookRow(booksLayout, book));
        }
    }

    /**
     * One book row, as the ad recommendation shows it too.
     */
    static View bookRow(LinearLayout parent, final Novel book) {
        // attachToRoot is false, so the row takes the parent's layout params but is not attached.
        // The caller adds it.
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_novel_detail_rec_book_item, parent, false);
        ImageLoader.loadImage((ImageView) row.findViewById(R.id.iv_book_cover), book.coverUrl,
                R.drawable.common_image_not_loaded_90_120);
        ((TextView) row.findViewById(R.id.tv_book_name)).setText(book.name);
        ((TextView) row.findViewById(R.id.tv_book_intro)).setText(book.introduction);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row captures its own final book, so a tap opens that book's schema, using
                // the tapped view's context.
                PushRouter.openUrl(v.getContext(), book.schema);
            }
        });
        return row;
    }
}
