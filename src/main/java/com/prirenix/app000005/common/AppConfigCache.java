/*
 * Lazily created singleton around the last AdConfigResponse. load() posts /config/app; on success
 * it replaces the cached response and posts a ChannelUpdateEvent. Every getter checks for a
 * missing response and then returns null, false or 0. Callers must therefore cope with absent
 * config until the first reply, and re-read after the event.
 */
package com.prirenix.app000005.common;

import com.prirenix.app000005.common.api.ApiRequest;
import com.prirenix.app000005.common.callback.HttpCallback;
import com.prirenix.app000005.common.model.AdConfigResponse;
import com.prirenix.app000005.common.model.ChannelUpdateEvent;

import de.greenrobot.event.EventBus;

/**
 * The app config from the server ({@code /config/app}, see AdConfigResponse). Until it has loaded
 * every config is absent and the modes are 0.
 */
public class AppConfigCache {

    private static AppConfigCache instance;

    /**
     * Null until the first successful load; each later success replaces it whole, so a field
     * missing from a newer reply becomes absent.
     */
    private AdConfigResponse config;

    public static AppConfigCache getInstance() {
        if (instance == null) {
            instance = new AppConfigCache();
        }
        return instance;
    }

    /**
     * Fetches the config; when it arrives a ChannelUpdateEvent lets the home screen show its
     * promo entry.
     */
    public void load() {
        // A null map makes ApiRequest send only the common params.
        new ApiRequest("/config/app").send(null, new HttpCallback<AdConfigResponse>() {
            @Override
            public void onSuccess(AdConfigResponse response) {
                // Stored before the event is posted, so subscribers that call the getters on the
                // event already see the new values.
                config = response;
                EventBus.getDefault().post(new ChannelUpdateEvent());
            }
        });
    }

    public AdConfigResponse.AdConfigPayload getSplashAdConfig() {
        return config == null ? null : config.splashAd;
    }

    public AdConfigResponse.RewardConfig getRewardConfig() {
        return config == null ? null : config.rewardConfig;
    }

    public AdConfigResponse.BookConfig getBookConfig() {
        return config == null ? null : config.bookConfig;
    }

    public AdConfigResponse.RecommendConfig getRecommendConfig() {
        return config == null ? null : config.recommendConfig;
    }

    public AdConfigResponse.GiftConfig getGiftConfig() {
        return config == null ? null : config.giftConfig;
    }

    public AdConfigResponse.PromoConfig getForegroundConfigB() {
        return config == null ? null : config.foregroundConfigB;
    }

    /**
     * Only the cached copy loses the promo; the next successful load() brings it back if the reply
     * still contains it.
     */
    public void clearForegroundConfigB() {
        if (config != null) {
            config.foregroundConfigB = null;
        }
    }

    /**
     * False before the config has loaded, as well as when the server says false.
     */
    public boolean isOldUser() {
        return config != null && config.oldUser;
    }

    /**
     * 0 is normal; otherwise ads and free videos are hidden.
     */
    public int getAuditMode() {
        return config == null ? 0 : config.auditMode;
    }

    /**
     * 0 is a user who is shown ads.
     */
    public int getUserType() {
        return config == null ? 0 : config.userType;
    }
}
