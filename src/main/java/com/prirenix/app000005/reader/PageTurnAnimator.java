/*
 * Paints one frame of a horizontal page turn and starts the scroll that carries the finger's point
 * to the end of the turn. draw places the two bitmaps from the drag offset according to the chosen
 * style. startAnimation sets a Scroller whose x the caller turns back into offsets for later
 * frames.
 */
package com.prirenix.app000005.reader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.widget.Scroller;

/**
 * Draws a page turn from two page bitmaps and runs its animation on a Scroller. In the cover
 * style (0) the lower page stays and the upper one slides with the finger; in the slide style (1)
 * both pages move side by side.
 */
public class PageTurnAnimator {

    public static final int STYLE_COVER = 0;
    public static final int STYLE_SLIDE = 1;

    private int style = STYLE_COVER;

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * @param lower      the page under the moving one
     * @param upper      the page that moves: it enters from the left on a positive offset (a turn
     *                   back) and leaves to the left on a negative one (a turn forward)
     * @param dragOffset the finger's horizontal distance from where it went down
     */
    public void draw(Canvas canvas, Bitmap lower, Bitmap upper, Rect src, Rect dst, PointF down, PointF current,
                     float dragOffset) {
        // The upper page's left edge is x. For a turn back it starts a page width off to the left;
        // for example, width 1080 and offset +300 give x = -780, so 300 px of it show. For a turn
        // forward it follows the finger; offset -300 gives x = -300.
        float x = dragOffset > 0 ? dragOffset - dst.width() : dragOffset;
        canvas.save();
        // In the slide style the lower page is placed right next to the upper one (x + width). In
        // the cover style it stays fixed at 0.
        canvas.translate(style == STYLE_SLIDE ? x + dst.width() : 0, 0);
        canvas.drawBitmap(lower, src, dst, null);
        canvas.restore();
        canvas.save();
        canvas.translate(x, 0);
        canvas.drawBitmap(upper, src, dst, null);
        canvas.restore();
    }

    /**
     * Scrolls the finger's point on to a full page width from where it went down: to the right
     * for direction 1 (previous page), to the left for -1 (next page).
     */
    public void startAnimation(Scroller scroller, int width, int height, PointF down, PointF current, int direction) {
        // Example: down.x 500, width 1080 and direction -1 give endX -580. The Scroller then moves
        // x from current.x to -580 over 300 ms and leaves y unchanged.
        int endX = (int) down.x + direction * width;
        scroller.startScroll((int) current.x, (int) current.y, endX - (int) current.x, 0, 300);
    }
}
