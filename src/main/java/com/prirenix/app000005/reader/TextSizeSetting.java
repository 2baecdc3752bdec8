/*
 * Holds the three reader font sizes: the title is fixed at 12 and the chapter heading sits six
 * above the body, so body 16 gives chapter 22.
 */
package com.prirenix.app000005.reader;

/**
 * Reader text sizes in dp: the one-line page title, the chapter heading and the body.
 */
public class TextSizeSetting {

    public float titleSize;
    public float chapterSize;
    public float bodySize;

    public TextSizeSetting(float bodySize) {
        this.titleSize = 12;
        this.chapterSize = bodySize + 6;
        this.bodySize = bodySize;
    }
}
