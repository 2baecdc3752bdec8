/*
 * The constructor looks up every view of the reward header once. bind then fills them from
 * novel.rewardRank.users. Slot n is filled only when the list holds at least n users. One click
 * listener on the items area opens rewardRank.rankUrl through PushRouter and logs an analytics
 * event. The Context given to bind supplies the colors, the router and the analytics call.
 */
package com.prirenix.app000005.noveldetail;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.common.OnNoRepeatClickListener;
import com.prirenix.app000005.common.push.PushRouter;
import com.prirenix.app000005.common.utils.ImageLoader;
import com.prirenix.app000005.common.widget.roundedimageview.CircleImageView;
import com.prirenix.app000005.model.Novel;
import com.prirenix.app000005.model.RewardRank.RewardUser;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

/**
 * Shows up to three top reward users from novel.rewardRank.
 */
class NovelRewardHolder {
    /**
     * The whole reward block. bind sets it VISIBLE when the list has at least one user.
     */
    LinearLayout rewardLayout;
    /**
     * Takes the single click that opens the rank page for all three slots.
     */
    LinearLayout rewardItemsLayout;

    /**
     * Slot 1 views: container, avatar, nickname and amount. Slots 2 and 3 repeat this set with
     * their own ids.
     */
    RelativeLayout rewardItem1Layout;
    CircleImageView avatar1;
    TextView name1;
    TextView money1;

    RelativeLayout rewardItem2Layout;
    CircleImageView avatar2;
    TextView name2;
    TextView money2;

    RelativeLayout rewardItem3Layout;
    CircleImageView avatar3;
    TextView name3;
    TextView money3;

    /**
     * Every id must exist under the given view. findViewById returns null for a missing id, and
     * bind would then throw on its first call to that view.
     */
    public NovelRewardHolder(View view) {
        rewardLayout = (LinearLayout) view.findViewById(R.id.ll_reward);
        rewardItemsLayout = (LinearLayout) view.findViewById(R.id.ll_reward_item);
        rewardItem1Layout = (RelativeLayout) view.findViewById(R.id.rl_reward_item1);
        avatar1 = (CircleImageView) view.findViewById(R.id.reward_item_user_avatar_1);
        name1 = (TextView) view.findViewById(R.id.reward_item_user_name_1);
        money1 = (TextView) view.findViewById(R.id.reward_item_user_money_1);

        rewardItem2Layout = (RelativeLayout) view.findViewById(R.id.rl_reward_item2);
        avatar2 = (CircleImageView) view.findViewById(R.id.reward_item_user_avatar_2);
        name2 = (TextView) view.findViewById(R.id.reward_item_user_name_2);
        money2 = (TextView) view.findViewById(R.id.reward_item_user_money_2);

        rewardItem3Layout = (RelativeLayout) view.findViewById(R.id.rl_reward_item3);
        avatar3 = (CircleImageView) view.findViewById(R.id.reward_item_user_avatar_3);
        name3 = (TextView) view.findViewById(R.id.reward_item_user_name_3);
        money3 = (TextView) view.findViewById(R.id.reward_item_user_money_3);
    }

    public void bind(final Context context, final Novel novel) {
        // A null novel is skipped, but rewardRank and its users list must be non-null.
        if (novel != null) {
            // The click on the whole list and the first slot are set up only when there is at
            // least one user.
            if (novel.rewardRank.users.size() > 0) {
                //有排名，就显示
                rewardLayout.setVisibility(View.VISIBLE);
                // The listener captures the final novel and reads rankUrl when the click happens,
                // not when bind runs.
                rewardItemsLayout.setOnClickListener(new OnNoRepeatClickListener() {
                    @Override
                    public void onNoRepeatClick(View v) {
                        // The rank page is opened first, so the analytics call below runs only
                        // after it.
                        PushRouter.openUrl(context, novel.rewardRank.rankUrl);

                        // Any exception from the analytics call is swallowed so that it cannot
                        // break the click after the rank page has opened.
                        try {
                            // The event is sent only from NovelDetailActivity, with its detailType
                            // passed as a string label.
                            if (NovelDetailActivity.class.isInstance(context)) {
                                MobclickAgent.onEvent(context, "NOVEL_DETAIL_ENTER_REWARD_LIST", ((NovelDetailActivity) context).detailType + "");
                            }
                        } catch (Exception e) {
                        }
                    }
                });

                // Each slot's visibility is set only inside its own size check. Slots past the
                // list size keep the visibility they already had.
                rewardItem1Layout.setVisibility(View.VISIBLE);
                // Index 0 exists because the enclosing check requires size > 0.
                final RewardUser rewardUser1 = novel.rewardRank.users.get(0);
                ImageLoader.loadImage(avatar1, rewardUser1.avatarUrl, R.drawable.default_user_head_view);
                // Each of the three slots gets its own border color to mark ranks 1, 2 and 3.
                avatar1.setBorderColor(context.getResources().getColor(R.color.c_f16c15));
                // All three slots use the same raw border width of 3.
                avatar1.setBorderWidth(3);
                name1.setText(rewardUser1.nickname);
                // %d needs an integral amount, or String.format throws. An amount of 120 gives
                // "120书豆".
                money1.setText(String.format(Locale.CHINA, "%d书豆", rewardUser1.amount));
            }
            // Slots fill in order. With 2 users, only slots 1 and 2 are made visible.
            if (novel.rewardRank.users.size() > 1) {
                rewardItem2Layout.setVisibility(View.VISIBLE);
                // Index 1 exists because of the size > 1 check above.
                final RewardUser rewardUser2 = novel.rewardRank.users.get(1);
                ImageLoader.loadImage(avatar2, rewardUser2.avatarUrl, R.drawable.default_user_head_view);
                avatar2.setBorderColor(context.getResources().getColor(R.color.c_f89303));
                avatar2.setBorderWidth(3);
                name2.setText(rewardUser2.nickname);
                money2.setText(String.format(Locale.CHINA, "%d书豆", rewardUser2.amount));
            }
            // A list longer than three still fills only these three slots; later users are not
            // shown.
            if (novel.rewardRank.users.size() > 2) {
                rewardItem3Layout.setVisibility(View.VISIBLE);
                final RewardUser rewardUser3 = novel.rewardRank.users.get(2);
                ImageLoader.loadImage(avatar3, rewardUser3.avatarUrl, R.drawable.default_user_head_view);
                avatar3.setBorderColor(context.getResources().getColor(R.color.c_ffc821));
                avatar3.setBorderWidth(3);
                name3.setText(rewardUser3.nickname);
                // An amount of 5 gives "5书豆", the same format as the other slots.
                money3.setText(String.format(Locale.CHINA, "%d书豆", rewardUser3.amount));
            }
        }
    }
}
