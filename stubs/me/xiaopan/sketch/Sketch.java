/* Small replacement for Sketch, old package me.xiaopan (not served), from its callers; uses Picasso. */
package me.xiaopan.sketch;

import android.content.Context;

/**
 * The entry point under the library's old package; hands on to me.panpf.sketch.Sketch.
 */
public class Sketch {
    public static me.panpf.sketch.Sketch with(Context context) {
        // Returns the newer package's Sketch, unlike the library, which returns this package's own
        // class.
        return me.panpf.sketch.Sketch.with(context);
    }
}
