/*
 * Places children in rows across the available width. onMeasure sums margin-inclusive widths per
 * row to size the view, and onLayout repeats the same wrap rule against the final bounds to
 * position each child. A row always takes its first visible child, even one wider than the width,
 * so an oversized child sits alone. GONE children take no space in either pass, and each row is as
 * tall as its tallest margin-inclusive child.
 */
package com.prirenix.app000005.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to a new row when a child does not fit the
 * width. Each child sits at the top of its row.
 */
public class XFlowLayout extends ViewGroup {

    public XFlowLayout(Context context) {
        super(context);
    }

    public XFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Children always sit at the top of their row: TOP is the one gravity. */
    public void setGravity(int gravity) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Content width inside the padding. Under UNSPECIFIED the size carries no limit, so
        // wrapping is turned off and all children form one row.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int rowWidth = 0;
        int rowHeight = 0;
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Zero used width and height: each child is measured against the whole spec, not
            // against the space left in its row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Wrap example with maxWidth 100 and children 40, 40, 40: the third gives 80 + 40 >
            // 100, so row one closes at width 80 and the third child starts row two.
            if (!unbounded && rowWidth > 0 && rowWidth + childWidth > maxWidth) {
                width = Math.max(width, rowWidth);
                height += rowHeight;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
        }
        // Closes the last row, which the loop never flushes, and adds padding; resolveSize then
        // fits the result to the parent's spec, for example capping it under AT_MOST.
        width = Math.max(width, rowWidth) + getPaddingLeft() + getPaddingRight();
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int rowStart = 0;
        int top = getPaddingTop();
        while (rowStart < getChildCount()) {
            // Finds the children of this row and its height, then places them.
            int left = getPaddingLeft();
            int rowHeight = 0;
            int rowEnd = rowStart;
            // GONE children still advance rowEnd, so they fall inside the row range and are
            // skipped again when placed. The first visible child never breaks, so rowEnd always
            // passes rowStart and the outer loop ends.
            for (; rowEnd < getChildCount(); rowEnd++) {
                View child = getChildAt(rowEnd);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                if (left > getPaddingLeft() && left + childWidth > maxRight) {
                    break;
                }
                left += childWidth;
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
            left = getPaddingLeft();
            for (int i = rowStart; i < rowEnd; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int childLeft = left + lp.leftMargin;
                int childTop = top + lp.topMargin;
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            top += rowHeight;
            rowStart = rowEnd;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margins carry over from a MarginLayoutParams source; any other source keeps its width
        // and height, with zero margins.
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    /**
     * Every width and height above includes margins, which is why checkLayoutParams accepts only
     * this type and why the casts in both passes hold.
     */
    public static class LayoutParams extends MarginLayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
