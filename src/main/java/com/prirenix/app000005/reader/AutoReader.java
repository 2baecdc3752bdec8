/*
 * Runs the reader's automatic page turning on the main looper. start hides the reader's views and
 * calls resume, which takes the next page's bitmap and schedules tick. tick redraws every 50 ms
 * while draw reveals the next page from the top down, and it calls commitNewPage once PAGE_TIME
 * has passed. After a commit nothing is rescheduled until resume is called again, and stop cancels
 * any pending tick.
 */
package com.prirenix.app000005.reader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * The reader's automatic page turning: the next page is drawn down over the current one in
 * PAGE_TIME ms, then the reader commits it, which resumes here on text and ad pages and stops
 * otherwise.
 */
public class AutoReader {

    /**
     * This is the time in ms to reveal one whole page; it is also the divisor of the reveal
     * fraction in draw.
     */
    private static final long PAGE_TIME = 8000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ReaderView readerView;
    /**
     * This bitmap is captured in resume and drawn over the old page until the next resume replaces
     * it.
     */
    private Bitmap nextPage;
    /**
     * This is the uptimeMillis when the current page started revealing; tick and draw both measure
     * from it.
     */
    private long pageStart;
    private boolean running;

    /**
     * Each run either commits the page, which ends this chain, or invalidates and posts itself
     * again 50 ms later; so about 160 frames are drawn per 8000 ms page.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (SystemClock.uptimeMillis() - pageStart >= PAGE_TIME) {
                readerView.commitNewPage();
            } else {
                readerView.invalidate();
                handler.postDelayed(this, 50);
            }
        }
    };

    public boolean isRunning() {
        return running;
    }

    public void start(ReaderView readerView) {
        this.readerView = readerView;
        running = true;
        readerView.hideAllViews();
        resume();
    }

    /**
     * Starts on the page after the one now shown.
     */
    public void resume() {
        nextPage = readerView.getNextPageBitmap();
        pageStart = SystemClock.uptimeMillis();
        // Removing the pending tick first means a second call to resume never leaves two tick
        // chains running.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
        // readerView is null if stop is called before start.
        if (readerView != null) {
            readerView.invalidate();
        }
    }

    public void draw(Canvas canvas) {
        Bitmap oldPage = readerView.getOldPageBitmap();
        if (oldPage == null) {
            return;
        }
        // The fraction of the page shown is the elapsed time over PAGE_TIME, capped at 1. For
        // example, 2000 ms elapsed gives 0.25, so the top quarter of the canvas shows the next
        // page.
        float shown = Math.min(1f, (SystemClock.uptimeMillis() - pageStart) / (float) PAGE_TIME);
        canvas.drawBitmap(oldPage, 0, 0, null);
        canvas.save();
        // Clipping to the top part of the canvas draws the next page only where it has been
        // revealed; the old page stays visible below.
        canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight() * shown);
        canvas.drawBitmap(nextPage, 0, 0, null);
        canvas.restore();
    }
}
