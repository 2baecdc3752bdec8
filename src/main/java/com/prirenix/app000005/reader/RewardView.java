/*
 * Builds the block shown after a chapter's last page from reader_view_reward. The bind methods set
 * text, colours and visibility for the current theme, and setMargins and setPageHeight fit it to
 * the page. capture then lays it out at the page size and draws it into a transparent bitmap that
 * the reader paints into the page. The same rootView can also be shown live so that its clicks
 * work, and release removes the recommendation's click listener.
 */
package com.prirenix.app000005.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.common.push.PushRouter;
import com.prirenix.app000005.model.BookRecommend;
import com.prirenix.app000005.reader.model.PTalkInfo;

import java.util.Locale;

/**
 * The block under the last page of a chapter: the reward button, the chapter's paragraph talks and
 * a recommended book. The reader paints it into the page through capture and shows it live for
 * clicks.
 */
class RewardView {

    View rootView;
    TextView rewardButton;
    TextView talkLeftView;
    TextView talkBelowView;
    TextView talkSnapGotoAllView;
    /**
     * This inner block is the view that setMargins moves; rootView around it only sets the page
     * size.
     */
    private final View block;
    private final TextView recommendText;

    RewardView(Context context, ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.reader_view_reward, parent, false);
        block = rootView.findViewById(R.id.reward_block);
        rewardButton = rootView.findViewById(R.id.tv_reward);
        talkLeftView = rootView.findViewById(R.id.tv_talk_left);
        talkBelowView = rootView.findViewById(R.id.tv_talk_below);
        talkSnapGotoAllView = rootView.findViewById(R.id.tv_talk_snap_gotoall);
        recommendText = rootView.findViewById(R.id.reward_recommend_text_view);
    }

    /**
     * This assumes the block's layout params are MarginLayoutParams; other params would throw
     * ClassCastException. requestLayout is needed because changing the margins alone does not
     * trigger a new layout.
     */
    void setMargins(int left, int top, int right, int bottom) {
        ((ViewGroup.MarginLayoutParams) block.getLayoutParams()).setMargins(left, top, right, bottom);
        block.requestLayout();
    }

    void setPageHeight(int height) {
        // The minimum height keeps rootView at least one page tall when it is shown live.
        rootView.setMinimumHeight(height);
    }

    /**
     * Shows the chapter's paragraph talk count and its top talk; without talks they are hidden.
     */
    void bindParagraphTalk(PTalkInfo talk, ColorSetting colorSetting) {
        // A null talk hides the count, the text and the link together; the reward button is
        // restyled for the theme either way.
        int visibility = talk == null ? View.GONE : View.VISIBLE;
        talkLeftView.setVisibility(visibility);
        talkBelowView.setVisibility(visibility);
        talkSnapGotoAllView.setVisibility(visibility);
        rewardButton.setTextColor(colorSetting.accentColor);
        rewardButton.setBackgroundResource(colorSetting.buttonBackgroundResId);
        if (talk != null) {
            talkLeftView.setTextColor(colorSetting.subTextColor);
            // Example: a count of 12 shows "段评 12", using the default locale's digits.
            talkLeftView.setText(String.format(Locale.getDefault(), "段评 %d", talk.count));
            talkBelowView.setTextColor(colorSetting.bodyColor);
            talkBelowView.setText(talk.content);
            talkSnapGotoAllView.setTextColor(colorSetting.noteColor);
        }
    }

    /**
     * Shows the group's first book, which opens its link; without one it is hidden.
     */
    void bindRecommend(BookRecommend recommend, ColorSetting colorSetting) {
        // A null group or an empty group hides the recommendation and leaves its old listener in
        // place.
        if (recommend == null || recommend.items.isEmpty()) {
            recommendText.setVisibility(View.GONE);
            return;
        }
        final BookRecommend.HotSectionItem item = recommend.items.get(0);
        recommendText.setVisibility(View.VISIBLE);
        recommendText.setTextColor(colorSetting.subTextColor);
        // The text is the group's title followed by the first book's name.
        recommendText.setText(String.format("%s：《%s》", recommend.title, item.name));
        recommendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushRouter.openUrl(v.getContext(), item.link);
            }
        });
    }

    /**
     * The block laid out over a page of the given size, as a bitmap with a transparent ground.
     */
    Bitmap capture(int width, int height) {
        // Measuring EXACTLY at the page size, followed by an explicit layout, gives the view its
        // final positions without it being attached to a window.
        rootView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rootView.layout(0, 0, width, height);
        // A new ARGB_8888 bitmap starts fully transparent, so only the block's own pixels cover
        // the page beneath. The caller owns the bitmap that is returned.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        rootView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Drops the recommendation's click target with the view.
     */
    void release() {
        recommendText.setOnClickListener(null);
    }
}
