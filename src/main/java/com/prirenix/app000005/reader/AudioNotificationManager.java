package com.prirenix.app000005.reader;

/**
 * The notification of the playing audio book.
 */
public class AudioNotificationManager {

    public void onPlay() {
    }

    public void onPause() {
    }

    public void onStop() {
    }
}
