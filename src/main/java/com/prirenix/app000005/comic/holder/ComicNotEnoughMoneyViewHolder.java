package com.prirenix.app000005.comic.holder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirenix.app000005.Application;
import com.prirenix.app000005.R;
import com.prirenix.app000005.WebshellActivity;
import com.prirenix.app000005.account.AccountManager;
import com.prirenix.app000005.comic.ComicChapter;
import com.prirenix.app000005.common.Constants;
import com.prirenix.app000005.common.OnNoRepeatClickListener;
import com.prirenix.app000005.common.push.PushRouter;
import com.prirenix.app000005.common.utils.ChineseConverter;
import com.prirenix.app000005.common.utils.ImageLoader;
import com.prirenix.app000005.reader.ColorSetting;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ComicNotEnoughMoneyViewHolder {
    @Nullable
    private ComicChapter chapter;
    @NotNull
    private View viewGroup;
    @NotNull
    private View separator1View;
    @NotNull
    private TextView separatorTextView;
    @NotNull
    private View separator2View;
    @NotNull
    private TextView accountTextView;
    @NotNull
    private TextView vipTextView;
    @NotNull
    private TextView balanceTextView;
    @NotNull
    private TextView originalPriceTextView;
    @NotNull
    private TextView actualPriceTextView;
    @NotNull
    private TextView offerDiscountTextView;
    @NotNull
    private TextView publisherTextView;
    @NotNull
    private TextView actualLabelTextView;
    @NotNull
    private TextView chapterNameTextView;
    @NotNull
    private ImageView bannerImageView;

    @NotNull
    public final View getViewGroup() {
        return this.viewGroup;
    }

    public final void setViewGroup(@NotNull View value) {
        this.viewGroup = value;
    }

    @NotNull
    public final View getSeparator1View() {
        return this.separator1View;
    }

    public final void setSeparator1View(@NotNull View value) {
        this.separator1View = value;
    }

    public final void setSeparatorTextView(@NotNull TextView value) {
        this.separatorTextView = value;
    }

    @NotNull
    public final TextView getSeparatorTextView() {
        return this.separatorTextView;
    }

    public final void setSeparator2View(@NotNull View value) {
        this.separator2View = value;
    }

    @NotNull
    public final View getSeparator2View() {
        return this.separator2View;
    }

    public final void setAccountTextView(@NotNull TextView value) {
        this.accountTextView = value;
    }

    @NotNull
    public final TextView getAccountTextView() {
        return this.accountTextView;
    }

    public final void setVipTextView(@NotNull TextView value) {
        this.vipTextView = value;
    }

    @NotNull
    public final TextView getVipTextView() {
        return this.vipTextView;
    }

    public final void setBalanceTextView(@NotNull TextView value) {
        this.balanceTextView = value;
    }

    @NotNull
    public final TextView getBalanceTextView() {
        return this.balanceTextView;
    }

    public final void setOriginalPriceTextView(@NotNull TextView value) {
        this.originalPriceTextView = value;
    }

    @NotNull
    public final TextView getOriginalPriceTextView() {
        return this.originalPriceTextView;
    }

    public final void setActualPriceTextView(@NotNull TextView value) {
        this.actualPriceTextView = value;
    }

    @NotNull
    public final TextView getActualPriceTextView() {
        return this.actualPriceTextView;
    }

    public final void setOfferDiscountTextView(@NotNull TextView value) {
        this.offerDiscountTextView = value;
    }

    @NotNull
    public final TextView getOfferDiscountTextView() {
        return this.offerDiscountTextView;
    }

    public final void setPublisherTextView(@NotNull TextView value) {
        this.publisherTextView = value;
    }

    @NotNull
    public final TextView getPublisherTextView() {
        return this.publisherTextView;
    }

    public final void setActualLabelTextView(@NotNull TextView value) {
        this.actualLabelTextView = value;
    }

    @NotNull
    public final TextView getActualLabelTextView() {
        return this.actualLabelTextView;
    }

    public final void setChapterNameTextView(@NotNull TextView value) {
        this.chapterNameTextView = value;
    }

    @NotNull
    public final TextView getChapterNameTextView() {
        return this.chapterNameTextView;
    }

    public final void setBannerImageView(@NotNull ImageView value) {
        this.bannerImageView = value;
    }

    @NotNull
    public final ImageView getBannerImageView() {
        return this.bannerImageView;
    }

    public final void setChapter(@Nullable ComicChapter value) {
        this.chapter = value;
    }

    @Nullable
    public final ComicChapter getChapter() {
        return this.chapter;
    }

    public final void setData(@Nullable ComicChapter chapter) {
        this.chapter = chapter;
        if (chapter != null) {
            chapterNameTextView.setText(chapter.chapterName);
            accountTextView.setText(String.format("%s：%s", ChineseConverter.getInstance().convert("我的账号"),
                    chapter.accountName == null ? "" : chapter.accountName));
            if (chapter.vipLevel == 0) {
                vipTextView.setVisibility(View.GONE);
            } else {
                vipTextView.setText(ChineseConverter.getInstance().convert(
                        String.format(Locale.getDefault(), "VIP%d", chapter.vipLevel)));
                vipTextView.setVisibility(View.VISIBLE);
            }

            balanceTextView.setText(ChineseConverter.getInstance().convert(
                    String.format(Locale.getDefault(), "账户余额：%d书豆 %d书券", chapter.beanBalance, chapter.couponBalance)));
            originalPriceTextView.setText(ChineseConverter.getInstance().convert(
                    String.format(Locale.getDefault(), "本章原价：%d书豆", chapter.originalPrice)));
            // without a discount, explain why the VIP level gets none
            if (chapter.discountState == 0) {
                actualPriceTextView.setText(ChineseConverter.getInstance().convert(
                        String.format(Locale.getDefault(), "折扣价格：%d书豆", chapter.discountPrice)));
                actualLabelTextView.setText(ChineseConverter.getInstance().convert(
                        String.format(Locale.getDefault(), "VIP%d不能享受订阅折扣", chapter.vipLevel)));
                actualLabelTextView.setVisibility(View.VISIBLE);
                offerDiscountTextView.setVisibility(View.GONE);
            } else {
                actualPriceTextView.setText(ChineseConverter.getInstance().convert(
                        String.format(Locale.getDefault(), "折扣价格：%d书豆", chapter.discountPrice)));
                offerDiscountTextView.setText(ChineseConverter.getInstance().convert(
                        String.format(Locale.getDefault(), "%.1f折", chapter.discountRate)));
                offerDiscountTextView.setVisibility(View.VISIBLE);
                actualLabelTextView.setVisibility(View.GONE);
            }

            publisherTextView.setText(TextUtils.isEmpty(chapter.publisher) ? "" : chapter.publisher);
            if (chapter.banner == null || TextUtils.isEmpty(chapter.banner.imageUrl)) {
                bannerImageView.setVisibility(View.GONE);
            } else {
                bannerImageView.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(bannerImageView, chapter.banner.imageUrl);
                Map<String, String> params = new HashMap<>();
                params.put("type", "comic_reader_view_show");
                MobclickAgent.onEvent(Application.getInstance(), "FIRST_PAY", params);
            }

        }

    }

    public ComicNotEnoughMoneyViewHolder(@NotNull final Context context, @NotNull ViewGroup root, @NotNull ColorSetting colorSetting) {
        this.viewGroup = LayoutInflater.from(context).inflate(R.layout.comic_reader_view_need_charge_logged_in, root, false);
        this.separator1View = this.viewGroup.findViewById(R.id.need_charge_logged_in_separator1_view);
        this.separatorTextView = this.viewGroup.findViewById(R.id.need_charge_logged_in_separator_text_view);
        this.separator2View = this.viewGroup.findViewById(R.id.need_charge_logged_in_separator2_view);
        this.accountTextView = this.viewGroup.findViewById(R.id.need_charge_account_text_view);
        this.vipTextView = this.viewGroup.findViewById(R.id.need_charge_vip_text_view);
        this.balanceTextView = this.viewGroup.findViewById(R.id.need_charge_balance_text_view);
        this.originalPriceTextView = this.viewGroup.findViewById(R.id.need_charge_original_price_text_view);
        this.actualPriceTextView = this.viewGroup.findViewById(R.id.need_charge_actual_price_text_view);
        this.offerDiscountTextView = this.viewGroup.findViewById(R.id.need_charge_offer_discount_text_view);
        this.publisherTextView = this.viewGroup.findViewById(R.id.need_charge_logged_in_publisher_text_view);
        this.actualLabelTextView = this.viewGroup.findViewById(R.id.need_charge_offer_discount_label_text_view);
        this.chapterNameTextView = this.viewGroup.findViewById(R.id.tv_chapter_name);
        this.bannerImageView = this.viewGroup.findViewById(R.id.need_charge_logged_in_banner_image_view);
        this.viewGroup.findViewById(R.id.need_charge_privileges_button).setOnClickListener(new OnNoRepeatClickListener() {
            @Override
            public void onNoRepeatClick(@Nullable View v) {
                if (AccountManager.getInstance().isLoggedIn()) {
                    Intent intent = new Intent();
                    intent.setClass(context, WebshellActivity.class);
                    intent.putExtra("url", String.format("%s?uid=%s&token=%s", Constants.userVipUrl,
                            AccountManager.getInstance().getUid(), AccountManager.getInstance().getToken()));
                    context.startActivity(intent);
                }

            }
        });
        this.viewGroup.findViewById(R.id.need_charge_charge_button).setOnClickListener(new OnNoRepeatClickListener() {
            @Override
            public void onNoRepeatClick(@Nullable View v) {
                AccountManager.getInstance().openChargePage(context);
            }
        });
        this.bannerImageView.setOnClickListener(new OnNoRepeatClickListener() {
            @Override
            public void onNoRepeatClick(@Nullable View v) {
                ComicChapter current = ComicNotEnoughMoneyViewHolder.this.getChapter();
                ComicChapter.BannerInfo banner = current != null ? current.banner : null;
                PushRouter.openUrl(context, banner != null ? banner.link : null);
                Map<String, String> params = new HashMap<>();
                params.put("type", "comic_reader_view_click");
                MobclickAgent.onEvent(Application.getInstance(), "FIRST_PAY", params);
            }
        });
        this.separator1View.setBackgroundColor(colorSetting.buttonColor);
        this.separatorTextView.setTextColor(colorSetting.titleColor);
        this.separator2View.setBackgroundColor(colorSetting.buttonColor);
        this.accountTextView.setTextColor(colorSetting.chapterColor);
        this.balanceTextView.setTextColor(colorSetting.chapterColor);
        this.originalPriceTextView.setTextColor(colorSetting.chapterColor);
        this.actualPriceTextView.setTextColor(colorSetting.chapterColor);
        this.actualLabelTextView.setTextColor(colorSetting.noteColor);
        this.publisherTextView.setTextColor(colorSetting.subTextColor);
    }
}
