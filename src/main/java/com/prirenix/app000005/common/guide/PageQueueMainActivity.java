/*
 * Runs a queue of guide items one at a time, each as a child activity started with request code
 * 1000. showNextItem advances the index and skips items that should not show. Each returned result
 * calls showNextItem again, until the index passes the end. At that point the activity finishes
 * and posts QueueFinishedEvent.
 */
package com.prirenix.app000005.common.guide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.prirenix.app000005.account.event.ConfigUpdateEvent;
import com.prirenix.app000005.common.ActivityStack;
import com.prirenix.app000005.common.model.QueueFinishedEvent;
import com.prirenix.app000005.common.uibase.BaseActivity;
import com.prirenix.app000005.common.utils.ActivityNavigator;
import com.prirenix.app000005.common.utils.PrefUtils;
import com.prirenix.app000005.common.utils.UserKeyUtils;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class PageQueueMainActivity extends BaseActivity {
    Object[] queueItems;
    /**
     * Starts at -1 so the first showNextItem call moves to index 0.
     */
    int currentIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        makeStatusBarTransparent();
        try {
            // A missing bundle or a value of the wrong type leaves queueItems null, and the
            // activity finishes at once.
            queueItems = (Object[]) getIntent().getExtras().getSerializable("queueItems");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (queueItems != null) {
            showNextItem();
        } else {
            finish();
        }
        // Registers even when finish was just called, because onDestroy unregisters it either way.
        EventBus.getDefault().register(this);
    }

    // Makes the status bar transparent and lays the content out behind it
    protected void makeStatusBarTransparent() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            new View(this).setBackgroundColor(Color.TRANSPARENT);
        }
    }

    // Opens the next queued item that should be shown, or finishes once the queue is done
    private void showNextItem() {
        currentIndex++;
        if (currentIndex < queueItems.length) {
            GuideItem item = null;
            try {
                // An element that is not a GuideItem fails this cast and leaves item null, which
                // ends the queue below.
                item = (GuideItem) queueItems[currentIndex];
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (item != null && item instanceof ActivityGuideItem) {
                ActivityGuideItem activityGuideItem = (ActivityGuideItem) item;
                if (activityGuideItem.shouldShow()) {
                    // Finishes any running copy of the target activity before starting a new one,
                    // so two copies are not stacked.
                    Activity activity = ActivityStack.findActivity(activityGuideItem.targetActivity);
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                    ActivityNavigator.startForResult(this, activityGuideItem.targetActivity, 1000);
                } else {
                    // Skipped items move straight to the next index. With items [A, B] where A
                    // should not show, the index goes from 0 to 1 and B starts.
                    showNextItem();
                }
            } else if (item != null && item instanceof GuideLayoutItem) {
                String userKey = UserKeyUtils.getUserKey();
                GuideLayoutItem layoutItem = (GuideLayoutItem) item;
                // The key holds a single id, as in "<user>_5". GuideLauncher would use
                // "<user>_[5]" for the same layout, so the two flags are separate.
                String key = userKey + "_" + layoutItem.layoutId;
                if (!PrefUtils.getBoolean(key, false)) {
                    Bundle bundle = new Bundle();
                    ArrayList<Integer> guideLayoutIds = new ArrayList<>();
                    guideLayoutIds.add(layoutItem.layoutId);
                    bundle.putIntegerArrayList("guideLayoutIDs", guideLayoutIds);
                    ActivityNavigator.startForResult(this, InnerGuideActivity.class, bundle, 1000);
                    // Marked as shown when it starts, not when it closes.
                    PrefUtils.putBoolean(key, true);
                } else {
                    showNextItem();
                }
            } else {
                // A null or unknown item ends the queue without posting QueueFinishedEvent.
                finish();
            }
        } else {
            finish();
            EventBus.getDefault().post(new QueueFinishedEvent());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code counts, so backing out of an item still advances the queue.
        if (requestCode == 1000) {
            showNextItem();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A config update closes the queue early without posting QueueFinishedEvent.
     */
    public void onEventMainThread(ConfigUpdateEvent event) {
        finish();
    }
}
