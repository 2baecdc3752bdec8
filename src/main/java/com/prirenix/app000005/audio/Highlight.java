/*
 * A plain value passed to ReadStateListener.onHighlightChanged. The constructor sets only type and
 * chapter; PlaybackManager fills in the title flag, indexes and span for spoken text.
 */
package com.prirenix.app000005.audio;

/**
 * What read-aloud is speaking: type 0 a sentence (or the chapter title when isTitle), 9 the end of
 * the book, any other type a move to the start of chapterOrder with no highlight. range is the
 * sentence's span in its paragraph.
 */
public class Highlight {
    public int type;
    public boolean isTitle;
    public int chapterOrder;
    public int paragraphIndex;
    public int sentenceIndex;
    /**
     * Left null for titles and for move and end highlights.
     */
    public TextSpan range;

    public Highlight(int type, int chapterOrder) {
        this.type = type;
        this.chapterOrder = chapterOrder;
    }
}
