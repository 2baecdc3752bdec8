/*
 * Queue entry that opens the given activity, but only when shouldShow returns true.
 */
package com.prirenix.app000005.common.guide;

public abstract class ActivityGuideItem extends GuideItem {
    /**
     * target activity to show in queue
     */
    protected Class targetActivity;

    public ActivityGuideItem(Class targetActivity) {
        this.targetActivity = targetActivity;
    }

    public abstract boolean shouldShow();
}
