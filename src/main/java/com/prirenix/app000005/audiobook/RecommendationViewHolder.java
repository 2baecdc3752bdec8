/*
 * Row that shows a book's first recommendation group: the group title as the reason text, and up
 * to six items in fixed slots, each filled through BookItemViewHolder. Groups after the first and
 * items after the sixth are not shown.
 */
package com.prirenix.app000005.audiobook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.model.BookRecommend;
import com.prirenix.app000005.model.Novel;

import java.util.List;

class RecommendationViewHolder extends RecyclerView.ViewHolder {
    static RecommendationViewHolder create(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.audio_book_item_audio_recommendation, parent, false);
        return new RecommendationViewHolder(view);
    }

    TextView reasonView;
    BookItemViewHolder bookView1;
    BookItemViewHolder bookView2;
    BookItemViewHolder bookView3;
    BookItemViewHolder bookView4;
    BookItemViewHolder bookView5;
    BookItemViewHolder bookView6;

    RecommendationViewHolder(View itemView) {
        super(itemView);

        reasonView = itemView.findViewById(R.id.recommend_reason_text_view);
        bookView1 = new BookItemViewHolder(itemView.findViewById(R.id.audio_book_1));
        bookView2 = new BookItemViewHolder(itemView.findViewById(R.id.audio_book_2));
        bookView3 = new BookItemViewHolder(itemView.findViewById(R.id.audio_book_3));
        bookView4 = new BookItemViewHolder(itemView.findViewById(R.id.audio_book_4));
        bookView5 = new BookItemViewHolder(itemView.findViewById(R.id.audio_book_5));
        bookView6 = new BookItemViewHolder(itemView.findViewById(R.id.audio_book_6));
    }

    void bind(AudioBookActivity activity, Novel book) {
        // With no groups the row keeps whatever its views already show.
        if (book.recommends == null || book.recommends.size() == 0) {
            return;
        }

        reasonView.setText(book.recommends.get(0).title);

        // The first group's item list is used without a null check.
        List<BookRecommend.HotSectionItem> items = book.recommends.get(0).items;
        // Each slot is bound only if the list reaches it. With 4 items, slots 1 to 4 are filled
        // and slots 5 and 6 keep their earlier content.
        if (items.size() > 0) {
            bookView1.bind(items.get(0));
        }
        if (items.size() > 1) {
            bookView2.bind(items.get(1));
        }
        if (items.size() > 2) {
            bookView3.bind(items.get(2));
        }
        if (items.size() > 3) {
            bookView4.bind(items.get(3));
        }
        if (items.size() > 4) {
            bookView5.bind(items.get(4));
        }
        if (items.size() > 5) {
            bookView6.bind(items.get(5));
        }
    }
}
