/* Small replacement for Sketch, old package me.xiaopan (not served), from its callers; uses Picasso. */
package me.xiaopan.sketch.request;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import me.xiaopan.sketch.process.ImageProcessor;

/**
 * One display request, handed to Picasso on commit. An empty uri clears the view.
 */
public class DisplayHelper {
    private final Context context;
    private final String uri;
    private final ImageViewInterface imageViewInterface;
    private ImageProcessor processor;

    public DisplayHelper(Context context, String uri, ImageViewInterface imageViewInterface) {
        this.context = context;
        this.uri = uri;
        this.imageViewInterface = imageViewInterface;
    }

    /** The processor changes the decoded image before it is shown (e.g. blurs it). */
    public DisplayHelper processor(ImageProcessor processor) {
        this.processor = processor;
        return this;
    }

    public void commit() {
        RequestCreator request = Picasso.with(context).load(TextUtils.isEmpty(uri) ? null : uri);
        if (processor != null) {
            request.transform(processor);
        }
        request.into((ImageView) imageViewInterface);
    }
}
