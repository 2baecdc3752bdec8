/*
 * Carries the order and id of the chapter just made current, as a pair fixed at construction and
 * posted on the bus.
 */
package com.prirenix.app000005.reader.event;

/**
 * EventBus event: a chapter was fetched from the server and is now the current one.
 */
public class ChapterChangedEvent {
    public final int chapterOrder;
    public final int chapterId;

    public ChapterChangedEvent(int chapterOrder, int chapterId) {
        this.chapterOrder = chapterOrder;
        this.chapterId = chapterId;
    }
}
