/*
 * Binds the table-of-contents header: it shows the chapter count and reflects orderMode in a
 * checkbox, relabels the checkbox on each change and forwards every change to the listener given
 * at construction.
 */
package com.prirenix.app000005.noveldetail;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.model.Novel;

/**
 * Desc 详情页目录的Holder
 */

public class ComicDetailTableOfContentsTitleHolder implements CompoundButton.OnCheckedChangeListener {
    private CompoundButton.OnCheckedChangeListener listener;
    private TextView countText;
    private CompoundButton orderCheckBox;

    public ComicDetailTableOfContentsTitleHolder(View v, CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
        countText = (TextView) v.findViewById(R.id.chapters_count_text_view);
        orderCheckBox = (CompoundButton) v.findViewById(R.id.table_of_contents_order_check_box);
        orderCheckBox.setOnCheckedChangeListener(this);
    }

    public void bind(Novel novel, int orderMode) {
        countText.setText("共" + novel.chapterCount + "话");
        // CompoundButton fires its listener only when the checked state actually changes, so
        // re-binding the same order neither relabels the box nor notifies the listener.
        orderCheckBox.setChecked(orderMode == 0);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.table_of_contents_order_check_box) {
            if (isChecked) {
                orderCheckBox.setText("正序");
            } else {
                orderCheckBox.setText("倒序");
            }
        }
        // Forwarded for any button, so the activity's handler maps checked to orderMode 0 and
        // redraws.
        listener.onCheckedChanged(buttonView, isChecked);
    }
}
