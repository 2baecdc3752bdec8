/* Small replacement for Sketch, old package me.xiaopan (not served), from its callers; uses Picasso. */
package me.xiaopan.sketch;

import android.content.Context;

import me.xiaopan.sketch.request.DisplayHelper;
import me.xiaopan.sketch.request.ImageViewInterface;

/**
 * The entry point; images are loaded by Picasso.
 */
public class Sketch {
    private final Context context;

    private Sketch(Context context) {
        this.context = context;
    }

    public static Sketch with(Context context) {
        return new Sketch(context);
    }

    /** Starts building a request that shows the image at uri in the view; commit runs it. */
    public DisplayHelper display(String uri, ImageViewInterface imageViewInterface) {
        return new DisplayHelper(context, uri, imageViewInterface);
    }
}
