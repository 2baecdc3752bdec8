/* Small replacement for Sketch, old package me.xiaopan (not served), from its callers; uses Picasso. */
package me.xiaopan.sketch.process;

import android.graphics.Bitmap;

/**
 * Blurs the image (radius 15), with the same blur as the library's newer package me.panpf.sketch.
 */
public class GaussianBlurImageProcessor implements ImageProcessor {
    private static final int RADIUS = 15;

    public GaussianBlurImageProcessor() {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap blurred = me.panpf.sketch.process.GaussianBlurImageProcessor.blur(source, RADIUS);
        source.recycle();
        return blurred;
    }

    @Override
    public String key() {
        return "GaussianBlur(radius=" + RADIUS + ")";
    }
}
