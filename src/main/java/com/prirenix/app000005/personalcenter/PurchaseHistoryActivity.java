/*
 * Shows the purchase history in a fragment that fills the whole screen and opens with the filter
 * passed in the "filter" extra.
 */
package com.prirenix.app000005.personalcenter;

import android.os.Bundle;

import com.prirenix.app000005.common.uibase.BaseActivity;

/**
 * Hosts the purchase history list (extra "filter": the filter to open with).
 */
public class PurchaseHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation, because after a recreation the fragment
        // manager restores it and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // A missing extra becomes "", so the fragment always receives a non-null filter.
            String filter = getIntent().getStringExtra("filter");
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new MineAccountPurchaseHistoryFragment(filter == null ? "" : filter))
                    .commit();
        }
    }
}
