/* Small replacement for Sketch, old package me.xiaopan (not served), from its callers; uses Picasso. */
package me.xiaopan.sketch.process;

/**
 * Changes a decoded image before it is shown; the old package's name for
 * me.panpf.sketch.process.ImageProcessor.
 */
public interface ImageProcessor extends me.panpf.sketch.process.ImageProcessor {
}
