/*
 * Blank test for input text; trim strips every leading and trailing character up to U+0020, tabs
 * and newlines included.
 */
package com.prirenix.app000005.common.utils;

/**
 * Checks on input strings.
 */
public class ValidationUtils {

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }
}
