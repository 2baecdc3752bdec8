/*
 * Subclasses supply count, items and views. Ids equal positions, so an item's id changes when
 * items before it are added or removed.
 */
package com.prirenix.app000005.common.uibase;

import android.widget.BaseAdapter;

/**
 * Base for list adapters: item ids are positions, and refresh() redraws the list.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}
