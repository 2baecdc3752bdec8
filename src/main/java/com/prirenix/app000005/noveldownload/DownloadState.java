/*
 * Holds no state of its own. isDownloading forwards to the running flag of the DownloadManager
 * singleton, so the two always agree.
 */
package com.prirenix.app000005.noveldownload;

/**
 * Whether chapters are being downloaded.
 */
public class DownloadState {

    public static class Holder {
        private static final DownloadState INSTANCE = new DownloadState();

        public static DownloadState getInstance() {
            return INSTANCE;
        }
    }

    public boolean isDownloading() {
        return DownloadManager.Holder.getInstance().isRunning();
    }
}
