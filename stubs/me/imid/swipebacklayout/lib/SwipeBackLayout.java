/* Small replacement for SwipeBackLayout (not served), written from its callers. */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * The swipe-back gesture of one activity. A drag that starts within edgeSize of the left edge and
 * runs mostly sideways (|dy| at most slope * dx) moves the screen with the finger; let go past a
 * third of the width, the screen slides out and the activity finishes, otherwise it slides back.
 * Unlike the library it wraps no views: the activity passes its touch events to handleTouchEvent.
 */
public class SwipeBackLayout {
    private static final float FINISH_FRACTION = 1 / 3f;

    private final Activity activity;
    private int edgeSize;
    private int touchSlop;
    private float slope = 1f;
    private boolean enableGesture = true;
    private boolean tracking;
    private boolean dragging;
    private float downX;
    private float downY;

    public SwipeBackLayout(Activity activity) {
        this.activity = activity;
        edgeSize = (int) (20 * activity.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    public void setEdgeSize(int size) {
        edgeSize = size;
    }

    /** Higher sensitivity (0..1] starts a drag after a shorter move: the slop is divided by it. */
    public void setSensitivity(Context context, float sensitivity) {
        // Sensitivity is used as given, with no clamping, unlike the library, which first limits
        // it to 0..1 before dividing the slop by it.
        touchSlop = (int) (ViewConfiguration.get(context).getScaledTouchSlop() / sensitivity);
    }

    /** The largest vertical-to-horizontal ratio a move may have and still start a drag. */
    public void setSlope(float slope) {
        this.slope = slope;
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /**
     * Follows the activity's touch events; returns true for those taken by the swipe, which the
     * activity then does not pass on. When a drag starts, the views get a cancel.
     */
    public boolean handleTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = enableGesture && ev.getX() <= edgeSize;
                dragging = false;
                downX = ev.getX();
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    return false;
                }
                float dx = ev.getX() - downX;
                if (!dragging) {
                    float dy = Math.abs(ev.getY() - downY);
                    if (dx > touchSlop && dy <= dx * slope) {
                        dragging = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        activity.getWindow().superDispatchTouchEvent(cancel);
                        cancel.recycle();
                    } else if (dy > touchSlop || dx < -touchSlop) {
                        tracking = false;
                    }
                    return dragging;
                }
                content().setTranslationX(Math.max(0, dx));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                if (!dragging) {
                    return false;
                }
                dragging = false;
                View content = content();
                // Only the distance past a third of the width decides here, unlike the library's
                // layout, which also finishes the activity on any rightward fling, however short.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP
                        && ev.getX() - downX > content.getWidth() * FINISH_FRACTION) {
                    content.animate().translationX(content.getWidth()).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                        }
                    });
                } else {
                    content.animate().translationX(0);
                }
                return true;
            default:
                return dragging;
        }
    }

    /** The screen's content: the single child of the window's decor view. */
    private View content() {
        return ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
    }
}
