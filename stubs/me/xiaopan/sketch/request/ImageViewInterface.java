/* Small replacement for Sketch, old package me.xiaopan (not served), from its callers; uses Picasso. */
package me.xiaopan.sketch.request;

/**
 * A view Sketch can display an image in. Only SketchImageView is one.
 */
public interface ImageViewInterface {
}
