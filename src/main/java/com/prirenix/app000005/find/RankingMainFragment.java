/*
 * Shows one ranked book list at a time, with three tab buttons above it. Each tab tap calls load,
 * which records the chosen type, recolours the tabs and sends /rank/list with that type. The reply
 * replaces the list's adapter only if its type is still the chosen one. The page opens on the
 * first type.
 */
package com.prirenix.app000005.find;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.prirenix.app000005.R;
import com.prirenix.app000005.common.api.ApiRequest;
import com.prirenix.app000005.common.uibase.BaseFragment;
import com.prirenix.app000005.find.adapter.WeekMonthAdapter;
import com.prirenix.app000005.model.Novel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import platform.http.callback.ResponseCallback;

/**
 * The rankings page of the "top" channel: a tab for each ranking type (sell, update, click) over
 * the ranked books from /rank/list.
 */
public class RankingMainFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Parallel to TAB_IDS: the tab at index i loads TYPES[i].
     */
    private static final String[] TYPES = {"sell", "update", "click"};
    private static final int[] TAB_IDS = {R.id.ranking_tab_sell, R.id.ranking_tab_update, R.id.ranking_tab_click};

    private View rootView;
    private ListView listView;
    /**
     * The most recently requested type; each reply is checked against it.
     */
    private String type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ranking_main_fragment, container, false);
        listView = rootView.findViewById(R.id.ranking_list_view);
        // All three tabs share this fragment's onClick.
        for (int id : TAB_IDS) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        load(TYPES[0]);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (v.getId() == TAB_IDS[i]) {
                load(TYPES[i]);
            }
        }
    }

    private void load(final String type) {
        // Set before the request so that a reply started earlier for another type fails the check
        // in onSuccess: tapping "update" while "sell" is loading drops the "sell" reply.
        this.type = type;
        // The chosen tab turns c_ef3a3a and the other two c_333333.
        for (int i = 0; i < TAB_IDS.length; i++) {
            ((TextView) rootView.findViewById(TAB_IDS[i])).setTextColor(getResources().getColor(
                    TYPES[i].equals(type) ? R.color.c_ef3a3a : R.color.c_333333));
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        new ApiRequest("/rank/list").send(params, new ResponseCallback<Novel>() {
            @Override
            public void onSuccess(@NonNull ArrayList<Novel> items) {
                // a reply for a tab that is no longer chosen, or after the page has gone, is dropped
                if (getActivity() == null || !type.equals(RankingMainFragment.this.type)) {
                    return;
                }
                // A new adapter is built for each reply and is given the type as well as the
                // books.
                WeekMonthAdapter adapter = new WeekMonthAdapter(getActivity(), type);
                adapter.setList(items);
                listView.setAdapter(adapter);
            }
        });
    }
}
