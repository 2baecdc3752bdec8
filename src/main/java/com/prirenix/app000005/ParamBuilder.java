/*
 * Fills a request's parameter map with values every call sends: the account's uid and token while
 * signed in, the app's version name and the fixed channel string.
 */
package com.prirenix.app000005;

import android.content.pm.PackageManager;

import com.prirenix.app000005.account.AccountManager;

import java.util.Map;

/**
 * The common params that every API call and web page carries: the signed-in account (uid,
 * token), the app version and the channel.
 */
public class ParamBuilder {

    /** The distribution channel of this build ("17" is the Huawei store). */
    private static final String CHANNEL = "1";

    public static String getChannel() {
        return CHANNEL;
    }

    /**
     * Any uid, token, version or channel already in the map is overwritten.
     */
    public void addCommonParams(Map<String, String> params) {
        AccountManager account = AccountManager.getInstance();
        // When logged out, uid and token are left out rather than sent empty. Each getter parses
        // the stored account again.
        if (account.isLoggedIn()) {
            params.put("uid", account.getUid());
            params.put("token", account.getToken());
        }
        params.put("version", getVersion());
        params.put("channel", getChannel());
    }

    private static String getVersion() {
        Application app = Application.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The caller gets an empty version rather than an exception.
            return "";
        }
    }
}
