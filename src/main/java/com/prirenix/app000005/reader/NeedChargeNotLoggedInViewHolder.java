/*
 * Inflates the paid-chapter layout for a reader who is not logged in and caches its separators,
 * separator label, price text and publisher text for the caller to fill.
 */
package com.prirenix.app000005.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirenix.app000005.R;

class NeedChargeNotLoggedInViewHolder {

    View rootView;
    View separatorView1;
    TextView separatorText;
    View separatorView2;
    TextView priceText;
    TextView publisherText;

    public NeedChargeNotLoggedInViewHolder(Context context,ViewGroup parent){
        // Inflated with attachToRoot false; the caller adds rootView to its container.
        rootView = LayoutInflater.from(context).inflate(R.layout.reader_view_need_charge_not_logged_in,parent,false);
        separatorView1 = rootView.findViewById(R.id.need_charge_not_logged_in_separator1_view);
        separatorText = rootView.findViewById(R.id.need_charge_not_logged_in_separator_text_view);
        separatorView2 = rootView.findViewById(R.id.need_charge_not_logged_in_separator2_view);
        priceText = rootView.findViewById(R.id.need_charge_not_logged_in_price_text_view);
        publisherText = rootView.findViewById(R.id.need_charge_not_logged_in_publisher_text_view);
    }

}
