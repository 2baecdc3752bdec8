/*
 * Steps through a list of layout resource ids passed as the "guideLayoutIDs" extra. Each step
 * replaces the content view with the next inflated layout and makes a tap on it advance. showNext
 * finishes the activity once the list runs out or is missing.
 */
package com.prirenix.app000005.common.guide;

import android.os.Bundle;
import android.view.View;

import com.prirenix.app000005.common.uibase.BaseActivity;

import java.util.ArrayList;

/**
 * Shows the layouts of "guideLayoutIDs" one after another over the screen below; a tap goes on to
 * the next one, and the last tap finishes.
 */
public class InnerGuideActivity extends BaseActivity {

    private ArrayList<Integer> guideLayoutIDs;
    /**
     * Position of the next layout to show; showNext advances it after reading.
     */
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        guideLayoutIDs = getIntent().getIntegerArrayListExtra("guideLayoutIDs");
        showNext();
    }

    private void showNext() {
        // A missing extra or an empty list finishes the activity at once, without showing
        // anything.
        if (guideLayoutIDs == null || index >= guideLayoutIDs.size()) {
            finish();
            return;
        }
        // Inflated with no parent, so the layout's root fills the screen once it is set as the
        // content view.
        View guide = getLayoutInflater().inflate(guideLayoutIDs.get(index++), null);
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext();
            }
        });
        // Replaces the previous guide layout, so only one guide is shown at a time.
        setContentView(guide);
    }

    @Override
    public boolean shouldShowAudioController() {
        return false;
    }
}
