package com.prirenix.app000005.reader.model;

/**
 * Paragraph-talk info of a chapter, cached by the reader per chapter and handed to its reward
 * block. No member of it is read yet.
 */
public class PTalkInfo {
}
