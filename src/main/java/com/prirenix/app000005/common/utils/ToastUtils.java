/*
 * Shows a short toast from any caller without needing an Activity, using the Application context.
 */
package com.prirenix.app000005.common.utils;

import android.widget.Toast;

import com.prirenix.app000005.Application;

/**
 * Short toasts over the Application context.
 */
public class ToastUtils {

    public static void show(String text) {
        Toast.makeText(Application.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
