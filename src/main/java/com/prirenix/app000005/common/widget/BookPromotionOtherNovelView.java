/*
 * Fills a horizontal row with one inflated item per book, showing its cover and name and opening
 * the book's schema link on tap. setData rebuilds the row from scratch on each call, so an empty
 * list leaves it empty.
 */
package com.prirenix.app000005.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.common.push.PushRouter;
import com.prirenix.app000005.common.utils.ImageLoader;
import com.prirenix.app000005.model.Novel;

import java.util.List;

/**
 * A row of books, each a cover over its name; a tap opens the book's link.
 */
public class BookPromotionOtherNovelView extends LinearLayout {

    public BookPromotionOtherNovelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setData(List<Novel> books) {
        removeAllViews();
        for (final Novel book : books) {
            // Inflated with the row as parent but not attached, so the item gets LinearLayout
            // layout parameters; it is added at the end of the loop.
            View item = LayoutInflater.from(getContext()).inflate(R.layout.view_book_promotion_item, this, false);
            ImageLoader.loadImage((ImageView) item.findViewById(R.id.iv_book_cover), book.coverUrl,
                    R.drawable.common_image_not_loaded_90_120);
            ((TextView) item.findViewById(R.id.tv_book_name)).setText(book.name);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // book is final for each pass, so each item opens its own book's link.
                    PushRouter.openUrl(getContext(), book.schema);
                }
            });
            addView(item);
        }
    }
}
