/*
 * Queue entry that shows a single guide layout by its id.
 */
package com.prirenix.app000005.common.guide;

public class GuideLayoutItem extends GuideItem {
    int layoutId;

    public GuideLayoutItem(int layoutId) {
        this.layoutId = layoutId;
    }
}
