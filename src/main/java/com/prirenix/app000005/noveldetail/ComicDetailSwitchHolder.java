/*
 * Wraps a two-button switch row for the detail and table-of-contents views. It forwards a button's
 * change to an outer listener only when that button becomes checked and the row's view is visible.
 * show and hide set that visibility, and syncFrom copies both buttons' check states from another
 * holder.
 */
package com.prirenix.app000005.noveldetail;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.prirenix.app000005.R;
import com.prirenix.app000005.model.Novel;

class ComicDetailSwitchHolder implements CompoundButton.OnCheckedChangeListener {
    private View container;
    public CompoundButton detailButton;
    public CompoundButton tableOfContentsButton;
    /**
     * This listener receives the forwarded checks; it may be null, and then nothing is forwarded.
     */
    private CompoundButton.OnCheckedChangeListener listener;

    public ComicDetailSwitchHolder(View view, CompoundButton.OnCheckedChangeListener listener) {
        container = view;
        this.listener = listener;
        detailButton = (CompoundButton) view.findViewById(R.id.detail_button);
        detailButton.setOnCheckedChangeListener(this);
        tableOfContentsButton = (CompoundButton) view.findViewById(R.id.table_of_contents__button);
        tableOfContentsButton.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecks are dropped, so only the newly checked button reaches the listener.
        if (isChecked) {
            if (container.getVisibility() == View.VISIBLE) {
                if (listener != null) {
                    listener.onCheckedChanged(buttonView, isChecked);
                }
            }
        }
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // INVISIBLE keeps the row's layout space. While the row is hidden, checks are not
        // forwarded.
        container.setVisibility(View.INVISIBLE);
    }

    public void syncFrom(ComicDetailSwitchHolder holder) {
        if(holder == null) {
            return;
        }
        // Setting the checked state fires onCheckedChanged, so a sync forwards a check only when
        // this holder's row is visible. A null holder is ignored.
        this.detailButton.setChecked(holder.detailButton.isChecked());
        this.tableOfContentsButton.setChecked(holder.tableOfContentsButton.isChecked());
    }

    public boolean isShown() {
        return container.getVisibility() == View.VISIBLE;
    }

    public void bind(Context context, Novel novel) {
    }
}
