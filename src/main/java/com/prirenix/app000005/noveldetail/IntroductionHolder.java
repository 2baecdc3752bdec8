/*
 * Holds the introduction TextView found in a root view and shows a novel's introduction, either
 * clipped to three lines ending in an ellipsis or with no line cap when expanded.
 */
package com.prirenix.app000005.noveldetail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.model.Novel;

class IntroductionHolder {
    TextView introductionText;

    public IntroductionHolder(View rootView) {
        introductionText = (TextView) rootView.findViewById(R.id.novel_introduction_text_view);
    }

    public void bindIntroduction(Context context, Novel novel, boolean expanded) {
        if (!expanded) {
            // Collapsed view: three lines at most, and TruncateAt.END puts the ellipsis on the
            // last visible line.
            introductionText.setMaxLines(3);
            introductionText.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            introductionText.setMaxLines(Integer.MAX_VALUE);
        }
        introductionText.setText(novel.introduction);
    }
}
