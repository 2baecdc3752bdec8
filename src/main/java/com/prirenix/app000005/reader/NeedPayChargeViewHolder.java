/*
 * Inflates the pay-to-read layout and caches its separators, balance, actual price and discount
 * texts with their labels, plus a checkbox and download text. Callers fill these fields and add
 * rootView to the page.
 */
package com.prirenix.app000005.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prirenix.app000005.R;

public class NeedPayChargeViewHolder {

    /**
     * The constructor looks up none of the fields from here through tipText, so they stay null
     * until assigned elsewhere.
     */
    TextView priceText;
    TextView originalPriceText;
    TextView discountText;
    TextView chargeText;
    TextView payText;
    TextView bookNameText;
    TextView tipText;

    View rootView;
    View separatorView1;
    TextView separatorText;
    View separatorView2;
    TextView balanceText;
    TextView actualPriceText;
    TextView offerDiscountText;

    TextView balanceLabelText;
    TextView offerDiscountLabelText;


    CheckBox needPayCheckBox;
    TextView downloadText;

    public NeedPayChargeViewHolder(Context context, ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.reader_view_need_pay_charge, parent, false);
        // These ids carry the need_charge_logged_in prefix but are looked up inside
        // reader_view_need_pay_charge.
        separatorView1 = rootView.findViewById(R.id.need_charge_logged_in_separator1_view);
        separatorText = rootView.findViewById(R.id.need_charge_logged_in_separator_text_view);
        separatorView2 = rootView.findViewById(R.id.need_charge_logged_in_separator2_view);
        balanceText = rootView.findViewById(R.id.need_charge_balance_text_view);
        actualPriceText = rootView.findViewById(R.id.need_charge_actual_price_text_view);
        offerDiscountText = rootView.findViewById(R.id.need_charge_offer_discount_text_view);

        balanceLabelText = rootView.findViewById(R.id.need_charge_balance_label_text_view);
        offerDiscountLabelText = rootView.findViewById(R.id.need_charge_offer_discount_label_text_view);

        needPayCheckBox = rootView.findViewById(R.id.need_pay_checkbox);
        downloadText = rootView.findViewById(R.id.tv_download);
    }
}
