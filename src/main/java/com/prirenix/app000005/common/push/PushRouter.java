package com.prirenix.app000005.common.push;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.prirenix.app000005.common.utils.SchemeUri;
import com.prirenix.app000005.common.utils.router.PushHandlerFactory;

/**
 * Routes scheme URIs to the handler of their module.
 */
public class PushRouter {

    /**
     * Opens the page that the given scheme URI points to.
     *
     * @param context context used to open the page
     * @param target  scheme URI of the page to show
     */
    public static void openUrl(Context context, String target) {
        openUrlWithExtras(context, target, null);
    }

    /**
     * Opens the page that the given scheme URI points to.
     *
     * @param context context used to open the page
     * @param target  scheme URI of the page to show
     * @param extras  extra params passed to the page
     */
    public static void openUrlWithExtras(Context context, String target, @Nullable Bundle extras) {
        openUrlWithRoute(context, target, extras, false);
    }

    /**
     * Opens the page that the given scheme URI points to.
     *
     * @param context        context used to open the page
     * @param target         scheme URI of the page to show
     * @param extras         extra params passed to the page
     * @param alternateRoute whether the alternate handler of the module is used
     */
    public static void openUrlWithRoute(Context context, String target, @Nullable Bundle extras, boolean alternateRoute) {

        // Parse failures are ignored, so an unparsable target or one with no app does nothing.
        SchemeUri uri = null;
        try {
            uri = SchemeUri.parse(target);
        } catch (Exception e) {
        }
        if (uri != null && uri.getApp() != null) {
            // Only these two app names are routed. Any other target is dropped.
            if (uri.getApp().equals("wandu") || uri.getApp().equals("chunhuaapp")) {
                // Handlers always get a non-null Bundle.
                if (extras == null) {
                    extras = new Bundle();
                }
                if (alternateRoute) {
                    PushHandlerFactory.getAlternateHandler(uri.getModule()).handle(context, uri, extras);
                } else {
                    PushHandlerFactory.getHandler(uri.getModule()).handle(context, uri, extras);
                }
            }
        }
    }
}
