/* Small replacement for Sketch, old package me.xiaopan (not served), from its callers; uses Picasso. */
package me.xiaopan.sketch.request;

/**
 * The display options of a SketchImageView. Images are decoded by Picasso, which shows the first
 * frame of a GIF, so setDecodeGifImage changes nothing.
 */
public class DisplayOptions {
    public DisplayOptions setDecodeGifImage(boolean decodeGifImage) {
        return this;
    }
}
