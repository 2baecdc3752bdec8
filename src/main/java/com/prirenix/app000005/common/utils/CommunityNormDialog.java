/*
 * Shows the norms and, on agree, stores acceptance, runs the caller's action, then runs the login
 * callback once a user is logged in. With nobody logged in, it opens LoginActivity and registers a
 * one-shot EventBus subscriber for the next LoginEvent. Cancel only closes the dialog, so nothing
 * is stored and neither callback runs.
 */
package com.prirenix.app000005.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.prirenix.app000005.R;
import com.prirenix.app000005.account.AccountManager;
import com.prirenix.app000005.account.bean.LoginEvent;
import com.prirenix.app000005.personalcenter.LoginActivity;

import de.greenrobot.event.EventBus;

/**
 * The community norms with agree and cancel. Agreeing is remembered (CommunityGate.hasAgreed);
 * a user who is not logged in is sent to the login screen first.
 */
public class CommunityNormDialog extends Dialog {

    public interface OnAgreeListener {
        void onAgree();
    }

    public interface LoginSuccessCallback {
        void onLoginSuccess();
    }

    public CommunityNormDialog(final Context context, final OnAgreeListener onAgree,
                               final LoginSuccessCallback loginCallback) {
        super(context);
        setContentView(R.layout.dialog_community_norm);
        findViewById(R.id.btn_norm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_norm_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order: close, store the flag, run onAgree, then the login step. Acceptance is
                // therefore kept even if the user backs out of the login screen.
                dismiss();
                PrefUtils.putBoolean(CommunityGate.KEY_AGREED, true);
                if (onAgree != null) {
                    onAgree.onAgree();
                }
                if (AccountManager.getInstance().isLoggedIn()) {
                    loginCallback.onLoginSuccess();
                } else {
                    // Registered before the login screen starts, so a LoginEvent posted from it is
                    // not missed; EventBus holds the only reference to the waiter.
                    EventBus.getDefault().register(new LoginWaiter(loginCallback));
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
            }
        });
    }

    /**
     * Hands the next login on to the callback, once.
     */
    public static class LoginWaiter {
        private final LoginSuccessCallback callback;

        LoginWaiter(LoginSuccessCallback callback) {
            this.callback = callback;
        }

        /**
         * EventBus finds this handler by its onEventMainThread name and calls it on the main
         * thread. Unregistering first makes it fire for one login only.
         */
        public void onEventMainThread(LoginEvent event) {
            EventBus.getDefault().unregister(this);
            callback.onLoginSuccess();
        }
    }
}
