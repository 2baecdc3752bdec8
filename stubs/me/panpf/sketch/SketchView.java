/* Small replacement for Sketch, package me.panpf (not served), from its callers; uses Picasso. */
package me.panpf.sketch;

/**
 * A view Sketch can display an image in. Only SketchImageView is one.
 */
public interface SketchView {
}
