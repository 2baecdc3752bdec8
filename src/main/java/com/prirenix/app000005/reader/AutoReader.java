package com.prirenix.app000005.reader;

/**
 * The reader's automatic page turning.
 */
public class AutoReader {

    private boolean running;

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        running = false;
    }
}
