/*
 * Stores the signed-in user as one fastjson string under user_info in a private preferences file
 * named account, and rebuilds a UserInfo from it on every read. Nothing is cached in memory, so
 * every getter reflects the last save. Third-party login and the refresh after a web page both go
 * through ApiRequest and overwrite that string with the server's answer. Login is announced on
 * EventBus after the save.
 */
package com.prirenix.app000005.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.prirenix.app000005.Application;
import com.prirenix.app000005.WebshellActivity;
import com.prirenix.app000005.account.bean.LoginEvent;
import com.prirenix.app000005.account.event.ConfigUpdateEvent;
import com.prirenix.app000005.account.model.UserInfo;
import com.prirenix.app000005.common.Constants;
import com.prirenix.app000005.common.api.ApiRequest;
import com.prirenix.app000005.common.callback.HttpCallback;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;
import platform.http.error.HttpError;

/**
 * The signed-in account. Its UserInfo (uid, token, balance) is kept in the app's
 * SharedPreferences; logged in means it has a token.
 */
public class AccountManager {

    /**
     * Created with the class, so getInstance itself is never null. Every read and write still
     * needs Application.getInstance() to be set, because prefs() goes through it.
     */
    private static final AccountManager instance = new AccountManager();

    public static AccountManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return Application.getInstance().getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    /** The stored user, an empty one when nobody is logged in. */
    public UserInfo getUserInfo() {
        // With nothing saved, the default "{}" parses into a UserInfo whose fields are all null or
        // zero, which callers treat as logged out.
        return JSON.parseObject(prefs().getString("user_info", "{}"), UserInfo.class);
    }

    public void saveUserInfo(UserInfo userInfo) {
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so the next getUserInfo already sees the new user.
        prefs().edit().putString("user_info", JSON.toJSONString(userInfo)).apply();
    }

    public boolean isLoggedIn() {
        // A null or empty token means logged out; uid is not checked.
        return !TextUtils.isEmpty(getUserInfo().token);
    }

    public String getUid() {
        return getUserInfo().uid;
    }

    public String getToken() {
        return getUserInfo().token;
    }

    /**
     * Logs in on the server with a Facebook/Google identity; the account it answers is stored and
     * a LoginEvent posted. A failure is shown as a toast.
     */
    public void loginByThirdParty(Activity activity, String unionId, String avatar, String platform,
                                  String nickname, String openId, String accessToken, String email) {
        Map<String, String> params = new HashMap<>();
        params.put("union_id", unionId);
        params.put("avatar", avatar);
        params.put("platform", platform);
        params.put("nickname", nickname);
        params.put("open_id", openId);
        params.put("access_token", accessToken);
        params.put("email", email);
        // Only onSuccess is overridden here, so failures go to HttpCallback's default handling.
        new ApiRequest("/user/third_login").send(params, new HttpCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                saveUserInfo(userInfo);
                // Posted after saving, so a subscriber that reads the account on LoginEvent sees
                // the new user.
                EventBus.getDefault().post(new LoginEvent());
            }
        });
    }

    /** After a login screen has closed: pages that show account data reload. */
    public void onLoginSuccess() {
        // Only posts the event; nothing is fetched or saved here.
        EventBus.getDefault().post(new ConfigUpdateEvent());
    }

    /** A web page (e.g. the charge page) may have changed the account: its info is fetched again. */
    public void onWebshellDestroyed() {
        // Without a token there is no account to refresh, so no request is sent.
        if (!isLoggedIn()) {
            return;
        }
        new ApiRequest("/user/info").send(null, new HttpCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                saveUserInfo(userInfo);
            }

            @Override
            protected void onFailure(HttpError error) {
                // a background refresh: the stored info stays
            }
        });
    }

    /** Opens the charge page; each pair is handed to it as a string extra. */
    public void openChargePage(Context context, Pair<String, String>... extras) {
        // Each pair is added after the URL intent is built. With no pairs, the page opens with
        // only what createIntent sets.
        Intent intent = WebshellActivity.createIntent(context, Constants.appPayUrl);
        for (Pair<String, String> extra : extras) {
            intent.putExtra(extra.first, extra.second);
        }
        context.startActivity(intent);
    }
}
