/* Small replacement for Sketch, old package me.xiaopan (not served), from its callers; uses Picasso. */
package me.xiaopan.sketch.process;

/**
 * Blurs the image (radius 15), with the blur of the library's newer package me.panpf.sketch.
 */
public class GaussianBlurImageProcessor extends me.panpf.sketch.process.GaussianBlurImageProcessor
        implements ImageProcessor {
    public GaussianBlurImageProcessor() {
        super(15);
    }
}
