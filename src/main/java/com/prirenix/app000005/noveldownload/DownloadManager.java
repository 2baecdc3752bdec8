/*
 * Callers add DownloadTasks to the shared queue from getTaskQueue and call start when isRunning is
 * false. downloadNext fetches the task at the head of the queue. Its onFinish removes that task
 * and calls downloadNext again, so only one fetch is pending at a time. When the queue is empty,
 * running turns false. The single instance comes from Holder, and DownloadState reads its running
 * flag.
 */
package com.prirenix.app000005.noveldownload;

import com.alibaba.fastjson.JSON;
import com.prirenix.app000005.common.callback.HttpCallback;
import com.prirenix.app000005.common.utils.BookCacheUtils;
import com.prirenix.app000005.model.AudioChapter;
import com.prirenix.app000005.noveldownload.model.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import platform.http.error.HttpError;

/**
 * Downloads the queued chapters one after another into the chapter cache; a chapter that may not
 * be cached (not bought) or fails is skipped. The listener hears of each chapter saved.
 */
public class DownloadManager {

    public interface DownloadListener {
        void onChapterDownloaded(String novelId, int order);
    }

    public static class Holder {
        /**
         * The JVM creates the instance when Holder is first initialized, that is on the first
         * getInstance call, and creates it only once.
         */
        private static final DownloadManager INSTANCE = new DownloadManager();

        public static DownloadManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Shared, and exposed as is. Index 0 is the task being fetched, so tasks added meanwhile are
     * picked up after it.
     */
    private final ArrayList<DownloadTask> taskQueue = new ArrayList<>();
    private boolean running;
    private DownloadListener listener;

    public ArrayList<DownloadTask> getTaskQueue() {
        return taskQueue;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * running is set before the first fetch. If the queue is empty, downloadNext resets it to
     * false at once, so isRunning is already false when start returns.
     */
    public void start(DownloadListener listener) {
        this.listener = listener;
        running = true;
        downloadNext();
    }

    private void downloadNext() {
        if (taskQueue.isEmpty()) {
            running = false;
            return;
        }
        final DownloadTask task = taskQueue.get(0);
        Map<String, String> params = new HashMap<>();
        params.put("novel_id", task.novelId);
        params.put("order_num", String.valueOf(task.chapterOrder));
        params.put("preload", "1");
        BookCacheUtils.fetchChapter(params, new HttpCallback<AudioChapter>() {
            @Override
            public void onSuccess(AudioChapter chapter) {
                // Only chapters with cacheable == 1 are stored and reported. Any other value is
                // passed over without notice.
                if (chapter.cacheable == 1) {
                    // Stores the chapter as JSON, keyed by the novel id and the order as a string;
                    // order 12 becomes "12".
                    BookCacheUtils.saveChapter(task.novelId, String.valueOf(task.chapterOrder), JSON.toJSONString(chapter));
                    listener.onChapterDownloaded(task.novelId, task.chapterOrder);
                }
            }

            @Override
            protected void onFailure(HttpError error) {
                // A failure is only marked handled here. The task still leaves the queue in
                // onFinish, like a success.
                error.setHandled(true);
            }

            @Override
            public void onFinish() {
                // DownloadTask does not override equals, so remove drops this exact object even if
                // another task has the same id and order.
                taskQueue.remove(task);
                // The chain moves on from the callback rather than a loop, taking the next head
                // after the removal.
                downloadNext();
            }
        });
    }
}
