/*
 * Inflates the audiobook information row and copies the book's name, author, anchor and
 * introduction into its four text views. create inflates without attaching, which leaves
 * attachment to the RecyclerView. bind only sets text and does not use the activity it receives.
 */
package com.prirenix.app000005.audiobook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.model.Novel;

class AudioInfoViewHolder extends RecyclerView.ViewHolder {
    static AudioInfoViewHolder create(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.audio_book_item_audio_information, parent, false);
        return new AudioInfoViewHolder(view);
    }

    TextView titleView;
    TextView authorView;
    TextView zhuboView;
    TextView introView;

    AudioInfoViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.book_name_text_view);
        authorView = itemView.findViewById(R.id.auth_text_view);
        zhuboView = itemView.findViewById(R.id.zhubo_text_view);
        introView = itemView.findViewById(R.id.book_introduction_text_view);
    }

    /**
     * Fields are passed to setText directly, so a null field shows an empty view.
     */
    void bind(AudioBookActivity activity, Novel book) {
        titleView.setText(book.novelName);
        authorView.setText(book.authorName);
        zhuboView.setText(book.anchor);
        introView.setText(book.introduction);
    }
}
