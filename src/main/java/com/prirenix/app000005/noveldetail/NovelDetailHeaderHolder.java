/*
 * Binds the header row of the novel detail list: cover, title, rating, counts, status, shelf and
 * reading buttons, honor, a collapsible introduction and a limited-time free or discount banner
 * with a live countdown. bind stores the host adapter and novel, which the click handler and the
 * countdown Runnable read later; the countdown reschedules itself on limitFreeLayout once a second
 * until the end time passes. One click listener serves the clickable views, debounced to one
 * accepted click per 500 ms, and routes reward and add-to-shelf taps to NovelDetailActivity when
 * that is the host's context.
 */
package com.prirenix.app000005.noveldetail;

import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.model.Novel;
import com.prirenix.app000005.common.push.PushRouter;
import com.prirenix.app000005.common.utils.BookCacheUtils;
import com.prirenix.app000005.common.utils.ImageLoader;
import com.prirenix.app000005.common.utils.NovelTextUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.GregorianCalendar;

class NovelDetailHeaderHolder implements View.OnClickListener {
    private INovelDetailListAdapter host;
    private Novel novel;
    /**
     * Kept on the holder across binds, so the introduction stays expanded or collapsed when the
     * header is rebound by a refresh.
     */
    private boolean introExpanded = false;

    ImageView coverImageView;
    TextView nameView;
    RatingBar ratingBar;
    View noRatingView;
    TextView readCountView;
    TextView tagView;
    TextView authorView;
    View audioSeparatorView;
    View audioImageView;
    TextView statusView;
    TextView wordsCountView;
    TextView priceView;
    Button addToShelfButton;
    Button audioButton;
    Button continueReadingButton;
    Button rewardButton;
    TextView honorView;
    TextView introView;

    //限免
    View limitFreeLayout;
    View limitPriceLayout;
    TextView limitFreeTextView;
    TextView limitPriceView;
    TextView limitOriginPriceView;
    TextView limitHourView;
    TextView limitMinuteView;
    TextView limitSecondView;
    ImageView limitArrowView;

    /**
     * Registers this holder as the single click listener; onClick tells the views apart by id.
     */
    public NovelDetailHeaderHolder(View view) {
        coverImageView = (ImageView) view.findViewById(R.id.novel_detail_cover_image_view);
        nameView = (TextView) view.findViewById(R.id.novel_detail_name_text_view);
        ratingBar = (RatingBar) view.findViewById(R.id.novel_detail_rating_bar);
        noRatingView = view.findViewById(R.id.novel_detail_no_rating_text_view);
        readCountView = (TextView) view.findViewById(R.id.novel_detail_read_count_text_view);
        tagView = (TextView) view.findViewById(R.id.novel_detail_tag_text_view);
        authorView = (TextView) view.findViewById(R.id.novel_detail_author_text_view);
        audioSeparatorView = view.findViewById(R.id.novel_detail_author_audio_separator);
        audioImageView = view.findViewById(R.id.novel_detail_audio_image_view);
        statusView = (TextView) view.findViewById(R.id.novel_detail_status_text_view);
        wordsCountView = (TextView) view.findViewById(R.id.novel_detail_words_count_text_view);
        priceView = (TextView) view.findViewById(R.id.novel_detail_price_text_view);
        addToShelfButton = (Button) view.findViewById(R.id.novel_detail_add_to_bookshelf_button);
        audioButton = (Button) view.findViewById(R.id.novel_detail_audio_button);
        continueReadingButton = (Button) view.findViewById(R.id.novel_detail_continue_reading_button);
        rewardButton = (Button) view.findViewById(R.id.novel_detail_reward_button);
        honorView = (TextView) view.findViewById(R.id.novel_detail_honor_text_view);
        introView = (TextView) view.findViewById(R.id.novel_detail_introduction_text_view);
        limitFreeLayout = view.findViewById(R.id.rl_limit_and_free);
        limitPriceLayout = view.findViewById(R.id.rl_limit_price_price);
        limitPriceView = (TextView) view.findViewById(R.id.tv_limit_price);
        limitOriginPriceView = (TextView) view.findViewById(R.id.tv_limit_origin_price);
        limitHourView = (TextView) view.findViewById(R.id.tv_limit_price_hour);
        limitMinuteView = (TextView) view.findViewById(R.id.tv_limit_price_minite);
        limitSecondView = (TextView) view.findViewById(R.id.tv_limit_price_second);
        limitFreeTextView = (TextView) view.findViewById(R.id.tv_limit_free_text);
        limitArrowView = (ImageView) view.findViewById(R.id.iv_limit_price_arrow);

        coverImageView.setOnClickListener(this);
        addToShelfButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        continueReadingButton.setOnClickListener(this);
        rewardButton.setOnClickListener(this);
        introView.setOnClickListener(this);

    }

    /**
     * host and novel are stored before anything else because onClick and countdownTask read them
     * later.
     */
    public void bind(INovelDetailListAdapter host, Novel novel) {
        this.host = host;
        this.novel = novel;

        if (novel != null) {
            ImageLoader.loadImage(coverImageView, novel.coverUrl, R.drawable.common_image_not_loaded_90_120);

            nameView.setText(novel.name);

            // A rating of 0 is treated as unrated: the bar is hidden with INVISIBLE so it keeps
            // its space and the no-rating label shows in its place.
            if (novel.rating == 0) {
                ratingBar.setVisibility(View.INVISIBLE);
                noRatingView.setVisibility(View.VISIBLE);
            } else {
                ratingBar.setVisibility(View.VISIBLE);
                ratingBar.setRating(novel.rating);
                noRatingView.setVisibility(View.INVISIBLE);
            }

            readCountView.setText(NovelTextUtils.formatCount(novel.readCount));
            tagView.setText(novel.tag);
            authorView.setText(novel.author);

            // The audio button is hidden in both cases; only the separator and audio icon follow
            // the audio flag.
            if (novel.audio == 1) {
                audioSeparatorView.setVisibility(View.VISIBLE);
                audioImageView.setVisibility(View.VISIBLE);
                audioButton.setVisibility(View.GONE);
            } else {
                audioSeparatorView.setVisibility(View.INVISIBLE);
                audioImageView.setVisibility(View.INVISIBLE);
                audioButton.setVisibility(View.GONE);
            }

            // Status "1" shows the finished label in grey; any other value shows the ongoing label
            // in red.
            if (novel.finishStatus.equals("1")) {
                statusView.setText("已完结");
                statusView
                        .setTextColor(host.getContext().getResources().getColor(R.color.c_999999));
            } else {
                statusView.setText("连载中");
                statusView
                        .setTextColor(host.getContext().getResources().getColor(R.color.c_ef3a3a));
            }

            wordsCountView.setText(NovelTextUtils.formatWordCount(novel.wordCount));
            priceView.setText(novel.price);

            // A book already on the shelf gets a grey, disabled button, so onClick is not reached
            // for it.
            if (novel.inBookshelf == 1) {
                addToShelfButton.setTextColor(host.getContext().getResources().getColor(R.color.c_cccccc));
                addToShelfButton.setText("已在书架");
                addToShelfButton.setEnabled(false);
            } else {
                addToShelfButton.setTextColor(host.getContext().getResources().getColor(R.color.c_ef3a3a));
                addToShelfButton.setText("加入书架");
                addToShelfButton.setEnabled(true);
            }

            // The continue label shows when the server reports a last read chapter (anything but
            // -1) or a local reading record exists for this novel id; otherwise the free-trial
            // label shows.
            if (novel.lastReadChapter != -1 || BookCacheUtils.getRecord(novel.novelId) != null) {
                continueReadingButton.setText("继续阅读");
            } else {
                continueReadingButton.setText("免费试读");
            }
            if (novel.honorFlag == 1) {
                honorView.setVisibility(View.VISIBLE);
                honorView.setText(novel.honor);
            } else {
                honorView.setVisibility(View.GONE);
            }

            introView.setText(novel.introduction);
            // Collapsed shows 3 lines; expanded lifts the limit.
            introView.setMaxLines(introExpanded ? Integer.MAX_VALUE : 3);

            //限时打折
            if (novel.limitType == 1 && novel.limitBought != 1) {
                //限时免费
                limitFreeTextView.setVisibility(View.VISIBLE);
                // Limit type 1 is free and type 2 is a discount; both banners are skipped once the
                // user has bought (limitBought 1). The free banner shows only its text, with no
                // price layout or arrow.
                limitPriceLayout.setVisibility(View.GONE);
                limitFreeLayout.setVisibility(View.VISIBLE);
                limitArrowView.setVisibility(View.GONE);
                // Starts the countdown after 100 ms; countdownTask then reposts itself every
                // second.
                limitFreeLayout.postDelayed(countdownTask, 100);
            } else if (novel.limitType == 2 && novel.limitBought != 1) {
                // 限时折扣
                limitFreeTextView.setVisibility(View.GONE);
                // The discount banner shows the limited price, the original price and an arrow,
                // and is tappable.
                limitPriceLayout.setVisibility(View.VISIBLE);
                limitFreeLayout.setVisibility(View.VISIBLE);
                limitArrowView.setVisibility(View.VISIBLE);
                limitPriceView.setText(novel.limitPrice);
                limitOriginPriceView.setText(novel.originPrice + "书豆");
                // Adds strike-through to the existing paint flags so the original price reads as
                // crossed out.
                limitOriginPriceView.getPaint().setFlags(limitOriginPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                limitFreeLayout.postDelayed(countdownTask, 100);
                limitFreeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PushRouter.openUrl(limitFreeLayout.getContext(), novel.limitPayLink);
                        // Sets the activity's static refresh flag after sending the user to the
                        // payment link.
                        NovelDetailActivity.needRefresh = true;
                        MobclickAgent.onEvent(host.getContext(), "DISCOUNT_BOOK_DETAIL_PAY");
                    }
                });
            } else {
                // Neither limit applies, so the whole banner is hidden.
                limitFreeLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Reads novel and the limit views from the holder, so it always counts down to the most
     * recently bound novel's end time.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();

            // limitEndTime is in seconds, so it is scaled to milliseconds before subtracting the
            // current time.
            long left = novel.limitEndTime * 1000L - now;

            // Once the end time has passed, the banner is hidden and the task stops rescheduling.
            if (left < 0) {
                limitFreeLayout.setVisibility(View.GONE);
                return;
            }

            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(new Date(left));

            // For example, left = 3,725,000 ms gives hours 1, minutes 2 and seconds 5, shown as
            // "01", "02", "05".
            long hours = left / (60 * 60 * 1000);
            long minutes = (left % (60 * 60 * 1000)) / (60 * 1000);
            long seconds = (left % (60 * 1000)) / 1000;

            // Hours are padded to two digits only below 10, so 125 hours shows "125".
            limitHourView.setText(String.format(hours < 10 ? "%02d" : "%d", hours));
            limitMinuteView.setText(String.format("%02d", minutes));
            limitSecondView.setText(String.format("%02d", seconds));
            limitFreeLayout.postDelayed(this, 1000);
        }
    };

    /**
     * Shared by all clickable views of the header, so a tap on any of them blocks taps on the
     * others for 500 ms.
     */
    long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long time = System.currentTimeMillis();
        // A click less than 500 ms after the last accepted one is dropped without updating
        // lastClickTime.
        if ((time - lastClickTime) < 500) {
            return;
        }
        lastClickTime = time;

        switch (v.getId()) {
            case R.id.novel_detail_reward_button:

                if (host != null && novel != null) {

                    if (NovelDetailActivity.class.isInstance(host.getContext())) {
                        MobclickAgent.onEvent(host.getContext(), "BOOK_DETAIL_REWARD_CLICK");
                        ((NovelDetailActivity) host.getContext()).onRewardClicked();
                    }
                }
                break;

            // The cover and the continue-reading button share one action: open the novel's link
            // and log the same event.
            case R.id.novel_detail_continue_reading_button:
            case R.id.novel_detail_cover_image_view:
                if (host != null && novel != null) {
                    PushRouter.openUrl(host.getContext(), novel.link);
                    MobclickAgent.onEvent(host.getContext(), "NOVEL_DETAIL_PAGE_CONTINUE_READING");
                }
                break;

            case R.id.novel_detail_introduction_text_view:
                // Flips the flag and asks the host to refresh, which rebinds this header and
                // applies the new max line count.
                introExpanded = !introExpanded;
                host.refresh();
                break;

            case R.id.novel_detail_add_to_bookshelf_button:
                if (host != null && novel != null) {
                    if (NovelDetailActivity.class.isInstance(host.getContext())) {
                        ((NovelDetailActivity) host.getContext()).onAddToShelfClicked();
                        MobclickAgent.onEvent(host.getContext(), "NOVEL_DETAIL_PAGE_ADD_TO_BOOKSHELF");
                    }
                }
                break;

        }
    }
}
