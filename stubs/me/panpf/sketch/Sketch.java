/* Small replacement for Sketch, package me.panpf (not served), from its callers; uses Picasso. */
package me.panpf.sketch;

import android.content.Context;

import me.panpf.sketch.request.DisplayHelper;

/**
 * The entry point; images are loaded by Picasso.
 */
public class Sketch {
    private final Context context;

    private Sketch(Context context) {
        this.context = context;
    }

    public static Sketch with(Context context) {
        // A new Sketch is made on each call, unlike the library, which keeps one shared instance.
        return new Sketch(context);
    }

    /** Starts building a request that shows the image at uri in sketchView; commit runs it. */
    public DisplayHelper display(String uri, SketchView sketchView) {
        return new DisplayHelper(context, uri, sketchView);
    }
}
