/*
 * Shows the splash layout and asks AppConfigCache to load. The config comes back as a
 * ChannelUpdateEvent, and the handler then opens either the splash ad screen or the home screen
 * and closes itself. Registering with EventBus before load() lets an event posted straight away
 * still reach this screen.
 */
package com.prirenix.app000005;

import android.os.Bundle;
import android.text.TextUtils;

import com.prirenix.app000005.common.AppConfigCache;
import com.prirenix.app000005.common.model.AdConfigResponse;
import com.prirenix.app000005.common.model.ChannelUpdateEvent;
import com.prirenix.app000005.common.uibase.BaseActivity;
import com.prirenix.app000005.common.utils.ActivityNavigator;

import de.greenrobot.event.EventBus;

/**
 * The launcher screen: loads the app config, then opens the splash ad (TradplusActivity with the
 * config's ad code), or the home screen when the config has no splash ad.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        EventBus.getDefault().register(this);
        AppConfigCache.getInstance().load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * AppConfigCache posts this when the config has arrived.
     */
    public void onEventMainThread(ChannelUpdateEvent event) {
        AdConfigResponse.AdConfigPayload splashAd = AppConfigCache.getInstance().getSplashAdConfig();
        // A null payload, or one with a null or empty adCode, counts as no ad, and the app goes
        // straight to home.
        if (splashAd != null && !TextUtils.isEmpty(splashAd.adCode)) {
            Bundle extras = new Bundle();
            extras.putString(TradplusActivity.PARAM_KEY_AD_CODE, splashAd.adCode);
            // The ad code reaches TradplusActivity as a string extra under its PARAM_KEY_AD_CODE
            // key.
            ActivityNavigator.start(this, TradplusActivity.class, extras);
        } else {
            ActivityNavigator.startActivity(this, HomeActivity.class);
        }
        // Finishing takes the splash off the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
