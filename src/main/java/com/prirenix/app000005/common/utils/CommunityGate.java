/*
 * Stores whether the user has accepted the community norms, and opens the norms dialog. The dialog
 * writes KEY_AGREED and hasAgreed reads it, so both must use this one key.
 */
package com.prirenix.app000005.common.utils;

import android.content.Context;

/**
 * Writing in the community needs the community norms accepted once.
 */
public class CommunityGate {
    static final String KEY_AGREED = "community_norm_agreed";

    public static boolean hasAgreed() {
        // Reads false until the dialog's agree button has stored true.
        return PrefUtils.getBoolean(KEY_AGREED, false);
    }

    /**
     * Shows the norms; on agreeing, onAgree runs and then loginCallback once the user is logged in
     * (at once, or after the login screen).
     */
    public static void showNormDialog(Context context, CommunityNormDialog.OnAgreeListener onAgree,
                                      CommunityNormDialog.LoginSuccessCallback loginCallback) {
        new CommunityNormDialog(context, onAgree, loginCallback).show();
    }
}
