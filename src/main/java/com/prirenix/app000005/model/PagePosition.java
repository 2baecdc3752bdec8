/*
 * Locates a page start by paragraph index and character offset; both default to 0, the chapter's
 * very start.
 */
package com.prirenix.app000005.model;

/**
 * Where a laid-out page starts: a paragraph and a character offset in it.
 */
public class PagePosition {
    public int paragraphIndex;
    public int charOffset;
}
