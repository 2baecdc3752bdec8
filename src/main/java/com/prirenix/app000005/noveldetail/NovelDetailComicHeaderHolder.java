/*
 * Binds one novel to the detail header's views (background, cover, name, rating, read count, tag
 * and finish status) and opens the novel's read URL when the cover is tapped. The constructor
 * finds every view once, and setData must run before a click can do anything, because onClick
 * needs the adapter and novel that setData stores. setData picks one of two looks: a dedicated
 * background image with the cover hidden, or the blurred cover as background with a rounded cover
 * shown on top. The time field, shared by onClick and its accessors, holds the last accepted click
 * time for debouncing.
 */
package com.prirenix.app000005.noveldetail;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.model.Novel;
import com.prirenix.app000005.common.push.PushRouter;
import com.prirenix.app000005.common.utils.DensityUtils;
import com.prirenix.app000005.common.utils.ImageLoader;
import com.prirenix.app000005.common.utils.NovelTextUtils;
import com.umeng.analytics.MobclickAgent;

import me.xiaopan.sketch.Sketch;
import me.xiaopan.sketch.SketchImageView;
import me.xiaopan.sketch.process.GaussianBlurImageProcessor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NovelDetailComicHeaderHolder implements View.OnClickListener {

    private boolean           introductionExpanded;
    /**
     * Stored by setData and may be null; onClick routes nothing while this or adapter is null.
     */
    private Novel             novel;
    /**
     * Supplies the Context for image loading, URL routing and analytics; null until setData runs.
     */
    private INovelDetailListAdapter adapter;

    @NotNull
    private ImageView          coverImageView;

    @NotNull
    private TextView           nameTextView;

    @NotNull
    private RatingBar          ratingBar;

    @NotNull
    private View               noRatingTextView;

    @NotNull
    private TextView           readCountTextView;

    @NotNull
    private TextView           readCountTextView2;

    @NotNull
    private TextView           tagTextView;

    @NotNull
    private TextView           statusTextView;

    @NotNull
    private SketchImageView    backgroundImageView;

    @NotNull
    private View               backgroundImageViewCover;

    /**
     * Millis of the last click onClick let through; it starts at 0, so the first click passes
     * unless setTime has moved it.
     */
    private long               time;

    /**
     * convertView must contain every id below, each of its field's type. The cover image is the
     * only view this constructor registers the holder on as click listener.
     */
    public NovelDetailComicHeaderHolder(@NotNull View convertView) {
        this.coverImageView = convertView.findViewById(R.id.novel_detail_cover_image_view);
        this.nameTextView = convertView.findViewById(R.id.novel_detail_name_text_view);
        this.ratingBar = convertView.findViewById(R.id.novel_detail_rating_bar);
        this.noRatingTextView = convertView.findViewById(R.id.novel_detail_no_rating_text_view);
        this.readCountTextView = convertView.findViewById(R.id.novel_detail_read_count_text_view);
        this.readCountTextView2 = convertView.findViewById(R.id.novel_detail_read_count_text_view_2);
        this.tagTextView = convertView.findViewById(R.id.novel_detail_tag_text_view);
        this.statusTextView = convertView.findViewById(R.id.novel_detail_status_text_view);
        this.backgroundImageView = convertView.findViewById(R.id.iv_novel_detail_top_bg);
        this.backgroundImageViewCover = convertView.findViewById(R.id.iv_novel_detail_top_bg_cover);
        this.coverImageView.setOnClickListener(this);
    }

    @NotNull
    public final ImageView getCoverImageView() {
        return coverImageView;
    }

    /**
     * Setters only swap the field: listeners and visibility set earlier stay on the old view, and
     * a new cover view gets no click listener.
     */
    public final void setCoverImageView(@NotNull ImageView coverImageView) {
        this.coverImageView = coverImageView;
    }

    public final void setNameTextView(@NotNull TextView nameTextView) {
        this.nameTextView = nameTextView;
    }

    @NotNull
    public final TextView getNameTextView() {
        return nameTextView;
    }

    public final void setRatingBar(@NotNull RatingBar ratingBar) {
        this.ratingBar = ratingBar;
    }

    @NotNull
    public final RatingBar getRatingBar() {
        return ratingBar;
    }

    public final void setNoRatingTextView(@NotNull View noRatingTextView) {
        this.noRatingTextView = noRatingTextView;
    }

    @NotNull
    public final View getNoRatingTextView() {
        return noRatingTextView;
    }

    public final void setReadCountTextView(@NotNull TextView readCountTextView) {
        this.readCountTextView = readCountTextView;
    }

    @NotNull
    public final TextView getReadCountTextView() {
        return readCountTextView;
    }

    public final void setReadCountTextView2(@NotNull TextView readCountTextView2) {
        this.readCountTextView2 = readCountTextView2;
    }

    @NotNull
    public final TextView getReadCountTextView2() {
        return readCountTextView2;
    }

    public final void setTagTextView(@NotNull TextView tagTextView) {
        this.tagTextView = tagTextView;
    }

    @NotNull
    public final TextView getTagTextView() {
        return tagTextView;
    }

    public final void setStatusTextView(@NotNull TextView statusTextView) {
        this.statusTextView = statusTextView;
    }

    @NotNull
    public final TextView getStatusTextView() {
        return statusTextView;
    }

    public final void setBackgroundImageView(@NotNull SketchImageView backgroundImageView) {
        this.backgroundImageView = backgroundImageView;
    }

    @NotNull
    public final SketchImageView getBackgroundImageView() {
        return backgroundImageView;
    }

    public final void setBackgroundImageViewCover(@NotNull View backgroundImageViewCover) {
        this.backgroundImageViewCover = backgroundImageViewCover;
    }

    @NotNull
    public final View getBackgroundImageViewCover() {
        return backgroundImageViewCover;
    }

    /**
     * Adapter and novel are stored even when novel is null, so a null novel leaves every view as
     * it was and turns clicks into no-ops.
     */
    public final void setData(@NotNull INovelDetailListAdapter adapter, @Nullable Novel novel) {
        this.adapter = adapter;
        this.novel = novel;
        if (novel != null) {
            if (!TextUtils.isEmpty(novel.backgroundUrl)) {
                // The background URL is loaded as is; the cover goes INVISIBLE, keeping its layout
                // space, and the overlay view is shown.
                Sketch.with(adapter.getContext()).display(novel.backgroundUrl, this.backgroundImageView).commit();
                this.backgroundImageViewCover.setVisibility(View.VISIBLE);
                this.coverImageView.setVisibility(View.INVISIBLE);
            } else {
                // no dedicated background: the processed cover image fills the background
                Sketch.with(adapter.getContext()).display(novel.coverUrl, this.backgroundImageView).processor(new GaussianBlurImageProcessor()).commit();
                this.backgroundImageViewCover.setVisibility(View.INVISIBLE);

                // Rounded cover with a 5 dp radius passed through dip2px; the same drawable
                // resource is given both before and after the radius.
                ImageLoader.loadRoundedImage(this.coverImageView, novel.coverUrl, R.drawable.common_image_not_loaded_90_120, DensityUtils.dip2px(adapter.getContext(), 5.0F), R.drawable.common_image_not_loaded_90_120, null);
                this.coverImageView.setVisibility(View.VISIBLE);
            }

            this.nameTextView.setText(novel.name);
            // Exactly 0 means unrated, and the placeholder text replaces the bar. INVISIBLE keeps
            // both views' space.
            if (novel.rating == 0.0F) {
                this.ratingBar.setVisibility(View.INVISIBLE);
                this.noRatingTextView.setVisibility(View.VISIBLE);
            } else {
                this.ratingBar.setVisibility(View.VISIBLE);
                this.ratingBar.setRating(novel.rating);
                this.noRatingTextView.setVisibility(View.INVISIBLE);
            }

            // Needs at least two elements, else the indexing throws; element 0 goes to the first
            // read-count view and element 1 to the second.
            String[] str = NovelTextUtils.formatReadCount(novel.readCount);
            this.readCountTextView.setText(str[0]);
            this.readCountTextView2.setText(str[1]);
            this.tagTextView.setText(novel.tag);
            // finishStatus must be non-null. "1" selects the first label; any other value selects the
            // second.
            if (novel.finishStatus.equals("1")) {
                this.statusTextView.setText("已完结");
            } else {
                this.statusTextView.setText("连载中");
            }
        }
    }

    /**
     * Moving time forward blocks clicks until 500 ms past the new value; setting it lower lets the
     * next click through.
     */
    public final void setTime(long time) {
        this.time = time;
    }

    public final long getTime() {
        return time;
    }

    @Override
    public void onClick(@NotNull View v) {
        long currentTime = System.currentTimeMillis();
        // ignore clicks within 500 ms of the previous one
        if (currentTime - time < 500) {
            return;
        }
        // Updated before the switch, so even an unmatched id or a click with no novel restarts the
        // window: clicks at 1000 ms and 1400 ms mean the second is dropped, while one at 1600 ms
        // passes.
        time = currentTime;
        switch (v.getId()) {
            case R.id.novel_detail_continue_reading_button:
            // Both ids take the same path: open novel.readUrl, then log the continue-reading
            // event.
            case R.id.novel_detail_cover_image_view:
                // Without the adapter and novel from setData, the click returns without routing or
                // logging.
                if (this.adapter != null && this.novel != null) {
                    PushRouter.openUrl(adapter.getContext(), novel.readUrl);
                    MobclickAgent.onEvent(adapter.getContext(), "NOVEL_DETAIL_PAGE_CONTINUE_READING");

                    break;
                }
                return;
        }

    }
}
