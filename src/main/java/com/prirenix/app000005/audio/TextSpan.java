/*
 * A mutable offset pair. end is exclusive, so substring(start, end) gives the sentence directly.
 */
package com.prirenix.app000005.audio;

/**
 * A sentence of a paragraph as character offsets [start, end).
 */
public class TextSpan {

    public int start;
    public int end;

    public TextSpan(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
