/* Small replacement for Sketch, package me.panpf (not served), from its callers; uses Picasso. */
package me.panpf.sketch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view that Sketch.display fills.
 */
public class SketchImageView extends ImageView implements SketchView {
    public SketchImageView(Context context) {
        super(context);
    }

    public SketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
