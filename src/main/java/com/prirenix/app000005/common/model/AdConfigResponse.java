/*
 * Plain bean for the /config/app reply, with field names equal to the JSON keys. AppConfigCache
 * holds the parsed object and exposes each section; a missing section stays null. The primitive
 * flags stay false or 0 when their keys are absent, which AppConfigCache also returns before any
 * load.
 */
package com.prirenix.app000005.common.model;

import java.util.List;

/**
 * The app config, the data of {@code /config/app}:
 * <pre>
 * {"splashAd": {"adCode": "..", "ads": [{"adId": "..", "imageUrl": ".."}]},
 *  "rewardConfig": {"id": 1, "updateTime": 1600000000}, "giftConfig": {"id": 1, "updateTime": ..},
 *  "bookConfig": {"url": ".."}, "recommendConfig": {"url": "..", "suffix": ".."},
 *  "foregroundConfigB": {"iconUrl": "..", "schema": "wandu://..", "showClose": 1},
 *  "oldUser": false, "auditMode": 0, "userType": 0}
 * </pre>
 */
public class AdConfigResponse {

    public AdConfigPayload splashAd;
    public RewardConfig rewardConfig;
    public GiftConfig giftConfig;
    public BookConfig bookConfig;
    public RecommendConfig recommendConfig;
    /**
     * The only section AppConfigCache can clear in place, through clearForegroundConfigB.
     */
    public PromoConfig foregroundConfigB;
    public boolean oldUser;
    public int auditMode;
    public int userType;

    public static class AdConfigPayload {
        /** The TradPlus ad unit of the splash ad; none means no splash ad. */
        public String adCode;
        /**
         * Candidates for the splash screen, each an id with its picture URL.
         */
        public List<Ad> ads;
    }

    public static class Ad {
        public String adId;
        public String imageUrl;
    }

    /**
     * The auto check-in page; shown again when updateTime grows.
     */
    public static class RewardConfig {
        public int id;
        /**
         * Compared with an earlier value to decide on showing again, so only its growth matters,
         * not its exact number.
         */
        public long updateTime;
    }

    /**
     * The update gift page; shown again when updateTime grows.
     */
    public static class GiftConfig {
        public int id;
        public long updateTime;
    }

    public static class BookConfig {
        public String url;
    }

    public static class RecommendConfig {
        public String url;
        public String suffix;
    }

    /**
     * The promo entry on the home channels.
     */
    public static class PromoConfig {
        public String iconUrl;
        public String schema;
        /**
         * An int flag, as in the example reply showClose 1, rather than a boolean.
         */
        public int showClose;
    }
}
