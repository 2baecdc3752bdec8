/* Small replacement for MagicIndicator (not served), written from its callers. */
package net.lucode.hackware.magicindicator.buildins;

import android.content.Context;

/**
 * Unit conversion.
 */
public final class UIUtil {
    private UIUtil() {
    }

    public static int dip2px(Context context, double dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5);
    }
}
