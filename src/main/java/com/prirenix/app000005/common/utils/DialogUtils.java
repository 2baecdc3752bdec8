/*
 * Factory for the app's message dialog; each call returns a new, unshown StandardDialog.
 */
package com.prirenix.app000005.common.utils;

import android.content.Context;

/**
 * Builds the app's dialogs. The caller sets them up and shows them.
 */
public class DialogUtils {

    public static StandardDialog createStandardDialog(Context context) {
        return new StandardDialog(context);
    }
}
