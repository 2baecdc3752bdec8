/* Small replacement for SwipeBackLayout (not served), written from its callers. */
package me.imid.swipebacklayout.lib.app;

import android.os.Bundle;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * A FragmentActivity that a swipe from its left edge finishes (see SwipeBackLayout), unless
 * setSwipeBackEnabled(false).
 */
public class SwipeBackFragmentActivity extends FragmentActivity {
    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackLayout = new SwipeBackLayout(this);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    public void setSwipeBackEnabled(boolean enabled) {
        swipeBackLayout.setEnableGesture(enabled);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return swipeBackLayout.handleTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }
}
