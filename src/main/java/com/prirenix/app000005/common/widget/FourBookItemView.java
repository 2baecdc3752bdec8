/*
 * Builds four equal book slots in code, each a vertical stack of cover, name and subtitle, and
 * routes taps through PushRouter. The arrays hold each slot's views and link by index 0 to 3.
 * setItem1 to setItem4 fill one slot each, and setColor recolours the text of all four.
 */
package com.prirenix.app000005.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.common.push.PushRouter;
import com.prirenix.app000005.common.utils.DensityUtils;
import com.prirenix.app000005.common.utils.ImageLoader;

/**
 * A row of four books, each a cover with its name and subtitle under it; a tap on a book opens
 * its link.
 */
public class FourBookItemView extends LinearLayout {

    private final ImageView[] covers = new ImageView[4];
    private final TextView[] names = new TextView[4];
    private final TextView[] subtitles = new TextView[4];
    /**
     * Read at tap time, so a later setItem changes where a slot leads. Until its slot is set, a
     * tap passes null.
     */
    private final String[] links = new String[4];

    public FourBookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 6 dp on each side of every slot gives 12 dp between neighbours and 6 dp at the outer
        // edges.
        int gap = DensityUtils.dip2px(context, 6);
        for (int i = 0; i < 4; i++) {
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(VERTICAL);
            item.setPadding(gap, 0, gap, 0);
            covers[i] = new ImageView(context);
            covers[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Full slot width and a fixed 90 dp height; CENTER_CROP fills this without distortion
            // and cuts off what overflows.
            item.addView(covers[i], new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 90)));
            names[i] = new TextView(context);
            names[i].setMaxLines(1);
            names[i].setGravity(Gravity.CENTER_HORIZONTAL);
            item.addView(names[i]);
            subtitles[i] = new TextView(context);
            subtitles[i].setMaxLines(1);
            subtitles[i].setTextSize(11);
            subtitles[i].setGravity(Gravity.CENTER_HORIZONTAL);
            item.addView(subtitles[i]);
            // A final copy of i, because the click listener cannot capture the changing loop
            // variable.
            final int index = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PushRouter.openUrl(getContext(), links[index]);
                }
            });
            // Width 0 with weight 1 shares the row equally among the four slots. The row keeps
            // LinearLayout's default horizontal orientation.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setColor(int nameColor, int subtitleColor) {
        for (int i = 0; i < 4; i++) {
            names[i].setTextColor(nameColor);
            subtitles[i].setTextColor(subtitleColor);
        }
    }

    public void setItem1(String coverUrl, String link, String name, String subtitle) {
        setItem(0, coverUrl, link, name, subtitle);
    }

    public void setItem2(String coverUrl, String link, String name, String subtitle) {
        setItem(1, coverUrl, link, name, subtitle);
    }

    public void setItem3(String coverUrl, String link, String name, String subtitle) {
        setItem(2, coverUrl, link, name, subtitle);
    }

    public void setItem4(String coverUrl, String link, String name, String subtitle) {
        setItem(3, coverUrl, link, name, subtitle);
    }

    private void setItem(int i, String coverUrl, String link, String name, String subtitle) {
        // The placeholder shows while loading and when the URL is empty.
        ImageLoader.loadImage(covers[i], coverUrl, R.drawable.common_image_not_loaded_70_90);
        links[i] = link;
        names[i].setText(name);
        subtitles[i].setText(subtitle);
    }
}
