/*
 * Returns an empty ListView at once and fills it when the /book/classification reply arrives. The
 * list shows each item's tagName, and a tap looks the item back up by position to open its schema.
 */
package com.prirenix.app000005.find;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.prirenix.app000005.common.api.ApiRequest;
import com.prirenix.app000005.common.push.PushRouter;
import com.prirenix.app000005.common.uibase.BaseFragment;
import com.prirenix.app000005.essence.EssenceChannel;

import java.util.ArrayList;

import platform.http.callback.ResponseCallback;

/**
 * The book classification page of the "shuku" channel: the classifications from
 * /book/classification by name, a tap opening the classification's schema.
 */
public class BookClassificationFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code with no layout; it stays empty if the request never succeeds.
        final ListView listView = new ListView(getActivity());
        new ApiRequest("/book/classification").send(null, new ResponseCallback<EssenceChannel.ChannelListItem>() {
            @Override
            public void onSuccess(@NonNull final ArrayList<EssenceChannel.ChannelListItem> items) {
                // The reply can arrive after the fragment has left its activity, leaving no
                // context for the adapter, so it is ignored.
                if (getActivity() == null) {
                    return;
                }
                // Built in the same order as items, so one position indexes both: row 2 shows
                // items.get(2).tagName and opens items.get(2).schema.
                ArrayList<String> names = new ArrayList<>();
                for (EssenceChannel.ChannelListItem item : items) {
                    names.add(item.tagName);
                }
                listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        PushRouter.openUrl(getActivity(), items.get(position).schema);
                    }
                });
            }
        });
        return listView;
    }
}
