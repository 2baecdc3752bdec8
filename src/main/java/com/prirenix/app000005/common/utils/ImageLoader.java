/*
 * Wraps Picasso, built on the Application context, to load remote images into ImageViews or bitmap
 * targets. Every load passes through request, which turns a null or empty URL into a null load and
 * sets placeholder and error images only for non-zero ids. Bitmap loads go through a wrapper
 * target kept in a static set until Picasso reports success or failure. Rounded loads add a
 * transformation that redraws the bitmap with clipped corners.
 */
package com.prirenix.app000005.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.prirenix.app000005.Application;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads images from URLs into views with Picasso. A resource id of 0 means none. An empty URL
 * shows the placeholder only.
 */
public class ImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    /**
     * Picasso keeps targets weakly, so bitmap targets are held here until their load ends.
     */
    private static final Set<Target> pendingTargets = new HashSet<>();

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * Stops any pending load into this view, so the view does not later receive that request's
     * image.
     */
    public void cancel(ImageView view) {
        picasso().cancelRequest(view);
    }

    public static void loadImage(ImageView view, String url) {
        loadImage(view, url, 0, 0, null);
    }

    public static void loadImage(ImageView view, String url, int placeholderRes) {
        loadImage(view, url, placeholderRes, 0, null);
    }

    public static void loadImage(ImageView view, String url, int placeholderRes, int errorRes, Callback callback) {
        request(url, placeholderRes, errorRes).into(view, callback);
    }

    public static void loadRoundedImage(ImageView view, String url, int placeholderRes, int radiusPx, int errorRes, Callback callback) {
        request(url, placeholderRes, errorRes).transform(new RoundedCorners(radiusPx)).into(view, callback);
    }

    public static void loadBitmap(String url, final Target target) {
        // The wrapper removes itself from pendingTargets on success or failure, then forwards.
        // onPrepareLoad only forwards, because the load is still running.
        Target holder = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                pendingTargets.remove(this);
                target.onBitmapLoaded(bitmap, from);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                pendingTargets.remove(this);
                target.onBitmapFailed(errorDrawable);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                target.onPrepareLoad(placeHolderDrawable);
            }
        };
        // Added before the request starts, so the wrapper is strongly held for the whole load.
        pendingTargets.add(holder);
        request(url, 0, 0).into(holder);
    }

    private static Picasso picasso() {
        return Picasso.with(Application.getInstance());
    }

    private static RequestCreator request(String url, int placeholderRes, int errorRes) {
        RequestCreator creator = picasso().load(TextUtils.isEmpty(url) ? null : url);
        // 0 means no resource here, so no placeholder is set.
        if (placeholderRes != 0) {
            creator.placeholder(placeholderRes);
        }
        if (errorRes != 0) {
            creator.error(errorRes);
        }
        return creator;
    }

    /**
     * Clips the bitmap to a rectangle with corners of the given radius.
     */
    private static class RoundedCorners implements Transformation {
        private final int radius;

        RoundedCorners(int radius) {
            this.radius = radius;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            // ARGB_8888 keeps an alpha channel, so pixels outside the rounded corners stay
            // transparent.
            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // The rectangle spans the whole bitmap and the shader clamps, so the source maps one
            // to one. With radius 8 on a 90×120 image, each corner loses an 8 px arc.
            new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
            // Picasso expects a transformation that returns a new bitmap to recycle the source.
            source.recycle();
            return output;
        }

        @Override
        public String key() {
            // Picasso uses this key to cache results, so the key includes the radius to keep
            // rounded(8) apart from rounded(12).
            return "rounded(" + radius + ")";
        }
    }
}
