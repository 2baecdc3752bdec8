package com.prirenix.app000005.audio;

/**
 * Read-aloud playback of the reader's chapter.
 */
public class PlaybackManager {

    private static PlaybackManager instance;

    private boolean idle = true;

    public static PlaybackManager getInstance() {
        if (instance == null) {
            instance = new PlaybackManager();
        }
        return instance;
    }

    public boolean isIdle() {
        return idle;
    }

    public void stop() {
        idle = true;
    }
}
