/*
 * Shared helpers for the novel-detail tests. open builds a screen with a NOVEL_ID extra and waits
 * until it has loaded. adapter reaches the list's own adapter, types and row read rows by view
 * type, and login signs a fresh account in.
 */
package com.prirenix.app000005.noveldetail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.TestSupport;
import com.prirenix.app000005.account.AccountManager;

import org.robolectric.Robolectric;

/**
 * Opens the detail screens against the local server, builds their rows, logs an account in.
 */
class DetailTestSupport {

    static <T extends Activity> T open(Class<T> cls, String novelId) throws Exception {
        TestSupport.server();
        T activity = Robolectric.buildActivity(cls, new Intent().putExtra("NOVEL_ID", novelId)).setup().get();
        // The wait ends when the list has rows or the no-book view shows, so unknown ids such as
        // 9999 return as well.
        TestSupport.waitFor(() -> adapter(activity).getCount() > 0 || activity.findViewById(R.id.ll_book_no).isShown());
        return activity;
    }

    static BaseAdapter adapter(Activity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.novel_detail_list_view)).getAdapter();
        // When headers or footers are added, ListView hands back a HeaderViewListAdapter;
        // unwrapping it gives the adapter whose positions, items and view types the other helpers
        // use.
        return (BaseAdapter) (adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
    }

    /** The view types of the rows, in order. */
    static String types(Activity activity) {
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < adapter(activity).getCount(); i++) {
            // A comma goes before every entry but the first, so four rows give "0,1,2,3".
            types.append(i == 0 ? "" : ",").append(adapter(activity).getItemViewType(i));
        }
        return types.toString();
    }

    /** A freshly bound view of the first row of the type (index-th of that type). */
    static View row(Activity activity, int type, int index) {
        BaseAdapter adapter = adapter(activity);
        for (int i = 0; i < adapter.getCount(); i++) {
            // index is decremented only when the type matches, because && short-circuits; with
            // index 2 the third row of that type is returned.
            if (adapter.getItemViewType(i) == type && index-- == 0) {
                // A null convertView makes the adapter build and bind a new view on each call, so
                // the view reflects the current data and is not the one attached to the list.
                return adapter.getView(i, null, (ListView) activity.findViewById(R.id.novel_detail_list_view));
            }
        }
        throw new AssertionError("no row of type " + type);
    }

    /** Logs a new account in on the server (its nickname is the open id). */
    static void login(Activity activity, String openId) throws Exception {
        AccountManager.getInstance().loginByThirdParty(activity, openId, "", "facebook", openId, openId, "t", "");
        // Login runs asynchronously; returning only once AccountManager reports it lets callers
        // act as that account right away.
        TestSupport.waitFor(() -> AccountManager.getInstance().isLoggedIn());
    }
}
