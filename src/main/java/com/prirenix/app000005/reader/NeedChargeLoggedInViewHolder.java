/*
 * Inflates the paid-chapter layout shown to a logged-in reader and caches its child views:
 * separators, account group, VIP and balance texts, original, actual and discounted prices,
 * publisher, banner, a four-book row and a free-video button. Callers fill these fields and add
 * rootView to the page themselves.
 */
package com.prirenix.app000005.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.common.widget.FourBookItemView;

/**
 * Fields are package-private so reader code in this package writes to them directly.
 */
class NeedChargeLoggedInViewHolder {

    View rootView;
    View separatorView1;
    TextView separatorText;
    View separatorView2;
    ViewGroup accountGroup;
    TextView accountText;
    TextView vipText;
    TextView balanceText;
    TextView originalPriceText;
    TextView actualPriceText;
    TextView offerDiscountText;
    TextView publisherText;
    TextView offerDiscountLabelText;
    ImageView bannerImage;
    FourBookItemView fourBookItemView;
    TextView freeVideoButton;

    public NeedChargeLoggedInViewHolder(Context context,ViewGroup parent){
        // The view is not attached to parent here; parent is used only to resolve layout params.
        rootView = LayoutInflater.from(context).inflate(R.layout.reader_view_need_charge_logged_in,parent,false);
        separatorView1 = rootView.findViewById(R.id.need_charge_logged_in_separator1_view);
        separatorText = rootView.findViewById(R.id.need_charge_logged_in_separator_text_view);
        separatorView2 = rootView.findViewById(R.id.need_charge_logged_in_separator2_view);
        accountGroup = rootView.findViewById(R.id.need_charge_account_group);
        accountText = rootView.findViewById(R.id.need_charge_account_text_view);
        vipText = rootView.findViewById(R.id.need_charge_vip_text_view);
        balanceText = rootView.findViewById(R.id.need_charge_balance_text_view);
        originalPriceText = rootView.findViewById(R.id.need_charge_original_price_text_view);
        actualPriceText = rootView.findViewById(R.id.need_charge_actual_price_text_view);
        offerDiscountText = rootView.findViewById(R.id.need_charge_offer_discount_text_view);
        publisherText = rootView.findViewById(R.id.need_charge_logged_in_publisher_text_view);
        offerDiscountLabelText = rootView.findViewById(R.id.need_charge_offer_discount_label_text_view);
        bannerImage = rootView.findViewById(R.id.need_charge_logged_in_banner_image_view);
        // A lookup that misses its id returns null, so each field is only as valid as the layout
        // behind R.layout.reader_view_need_charge_logged_in.
        fourBookItemView = rootView.findViewById(R.id.four_item_view);
        freeVideoButton = rootView.findViewById(R.id.need_charge_free_video_button);
    }

}
