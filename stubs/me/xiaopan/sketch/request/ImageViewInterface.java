/* Small replacement for Sketch, old package me.xiaopan (not served), from its callers; uses Picasso. */
package me.xiaopan.sketch.request;

/**
 * A view Sketch can display an image in, under the old package: a me.panpf.sketch.SketchView.
 */
public interface ImageViewInterface extends me.panpf.sketch.SketchView {
}
