/*
 * Inflates the reload page layout and keeps its message text and its reload button; the caller
 * sets the message, handles clicks and attaches rootView.
 */
package com.prirenix.app000005.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirenix.app000005.R;

/**
 * Holds the views of reader_view_reload, the page of a chapter that failed to load.
 */
class ReloadView {

    View rootView;
    TextView messageText;
    TextView reloadButton;

    ReloadView(Context context, ViewGroup parent) {
        // The layout is inflated without being attached, so the caller adds rootView where the
        // page needs it.
        rootView = LayoutInflater.from(context).inflate(R.layout.reader_view_reload, parent, false);
        messageText = rootView.findViewById(R.id.reload_message_text_view);
        reloadButton = rootView.findViewById(R.id.bt_reload);
    }
}
