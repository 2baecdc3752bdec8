/*
 * Holds the default page margins and the spacing around titles, chapters, lines and paragraphs for
 * the reader's layout. The values are in dp.
 */
package com.prirenix.app000005.reader;

/**
 * Reader page margins and spacings in dp.
 */
public class LayoutSetting {

    public float topMargin = 12;
    public float leftMargin = 20;
    public float rightMargin = 20;
    public float bottomMargin = 36;
    public float titleTopSpacing = 8;
    public float titleBottomSpacing = 12;
    public float chapterTopSpacing = 16;
    public float chapterBottomSpacing = 20;
    public float lineSpacing = 8;
    public float paragraphSpacing = 14;
}
