/*
 * Builds the home screen. On a fresh start it adds the channels page and starts the guide queue.
 * When EventBus reports the queue has finished, it shows the home layout guide. The static
 * isCreated flag lets other code check that the home screen has been created.
 */
package com.prirenix.app000005;

import android.os.Bundle;

import com.prirenix.app000005.account.AccountManager;
import com.prirenix.app000005.common.guide.GuideLauncher;
import com.prirenix.app000005.common.guide.rules.AutoCheckInGuideItem;
import com.prirenix.app000005.common.guide.rules.GoodBookGuideItem;
import com.prirenix.app000005.common.guide.rules.OldUserGuideItem;
import com.prirenix.app000005.common.guide.rules.ReadScheduleGuideItem;
import com.prirenix.app000005.common.guide.rules.UpdateGiftGuideItem;
import com.prirenix.app000005.common.model.QueueFinishedEvent;
import com.prirenix.app000005.common.uibase.BaseActivity;
import com.prirenix.app000005.essence.EssenceFragment;

import de.greenrobot.event.EventBus;

/**
 * The home screen: hosts the channels page (EssenceFragment) and runs the guide queue, then the
 * home screen's one-time layout guide.
 */
public class HomeActivity extends BaseActivity {
    /**
     * Set once the home screen is up; the reader posts its shelf refresh only then.
     */
    public static boolean isCreated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Set before anything else can fail, and never reset in onDestroy.
        isCreated = true;
        EventBus.getDefault().register(this);
        // a recreated screen gets its page back from the fragment manager, and runs no queue
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.home_container, new EssenceFragment()).commit();
            // ReadScheduleActivity reads the schedule from this static field, so it is copied from
            // the stored account before the queue can open that page.
            ReadScheduleGuideItem.scheduleInfo = AccountManager.getInstance().getUserInfo().scheduleInfo;
            GuideLauncher.startQueue(this, new AutoCheckInGuideItem(), new GoodBookGuideItem(),
                    new OldUserGuideItem(), new ReadScheduleGuideItem(), new UpdateGiftGuideItem());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so no event is delivered to a destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for a QueueFinishedEvent, after the guide queue has
     * ended, so the layout guide appears over the finished screen.
     */
    public void onEventMainThread(QueueFinishedEvent event) {
        GuideLauncher.showGuide(this, R.layout.guide_home);
    }
}
