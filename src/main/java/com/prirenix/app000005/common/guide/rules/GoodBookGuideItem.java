/*
 * Shows the good-book page when the book config or the recommend config has a url and that
 * config's seen flag is unset.
 */
package com.prirenix.app000005.common.guide.rules;

import android.text.TextUtils;

import com.prirenix.app000005.active.GoodBookActivity;
import com.prirenix.app000005.common.AppConfigCache;
import com.prirenix.app000005.common.model.AdConfigResponse.BookConfig;
import com.prirenix.app000005.common.model.AdConfigResponse.RecommendConfig;
import com.prirenix.app000005.common.guide.ActivityGuideItem;
import com.prirenix.app000005.common.utils.PrefUtils;

public class GoodBookGuideItem extends ActivityGuideItem {
    /**
     * Global switch. When false, both branches below fail.
     */
    public static boolean enabled = true;
    public GoodBookGuideItem() {
        super(GoodBookActivity.class);
    }

    @Override
    public boolean shouldShow() {
        BookConfig bookConfig = AppConfigCache.getInstance().getBookConfig();
        RecommendConfig recommendConfig = AppConfigCache.getInstance().getRecommendConfig();
        // && binds tighter than ||, so each config is checked on its own. The recommend flag key
        // adds recommendConfig.suffix: suffix "2" gives "GoodBookActivity2", so a new suffix can
        // show the page again.
        return enabled && bookConfig != null && !TextUtils.isEmpty(bookConfig.url) &&
                !PrefUtils.getBoolean(targetActivity.getSimpleName(), false)
                || enabled && recommendConfig != null && !TextUtils.isEmpty(recommendConfig.url) &&
                !PrefUtils.getBoolean(targetActivity.getSimpleName() + recommendConfig.suffix, false);
    }
}
