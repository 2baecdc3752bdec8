/* Small replacement for Sketch, package me.panpf (not served), from its callers; uses Picasso. */
package me.panpf.sketch.process;

import com.squareup.picasso.Transformation;

/**
 * Changes a decoded image before it is shown. Images are loaded by Picasso, so a processor is a
 * Picasso Transformation.
 */
public interface ImageProcessor extends Transformation {
}
