/*
 * One row of the chapter list. bind marks the chapter AudioBookPlayer currently holds with an
 * animated GIF icon and a red title, and other rows get a hidden icon and a gray title. The price
 * text is rendered as HTML. Tapping the title asks the activity to play that chapter of
 * activity.book.
 */
package com.prirenix.app000005.audiobook;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prirenix.app000005.R;
import com.prirenix.app000005.model.AudioChapter;

class CatalogViewHolder extends RecyclerView.ViewHolder {
    public static CatalogViewHolder create(Context context, ViewGroup parent) {
        return new CatalogViewHolder(
                LayoutInflater.from(context).inflate(R.layout.novel_catalog_list_item, parent, false));
    }

    private ImageView icon;
    private TextView titleView;
    private TextView priceView;

    public CatalogViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.catalog_list_item_icon);
        titleView = itemView.findViewById(R.id.catalog_list_item_title_text_view);
        priceView = itemView.findViewById(R.id.catalog_list_item_price_text_view);
    }

    public void bind(AudioBookActivity activity, AudioChapter chapter) {
        AudioBookPlayer player = AudioBookPlayer.getInstance();
        // Compares order numbers only, not books.
        if (player.getChapter() != null && player.getChapter().orderNum == chapter.orderNum) {
            // 播放中
            Glide.with(activity).load(R.drawable.audio_book_table_of_contents_current).asGif().into(icon);
            icon.setVisibility(View.VISIBLE);
            titleView.setTextColor(activity.getResources().getColor(R.color.c_ef3a3a));
        } else {
            // Both branches set visibility and colour because rows are recycled and may carry the
            // highlight from an earlier bind.
            icon.setVisibility(View.GONE);
            titleView.setTextColor(activity.getResources().getColor(R.color.c_333333));
        }
        titleView.setText(chapter.title);
        priceView.setText(Html.fromHtml(chapter.priceText));
        // Only the title is clickable, not the whole row.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.playChapter(activity.book, chapter);
            }
        });
    }
}
