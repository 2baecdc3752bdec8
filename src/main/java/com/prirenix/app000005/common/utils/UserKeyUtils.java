/*
 * Gives a key part that keeps stored flags separate per account, so the guest and each logged-in
 * uid have their own values.
 */
package com.prirenix.app000005.common.utils;

import com.prirenix.app000005.account.AccountManager;

/**
 * Per-user prefix for stored flags: the uid when logged in, else "guest".
 */
public class UserKeyUtils {

    public static String getUserKey() {
        AccountManager account = AccountManager.getInstance();
        return account.isLoggedIn() ? account.getUid() : "guest";
    }
}
