package com.prirenix.app000005.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirenix.app000005.R;

class NovelCoverViewHolder {

    View rootView;
    ImageView coverImage;
    TextView novelNameText;
    TextView authorText;
    TextView novelNameSeparatorText;
    TextView novelNameSuffixText;
    TextView publisherText;
    TextView copyrightText;

    public NovelCoverViewHolder(Context context,ViewGroup parent){
        // attachToRoot is false, so parent only supplies layout params.
        rootView = LayoutInflater.from(context).inflate(R.layout.reader_view_novel_cover,parent,false);
        coverImage = rootView.findViewById(R.id.novel_cover_image_view);
        novelNameText = rootView.findViewById(R.id.novel_cover_novel_name_text_view);
        authorText = rootView.findViewById(R.id.novel_cover_author_text_view);
        novelNameSeparatorText = rootView.findViewById(R.id.novel_cover_novel_name_separator_text_view);
        novelNameSuffixText = rootView.findViewById(R.id.novel_cover_novel_name_suffix_text_view);
        publisherText = rootView.findViewById(R.id.novel_cover_publisher_text_view);
        copyrightText = rootView.findViewById(R.id.novel_cover_copyright_text_view);
    }



}
