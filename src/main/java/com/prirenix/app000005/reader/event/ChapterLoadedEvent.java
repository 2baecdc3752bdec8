/*
 * Carries the built ReaderPage to subscribers; the final field keeps the same page from
 * construction on.
 */
package com.prirenix.app000005.reader.event;

import com.prirenix.app000005.reader.ReaderPage;

/**
 * EventBus event: the reader built the page it jumps or turns to.
 */
public class ChapterLoadedEvent {
    public final ReaderPage page;

    public ChapterLoadedEvent(ReaderPage page) {
        this.page = page;
    }
}
