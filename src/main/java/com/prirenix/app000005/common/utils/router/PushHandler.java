package com.prirenix.app000005.common.utils.router;

import android.content.Context;
import android.os.Bundle;

import com.prirenix.app000005.common.utils.SchemeUri;

/**
 * Opens the screen of one link module.
 */
public interface PushHandler {

    /**
     * @param extras extras for the screen, never null
     */
    void handle(Context context, SchemeUri uri, Bundle extras);
}
