/* Small replacement for Sketch, old package me.xiaopan (not served), from its callers; uses Picasso. */
package me.xiaopan.sketch;

import android.content.Context;
import android.util.AttributeSet;

import me.xiaopan.sketch.request.DisplayOptions;
import me.xiaopan.sketch.request.ImageViewInterface;

/**
 * An image view with its own display options that shows an image from a uri (loaded by Picasso).
 */
public class SketchImageView extends me.panpf.sketch.SketchImageView implements ImageViewInterface {
    private final DisplayOptions options = new DisplayOptions();

    public SketchImageView(Context context) {
        super(context);
    }

    public SketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplayOptions getOptions() {
        return options;
    }

    public void displayImage(String uri) {
        // The view's options are never passed on here, unlike the library, where displayImage
        // applies them to the request.
        Sketch.with(getContext()).display(uri, this).commit();
    }
}
