/*
 * Chooses one of two cards when created. It shows the good-book card if that config has a URL and
 * its flag is unset. Otherwise it shows the recommend card whenever that config exists.
 */
package com.prirenix.app000005.active;

import android.os.Bundle;
import android.text.TextUtils;

import com.prirenix.app000005.common.AppConfigCache;
import com.prirenix.app000005.common.model.AdConfigResponse;
import com.prirenix.app000005.common.utils.PrefUtils;

/**
 * Guide queue page of the good-book page (BookConfig), or else of the recommend page
 * (RecommendConfig). It sets the flag that GoodBookGuideItem reads for the page it shows, so each
 * page is shown once.
 */
public class GoodBookActivity extends GuideCardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag key is this class's simple name.
        String key = getClass().getSimpleName();
        AdConfigResponse.BookConfig book = AppConfigCache.getInstance().getBookConfig();
        AdConfigResponse.RecommendConfig recommend = AppConfigCache.getInstance().getRecommendConfig();
        // The flag is set before the card is shown, so the card counts as seen even if the user
        // leaves without tapping.
        if (book != null && !TextUtils.isEmpty(book.url) && !PrefUtils.getBoolean(key, false)) {
            PrefUtils.putBoolean(key, true);
            showCard("好书推荐", "编辑精选的好书，等你来读", book.url);
        } else if (recommend != null) {
            // The suffix is appended to the key, so each new suffix gets a flag of its own. With
            // neither config, showCard is never called and the layout keeps its own text.
            PrefUtils.putBoolean(key + recommend.suffix, true);
            showCard("为你推荐", "根据你的阅读喜好挑选的书单", recommend.url);
        }
    }
}
