/* Stand-in for the Facebook SDK, login and share dialog (not rebuilt). */
package com.facebook.login;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

/**
 * A login completes on the main thread with the account that a test or the start set by
 * setSignInAccount (it becomes the current Profile, then the callback gets its token), and is
 * cancelled when none is set.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private static String signInUserId;
    private static String signInName;
    private static Uri signInPictureUri;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /** Not in the SDK: the account later logins complete with; a null userId means none. */
    public static void setSignInAccount(String userId, String name, Uri pictureUri) {
        signInUserId = userId;
        signInName = name;
        signInPictureUri = pictureUri;
    }

    /**
     * The callback manager is ignored; the SDK passes results to the callback through it, while
     * this stub calls the callback itself.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Opens no login screen and ignores the activity and permissions.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final String userId = signInUserId;
        final Profile profile = new Profile(userId, signInName, signInPictureUri);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (userId == null) {
                    callback.onCancel();
                    return;
                }
                Profile.setCurrentProfile(profile);
                callback.onSuccess(new LoginResult(new AccessToken(userId)));
            }
        });
    }
}
