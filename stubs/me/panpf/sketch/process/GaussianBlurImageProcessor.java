/* Small replacement for Sketch, package me.panpf (not served), from its callers; uses Picasso. */
package me.panpf.sketch.process;

import android.graphics.Bitmap;

/**
 * Blurs the image (radius 15). The blur is three box blurs each way over a quarter-size copy, close
 * to a Gaussian blur and cheap; the view scales the small result up.
 */
public class GaussianBlurImageProcessor implements ImageProcessor {
    private static final int DEFAULT_RADIUS = 15;
    private static final int SCALE = 4;

    private final int radius;

    protected GaussianBlurImageProcessor(int radius) {
        this.radius = radius;
    }

    public static GaussianBlurImageProcessor make() {
        return new GaussianBlurImageProcessor(DEFAULT_RADIUS);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap blurred = blur(source, radius);
        source.recycle();
        return blurred;
    }

    @Override
    public String key() {
        return "GaussianBlur(radius=" + radius + ")";
    }

    /** Returns a new, quarter-size, blurred copy of source; source is left as it is. */
    private static Bitmap blur(Bitmap source, int radius) {
        int width = Math.max(1, source.getWidth() / SCALE);
        int height = Math.max(1, source.getHeight() / SCALE);
        int boxRadius = Math.max(1, radius / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        int[] swap = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        if (small != source) {
            small.recycle();
        }
        for (int pass = 0; pass < 3; pass++) {
            blurRowsTransposed(pixels, swap, width, height, boxRadius);
            blurRowsTransposed(swap, pixels, height, width, boxRadius);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Averages each pixel of each row of in with its r neighbours on either side (edges repeat)
     * and writes the row as a column of out, so a second call blurs the columns and turns the
     * image back.
     */
    private static void blurRowsTransposed(int[] in, int[] out, int width, int height, int r) {
        int window = 2 * r + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int alpha = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[row + Math.min(Math.max(i, 0), width - 1)];
                alpha += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = (alpha / window) << 24 | (red / window) << 16
                        | (green / window) << 8 | blue / window;
                int add = in[row + Math.min(x + r + 1, width - 1)];
                int drop = in[row + Math.max(x - r, 0)];
                alpha += (add >>> 24) - (drop >>> 24);
                red += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                green += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                blue += (add & 0xff) - (drop & 0xff);
            }
        }
    }
}
