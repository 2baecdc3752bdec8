/*
 * Callback that LikeUtils runs after a successful like response.
 */
package com.prirenix.app000005.common.utils;

/**
 * Told when a like has been taken by the server.
 */
public interface LikeCallback {
    void onLiked();
}
