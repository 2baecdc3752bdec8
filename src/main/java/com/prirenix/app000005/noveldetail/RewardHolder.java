/*
 * Finds the reward section and its three slot views once in the constructor, then bindReward fills
 * them from the novel's reward ranking. A non-empty ranking shows the section and makes a tap open
 * the ranking URL, logging an analytics event tagged with the detail type when the context is the
 * novel detail activity. Each filled slot shows one user's avatar with a border, their nickname
 * and their reward amount.
 */
package com.prirenix.app000005.noveldetail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.model.Novel;
import com.prirenix.app000005.model.RewardRank.RewardUser;
import com.prirenix.app000005.common.OnNoRepeatClickListener;
import com.prirenix.app000005.common.push.PushRouter;
import com.prirenix.app000005.common.utils.DensityUtils;
import com.prirenix.app000005.common.utils.ImageLoader;
import com.prirenix.app000005.common.widget.roundedimageview.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

/**
 * Fills three fixed reward slots from the first three users of novel.rewardRank. Each ranked slot
 * gets its own avatar border color.
 */
class RewardHolder {

    /**
     * Whole reward section; bindReward makes it visible and clickable only when the ranking has
     * users.
     */
    ViewGroup rewardLayout;

    ViewGroup rewardItem1;
    CircleImageView avatar1;
    TextView name1;
    TextView money1;

    ViewGroup rewardItem2;
    CircleImageView avatar2;
    TextView name2;
    TextView money2;

    ViewGroup rewardItem3;
    CircleImageView avatar3;
    TextView name3;
    TextView money3;

    public RewardHolder(View rootView) {
        this.rewardLayout = (ViewGroup) rootView.findViewById(R.id.ll_reward);
        this.rewardItem1 = (ViewGroup) rootView.findViewById(R.id.rl_reward_item1);
        this.avatar1 = (CircleImageView) rootView.findViewById(R.id.reward_item_user_avatar_1);
        this.name1 = (TextView) rootView.findViewById(R.id.reward_item_user_name_1);
        this.money1 = (TextView) rootView.findViewById(R.id.reward_item_user_money_1);
        this.rewardItem2 = (ViewGroup) rootView.findViewById(R.id.rl_reward_item2);
        this.avatar2 = (CircleImageView) rootView.findViewById(R.id.reward_item_user_avatar_2);
        this.name2 = (TextView) rootView.findViewById(R.id.reward_item_user_name_2);
        this.money2 = (TextView) rootView.findViewById(R.id.reward_item_user_money_2);
        this.rewardItem3 = (ViewGroup) rootView.findViewById(R.id.rl_reward_item3);
        this.avatar3 = (CircleImageView) rootView.findViewById(R.id.reward_item_user_avatar_3);
        this.name3 = (TextView) rootView.findViewById(R.id.reward_item_user_name_3);
        this.money3 = (TextView) rootView.findViewById(R.id.reward_item_user_money_3);
    }

    /**
     * A null novel is ignored; otherwise rewardRank and its users must be non-null. Nothing is
     * hidden here, so slots past the list size keep their previous visibility, and so does the
     * layout when the list is empty.
     */
    public void bindReward(final Context context, final Novel novel) {
        if (null == novel) {
            return;
        }

        // Each size check guards its get, here size() > 0 before get(0) and below > 1 and > 2, so
        // no index runs past the list.
        if (novel.rewardRank.users.size() > 0) {
            rewardLayout.setVisibility(View.VISIBLE);
            // A fresh listener replaces any earlier one on each bind, capturing this bind's
            // context and novel.
            rewardLayout.setOnClickListener(new OnNoRepeatClickListener() {
                @Override
                public void onNoRepeatClick(View v) {
                    PushRouter.openUrl(context, novel.rewardRank.rankUrl);
                    // The URL is already opened before this block; any exception from the cast or
                    // analytics call is swallowed, so logging can never break the tap.
                    try {
                        // isInstance guards the cast, so other contexts open the URL without
                        // logging the event.
                        if (NovelDetailActivity.class.isInstance(context)) {
                            MobclickAgent.onEvent(context, "NOVEL_DETAIL_ENTER_REWARD_LIST", "" + ((NovelDetailActivity) context).detailType);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            rewardItem1.setVisibility(View.VISIBLE);
            // Slot n shows users.get(n - 1), so ranking order decides slot order; two users fill
            // slots 1 and 2 and leave slot 3 untouched.
            RewardUser reward = novel.rewardRank.users.get(0);
            ImageLoader.loadImage(avatar1, reward.avatarUrl, R.drawable.default_user_head_view);
            avatar1.setBorderColor(context.getResources().getColor(R.color.c_ffb726));
            // Every slot uses the same 2 dp border width through dip2px; only the border color
            // resource differs per slot.
            avatar1.setBorderWidth(DensityUtils.dip2px(context, 2.0F));
            name1.setText(reward.nickname);
            // Locale.CHINA fixes how the amount's digits are formatted, and %d requires amount to
            // be an integral type.
            money1.setText(String.format(Locale.CHINA, "打赏%d书豆", reward.amount));
        }

        if (novel.rewardRank.users.size() > 1) {
            rewardItem2.setVisibility(View.VISIBLE);
            RewardUser reward = novel.rewardRank.users.get(1);
            ImageLoader.loadImage(avatar2, reward.avatarUrl, R.drawable.default_user_head_view);
            avatar2.setBorderColor(context.getResources().getColor(R.color.c_c0c0c0));
            avatar2.setBorderWidth(DensityUtils.dip2px(context, 2.0F));
            name2.setText(reward.nickname);
            money2.setText(String.format(Locale.CHINA, "打赏%d书豆", reward.amount));
        }

        if (novel.rewardRank.users.size() > 2) {
            rewardItem3.setVisibility(View.VISIBLE);
            RewardUser reward = novel.rewardRank.users.get(2);
            ImageLoader.loadImage(avatar3, reward.avatarUrl, R.drawable.default_user_head_view);
            avatar3.setBorderColor(context.getResources().getColor(R.color.c_e6a240));
            avatar3.setBorderWidth(DensityUtils.dip2px(context, 2.0F));
            name3.setText(reward.nickname);
            money3.setText(String.format(Locale.CHINA, "打赏%d书豆", reward.amount));
        }
    }
}
