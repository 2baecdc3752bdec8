/*
 * Inflates the forced-share reader layout once and keeps references to its separators, separator
 * label, content text and button, so callers can fill and wire them without repeated lookups.
 */
package com.prirenix.app000005.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirenix.app000005.R;

/**
 * @description: 强制分享阅读界面
 */
class CompelShareViewHolder {

    View rootView;
    View separatorView1;
    TextView separatorText;
    View separatorView2;
    TextView contentText;
    TextView button;

    public CompelShareViewHolder(Context context,ViewGroup parent){
        // attachToRoot is false, so parent only supplies layout params; the caller must add
        // rootView to a container itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.reader_view_compel_share,parent,false);
        separatorView1 = rootView.findViewById(R.id.need_charge_compel_share_separator1_view);
        separatorText = rootView.findViewById(R.id.need_charge_compel_share_separator_text_view);
        separatorView2 = rootView.findViewById(R.id.need_charge_compel_share_separator2_view);
        contentText = rootView.findViewById(R.id.need_charge_compel_share_text_view);
        button = rootView.findViewById(R.id.need_charge_compel_share_button);
    }



}
