/*
 * Implemented by the reader. PlaybackManager drives it through onHighlightChanged, sending
 * sentence, chapter-move and end-of-book highlights.
 */
package com.prirenix.app000005.audio;

import com.prirenix.app000005.model.Novel;

/**
 * The reader's side of read-aloud: it follows the spoken sentence.
 */
public interface ReadStateListener {

    void onHighlightChanged(Highlight highlight);

    void onParagraphTalkClosed();

    void onNovelUpdated(Novel novel, int chapterOrder);

    void onReaderResumed();

    void onReaderPaused();

    void onReaderDetached();
}
