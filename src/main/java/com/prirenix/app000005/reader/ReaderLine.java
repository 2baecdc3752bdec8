/*
 * Holds one laid-out text line: its start and end, chapter order, paragraph index and text.
 */
package com.prirenix.app000005.reader;

public class ReaderLine {
    public int start;
    public int end;
    public int chapterOrder;
    public int paragraphIndex;
    public String text;
}
