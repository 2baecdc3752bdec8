/*
 * Shared base for typed replies: subclasses implement onSuccess(T) and inherit this failure
 * handling, which shows the error message as a toast.
 */
package com.prirenix.app000005.common.callback;

import com.prirenix.app000005.common.utils.ToastUtils;

import platform.http.error.HttpError;
import platform.http.handler.DataHandler;

/**
 * The app's reply handler: the reply data parsed into T (the subclass's type argument) goes to
 * onSuccess; a failure that the subclass leaves to this class is shown as a toast.
 */
public abstract class HttpCallback<T> extends DataHandler<T> {

    @Override
    protected void onFailure(HttpError error) {
        // Errors already flagged as handled get no toast, so a failure is not reported twice.
        if (!error.isHandled()) {
            ToastUtils.show(error.getMessage());
        }
    }
}
