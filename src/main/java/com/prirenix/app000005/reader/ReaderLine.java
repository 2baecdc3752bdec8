package com.prirenix.app000005.reader;

/**
 * Plain mutable holder; nothing checks that the offsets or indexes are consistent.
 */
public class ReaderLine {
    public int startOffset;
    public int endOffset;
    public int lineIndex;
    public int paragraphIndex;
    public String text;
}
