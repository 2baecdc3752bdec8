/*
 * Defines a colour theme as parsed ARGB ints plus two drawable resource ids. The static THEMES
 * array holds the two built-in themes, and the reader selects among them by index.
 */
package com.prirenix.app000005.reader;

import android.graphics.Color;

import com.prirenix.app000005.R;

/**
 * A reader colour theme: the page colours, the button background and an optional background
 * texture (a raster drawable, 0 for none). The comic reader's pay page uses it too.
 */
public class ColorSetting {

    /** Day and night, in the order the reader's theme button cycles through them. */
    public static final ColorSetting[] THEMES = {
            new ColorSetting("#F5F0E1", "#888072", "#333333", "#3A3630", "#222222", "#8E8675", "#D6CDB8", "#EF3A3A"),
            new ColorSetting("#1E1E1E", "#6B6B6B", "#A8A8A8", "#9A9A9A", "#C8C8C8", "#777777", "#3A3A3A", "#C0504D"),
    };

    public int backgroundColor;
    public int titleColor;
    public int chapterColor;
    public int bodyColor;
    public int accentColor;
    public int subTextColor;
    public int buttonColor;
    public int noteColor;
    public int buttonBackgroundResId = R.drawable.reader_button_background;
    /**
     * This stays 0, meaning no texture, unless it is set after construction; neither built-in
     * theme sets it.
     */
    public int textureResId;

    /**
     * The arguments are hex strings in the same order as the fields above. Color.parseColor throws
     * IllegalArgumentException on a malformed string, so a bad entry in THEMES fails when the
     * class loads.
     */
    public ColorSetting(String background, String title, String chapter, String body, String accent,
                        String subText, String button, String note) {
        backgroundColor = Color.parseColor(background);
        titleColor = Color.parseColor(title);
        chapterColor = Color.parseColor(chapter);
        bodyColor = Color.parseColor(body);
        accentColor = Color.parseColor(accent);
        subTextColor = Color.parseColor(subText);
        buttonColor = Color.parseColor(button);
        noteColor = Color.parseColor(note);
    }
}
