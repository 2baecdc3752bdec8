/*
 * Starts ShareActivity from a caller's activity, passing the share text, link, image URL and an
 * optional callback URL as intent extras. It also offers a shared singleton and small helpers for
 * a private preferences file. share and shareWithListener pass no callback URL, so ShareActivity
 * only posts a ShareEvent and calls no URL.
 */
package com.prirenix.app000005.common.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class ShareHelper {

    /**
     * Created lazily by getInstance on first use and then kept for the process.
     */
    private static ShareHelper instance;

    public interface ShareProgressListener {
        public abstract void onStart();

        public abstract void onSuccess();

        public abstract void onFailure();
    }

    public interface ShareCallback {
        void onComplete();
    }

    public interface ShareListener {
        void onSuccess();
        void onFailure();
    }

    public static ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }

        return instance;
    }

    public void reset() {

    }

    public void share(Activity sourceActivity, String title, String content, String dest, String imgUrl) {
        // A null callbackUrl makes ShareActivity skip its report request.
        shareWithCallbackUrl(sourceActivity, title, content, dest, imgUrl, null);
    }

    public void shareWithCallbackUrl(Activity sourceActivity, String title, String content, String dest, String imgUrl, String callbackUrl) {
        Intent intent = new Intent(sourceActivity, ShareActivity.class);
        intent.putExtra(ShareActivity.EXTRA_TITLE, title);
        intent.putExtra(ShareActivity.EXTRA_CONTENT, content);
        intent.putExtra(ShareActivity.EXTRA_URL, dest);
        intent.putExtra(ShareActivity.EXTRA_IMGURL, imgUrl);
        intent.putExtra(ShareActivity.EXTRA_CALLBACK_URL, callbackUrl);

        // Plain startActivity, not startActivityForResult, so nothing comes back to the caller.
        sourceActivity.startActivity(intent);
    }

    /**
     * Passes the same extras as share(), but no callback URL, and tells the listener that sharing
     * started.
     */
    public void shareWithListener(Activity sourceActivity, String title, String content, String dest, String imgUrl, ShareProgressListener callback, Object... extras){

        Intent intent = new Intent(sourceActivity, ShareActivity.class);
        intent.putExtra(ShareActivity.EXTRA_TITLE, title);
        intent.putExtra(ShareActivity.EXTRA_CONTENT, content);
        intent.putExtra(ShareActivity.EXTRA_URL, dest);
        intent.putExtra(ShareActivity.EXTRA_IMGURL, imgUrl);

        sourceActivity.startActivity(intent);
        // onStart runs right after startActivity returns, before the user has chosen a target.
        callback.onStart();
    }

    public void saveSetting(Context context, String key, String value) {
        // saveSetting and loadSetting use the same private file named pref; apply writes the
        // change in the background.
        SharedPreferences.Editor preference = context.getSharedPreferences("pref",
                Context.MODE_PRIVATE).edit();
        preference.putString(key, value);
        preference.apply();
    }

    public String loadSetting(Context context, String key) {
        SharedPreferences preference = context.getSharedPreferences("pref",
                Context.MODE_PRIVATE);
        // A key that is not present yields an empty string rather than null.
        return preference.getString(key, "");
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return true;
    }

    public static boolean isWeChatInstalled(Context context) {
        return isAppInstalled(context, "com.tencent.mm");
    }

    public static boolean isQqInstalled(Context context) {
        return isAppInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isAlipayInstalled(Context context) {
        return isAppInstalled(context, "com.eg.android.AlipayGphone");
    }
}
