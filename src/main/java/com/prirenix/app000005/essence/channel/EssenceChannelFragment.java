/*
 * Shows one channel's content as a pull-to-refresh list. newInstance stores the channel id and
 * name as arguments; onCreateView reads them, sets up the list and adapter, and starts the lists
 * request. A reply fills the adapter only while the fragment is visible and the request is still
 * the latest one. A NovelUpdateEvent, received between onCreateView and onDestroyView, makes the
 * adapter refresh.
 */
package com.prirenix.app000005.essence.channel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.limxing.xlistview.view.XListView;
import com.prirenix.app000005.R;
import com.prirenix.app000005.common.api.ApiRequest;
import com.prirenix.app000005.common.model.NovelUpdateEvent;
import com.prirenix.app000005.essence.EssenceChannel;
import de.greenrobot.event.EventBus;
import platform.http.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EssenceChannelFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener, XListView.IXListViewListener {
    private String channelId;
    private String channelName;
    private View backToTopButton;
    private XListView listView;
    private EssenceListAdapter adapter;
    private ApiRequest currentRequest;

    /**
     * The channel goes in the arguments, which a fragment recreated by the system gets back.
     */
    public static EssenceChannelFragment newInstance(EssenceChannel channel) {
        EssenceChannelFragment fragment = new EssenceChannelFragment();
        Bundle arguments = new Bundle();
        arguments.putString("channel_id", channel.id);
        arguments.putString("channel_name", channel.name);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Expects the arguments set by newInstance; without them getArguments() returns null.
        channelId = getArguments().getString("channel_id");
        channelName = getArguments().getString("channel_name");
        View rootView = inflater.inflate(R.layout.essence_channel_fragment, container, false);
        listView = (XListView) rootView.findViewById(R.id.essence_channel_novels_list_view);
        adapter = new EssenceListAdapter(getActivity());
        adapter.setChannelName(channelName);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        // Only pull-to-refresh is enabled, which is why onLoadMore is empty.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnScrollListener(this);
        backToTopButton = rootView.findViewById(R.id.essence_channel_back_to_list_top_button);
        backToTopButton.setOnClickListener(this);

        loadNovels();
        EventBus.getDefault().register(this);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh header when the screen is left, so it is not left spinning.
        listView.stopRefresh(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views are dropped here; the isVisible checks in the request callback keep a late
        // reply from touching these now-null fields.
        adapter = null;
        listView = null;
        backToTopButton = null;
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(NovelUpdateEvent e) {
        // adapter is non-null here, because events arrive only between registration in
        // onCreateView and unregistration in onDestroyView.
        adapter.refresh();
    }

    private void loadNovels() {
        // Without a channel id no request is sent, so onFinish never runs and a pull's refresh
        // header stays up until onPause.
        if (channelId == null || channelId.length() == 0)
            return;

        Map<String, String> params = new HashMap<>();
        params.put("channel_id", channelId);

        final ApiRequest request = new ApiRequest("/Essence/lists");
        // Keeps the latest request so the callback can recognise replies to earlier ones.
        currentRequest = request;
        request.send(params, new ResponseCallback<EssenceChannel>() {

            @Override
            public void onSuccess(@NonNull ArrayList<EssenceChannel> responseList) {
                // ignore responses of requests that a newer one has replaced
                if (!EssenceChannelFragment.this.isVisible() || request != EssenceChannelFragment.this.currentRequest)
                    return;

                adapter.setData(responseList);
                // Each accepted reply scrolls the list back to its top.
                listView.smoothScrollToPosition(0);
            }

            @Override
            public void onFinish() {
                // Stops the refresh header after success or failure, but only while the fragment
                // is visible.
                if (!EssenceChannelFragment.this.isVisible())
                    return;

                super.onFinish();
                listView.stopRefresh(true);
            }
        });
    }

    @Override
    public void onRefresh() {
        loadNovels();
    }

    @Override
    public void onLoadMore() { }

    @Override
    public void onClick(View v) {
        // The back-to-top button smoothly scrolls the list to its first row.
        if (v.getId() == R.id.essence_channel_back_to_list_top_button)
            listView.smoothScrollToPosition(0);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }

    @Override
    public void onScrollStateChanged(AbsListView scrollView, int scrollState) { }
}
