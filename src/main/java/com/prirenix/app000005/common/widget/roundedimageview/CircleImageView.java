/*
 * Draws the view's normal image content through a circular clip centred in the view, then strokes
 * an optional ring on top. The clip path is a reused field rebuilt on every draw, so size changes
 * need no extra handling. The border setters store their value in the paint and call invalidate so
 * the ring is redrawn.
 */
package com.prirenix.app000005.common.widget.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image cut to the largest circle that fits, with an optional ring of the border colour.
 */
public class CircleImageView extends ImageView {
    /**
     * Reset and refilled in each onDraw rather than allocated there.
     */
    private final Path clip = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ring thickness in pixels; 0 draws no ring at all.
     */
    private int borderWidth;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int px) {
        borderWidth = px;
        borderPaint.setStrokeWidth(px);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        clip.reset();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        // save and restore keep the clip to the image alone, so the clip is dropped before the
        // ring is drawn.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        if (borderWidth > 0) {
            // The radius is pulled in by half the stroke so the whole ring lies inside the circle:
            // a 100x60 view gives cx 50, cy 30 and radius 30, and a width of 4 centres the stroke
            // at 28, covering 26 to 30.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
