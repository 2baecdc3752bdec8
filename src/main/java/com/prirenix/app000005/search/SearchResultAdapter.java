/*
 * Backs a list with an ArrayList of SearchNovel and keeps the id of the next page beside it. Rows
 * inflate search_result_item once per recycled view and keep a BookItemViewHolder in the view's
 * tag, which bind fills for each position.
 */
package com.prirenix.app000005.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirenix.app000005.R;
import com.prirenix.app000005.audiobook.BookItemViewHolder;
import com.prirenix.app000005.common.uibase.BaseListAdapter;

import java.util.ArrayList;

/**
 * Rows of the search screen's list (suggestions or result pages); a tap opens the row's schema.
 */
public class SearchResultAdapter extends BaseListAdapter {

    private final Context context;
    /**
     * Kept with the rows so a caller can ask for the following page by this id.
     */
    private String nextPageId;
    private ArrayList<SearchNovel> items;

    public SearchResultAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the rows; null items empty the list.
     */
    public void setData(String nextPageId, ArrayList<SearchNovel> items) {
        this.nextPageId = nextPageId;
        // The list is held by reference, so later changes to it show after the next
        // notifyDataSetChanged.
        this.items = items;
        notifyDataSetChanged();
    }

    public String getNextPageId() {
        return nextPageId;
    }

    public ArrayList<SearchNovel> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public SearchNovel getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its holder; only fresh rows are inflated and tagged.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_result_item, parent, false);
            convertView.setTag(new BookItemViewHolder(convertView));
        }
        ((BookItemViewHolder) convertView.getTag()).bind(getItem(position));
        return convertView;
    }
}
