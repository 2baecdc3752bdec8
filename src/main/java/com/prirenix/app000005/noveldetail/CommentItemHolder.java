/*
 * Binds one row of the novel detail comment section and wires its taps. The adapter calls bind
 * with the novel and a row position. A non-negative position selects a comment from novel.comments
 * and fills the head, body and foot sections. A negative position renders an empty-state row with
 * only the head and foot. Taps on the body, like button and avatar act on the bound comment; the
 * foot opens the full comment list, and the write button passes through the community-norms gate
 * before opening the comment editor.
 */
package com.prirenix.app000005.noveldetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.model.ChapterGroup;
import com.prirenix.app000005.model.Novel;
import com.prirenix.app000005.common.OnNoRepeatClickListener;
import com.prirenix.app000005.common.push.PushRouter;
import com.prirenix.app000005.common.utils.ActivityNavigator;
import com.prirenix.app000005.common.utils.CommunityGate;
import com.prirenix.app000005.common.utils.CommunityNormDialog;
import com.prirenix.app000005.common.utils.ImageLoader;
import com.prirenix.app000005.common.utils.LikeCallback;
import com.prirenix.app000005.common.utils.LikeUtils;
import com.prirenix.app000005.common.widget.roundedimageview.CircleImageView;
import com.prirenix.app000005.novelcomments.NovelCommentsActivity;
import com.prirenix.app000005.novelcomments.WriteCommentActivity;
import com.prirenix.app000005.personalcenter.CommentDetailActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Views are looked up once in the constructor and kept while the list recycles the row, so bind
 * sets most views in both branches of each condition; otherwise a recycled row would keep the
 * previous comment's visibility, text or icon.
 */
class CommentItemHolder {
    TextView writeCommentButton;
    CircleImageView userAvatarView;
    TextView userNameView;
    RatingBar ratingBar;
    TextView commentContentView;
    TextView commentTimeView;
    TextView likeButton;
    View dividerView;
    TextView vipView;
    TextView rewardView;
    RelativeLayout userCommentLayout;
    LinearLayout authorCommentLayout;
    TextView authorCommentView;
    TextView authorCommentTimeView;
    View authorCommentDivider;
    TextView levelView;
    TextView commentNumView;
    LinearLayout commentHeadLayout;
    LinearLayout commentBodyLayout;
    LinearLayout commentFootLayout;
    ImageView essenceImageView;
    ImageView topImageView;

    /**
     * Expects the comments item layout; findViewById returns null for any id missing from the
     * inflated view, which would fail later when bind touches that field.
     */
    public CommentItemHolder(View view) {
        commentHeadLayout = (LinearLayout) view.findViewById(R.id.ll_novel_detail_comment_head);
        commentBodyLayout = (LinearLayout) view.findViewById(R.id.ll_novel_detail_comment_body);
        writeCommentButton = (TextView) view.findViewById(R.id.novel_detail_write_comments_button);
        userAvatarView = (CircleImageView) view.findViewById(R.id.comments_item_user_avatar_image_view);
        userNameView = (TextView) view.findViewById(R.id.comments_item_user_name_text_view);
        ratingBar = (RatingBar) view.findViewById(R.id.comments_item_rating_bar);
        commentContentView = (TextView) view.findViewById(R.id.comments_item_comments_text_view);
        commentTimeView = (TextView) view.findViewById(R.id.comments_item_time_text_view);
        likeButton = (TextView) view.findViewById(R.id.comments_item_like_button);
        dividerView = view.findViewById(R.id.comments_item_divider);
        vipView = (TextView) view.findViewById(R.id.iv_mine_vip);
        rewardView = (TextView) view.findViewById(R.id.tv_reward);
        userCommentLayout = (RelativeLayout) view.findViewById(R.id.rl_user_comment);
        authorCommentLayout = (LinearLayout) view.findViewById(R.id.ll_author_comment);
        authorCommentView = (TextView) view.findViewById(R.id.tv_author_comment);
        authorCommentTimeView = (TextView) view.findViewById(R.id.tv_author_comment_time);
        authorCommentDivider = view.findViewById(R.id.view_line_author_comment);
        levelView = (TextView) view.findViewById(R.id.tv_lv_level);
        commentNumView = (TextView) view.findViewById(R.id.tv_comment_num);
        commentFootLayout = (LinearLayout) view.findViewById(R.id.ll_novel_detail_comment_foot);
        essenceImageView = (ImageView) view.findViewById(R.id.iv_essence_comment);
        topImageView = (ImageView) view.findViewById(R.id.iv_top);
    }

    /**
     * Shared by the direct path and the post-agreement callback in the write-button listener, so
     * both open the editor with the same novel extras.
     */
    private void startWriteComment(Context context, Novel novel) {
        Intent intent = new Intent();
        intent.setClass(context, WriteCommentActivity.class);
        intent.putExtra("NOVEL_ID", novel.novelId);
        intent.putExtra("COVER_Url", novel.coverUrl);
        intent.putExtra("NOVEL_NAME", novel.name);
        intent.putExtra("AUTHOR", novel.author);
        intent.putExtra("NOVEL_RATING", novel.rating);
        context.startActivity(intent);
    }

    /**
     * position is the comment index within novel.comments, or -1 for the placeholder row the
     * adapter adds when the novel has no comments.
     */
    public void bind(final Context context, final Novel novel, final int position) {
        if (position >= 0) {
            // The head shows only above the first comment and the foot only below the last; with 3
            // comments, position 0 gets the head, position 2 the foot and position 1 neither.
            commentHeadLayout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            commentBodyLayout.setVisibility(View.VISIBLE);
            commentFootLayout.setVisibility(position == novel.comments.size() - 1 ? View.VISIBLE : View.GONE);

            // Captured as final so the listeners created below act on the comment bound now, not
            // on whatever the row shows after recycling.
            final ChapterGroup chapterGroup = novel.comments.get(position);
            userNameView.getPaint().setFakeBoldText(true);

            commentBodyLayout.setOnClickListener(new OnNoRepeatClickListener() {
                @Override
                public void onNoRepeatClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("commentId", chapterGroup.commentId);
                    intent.setClass(context, CommentDetailActivity.class);
                    // The cast requires the context to be an Activity; 9999 is the request code
                    // the result comes back under.
                    ActivityNavigator.startActivityForResult((Activity) context, intent, 9999);
                }
            });

            likeButton.setOnClickListener(new OnNoRepeatClickListener() {
                @Override
                public void onNoRepeatClick(View v) {
                    // The tapped TextView is handed to LikeUtils together with the comment id; the
                    // callback only runs once the like succeeds.
                    LikeUtils.like(chapterGroup.commentId, (TextView) v, "1", new LikeCallback() {
                        @Override
                        public void onLiked() {
                            // Updating the model keeps the liked icon and count correct when this
                            // row is rebound later, since bind reads them from chapterGroup.
                            chapterGroup.liked = 1;
                            chapterGroup.likeCount++;
                        }
                    });
                }
            });

            ImageLoader.loadImage(userAvatarView, chapterGroup.avatarUrl, R.drawable.default_user_head_view);
            userAvatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PushRouter.openUrl(context, chapterGroup.userLink);
                }
            });
            userNameView.setText(chapterGroup.userName);
            ratingBar.setRating(chapterGroup.rating);
            commentContentView.setText(chapterGroup.content);
            commentTimeView.setText(chapterGroup.time);
            likeButton.setText(Integer.toString(chapterGroup.likeCount));

            // A level of 3 shows "Lv.3"; zero or negative clears the text so a recycled row does
            // not show an old level.
            if (chapterGroup.level > 0) {
                levelView.setText(String.format("Lv.%d", chapterGroup.level));
            } else {
                levelView.setText("");
            }

            if (chapterGroup.liked == 1) {
                likeButton.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.common_like_button_checked, 0, 0, 0);
            } else {
                likeButton.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.common_like_button_not_checked, 0, 0, 0);
            }

            // VIP users get a "VIP<n>" badge, e.g. vipLevel 2 shows "VIP2".
            if (chapterGroup.vipLevel > 0) {
                vipView.setVisibility(View.VISIBLE);
                vipView.setText("VIP" + chapterGroup.vipLevel);
                userAvatarView.setBorderColor(context.getResources().getColor(R.color.t_00000000));
                userAvatarView.setBorderWidth(0);
            } else {
                vipView.setVisibility(View.GONE);
                userAvatarView.setBorderWidth(0);
            }
            // A reward replaces the rating bar with the reward text; INVISIBLE rather than GONE
            // keeps the row's layout space unchanged either way.
            if (chapterGroup.reward > 0) {
                ratingBar.setVisibility(View.INVISIBLE);
                rewardView.setVisibility(View.VISIBLE);
                rewardView.setText("打赏" + chapterGroup.reward + "书豆");
            } else {
                ratingBar.setVisibility(View.VISIBLE);
                rewardView.setVisibility(View.INVISIBLE);
            }

            // Only the first reply is shown; with a reply present the comment body is cut to 2
            // lines instead of 5 to leave room for it.
            if (chapterGroup.replies != null && chapterGroup.replies.size() != 0) {
                ChapterGroup firstReply = chapterGroup.replies.get(0);
                authorCommentLayout.setVisibility(View.VISIBLE);
                authorCommentView.setText(firstReply.content);
                authorCommentTimeView.setText(firstReply.time);
                commentContentView.setMaxLines(2);
            } else {
                authorCommentLayout.setVisibility(View.GONE);
                commentContentView.setMaxLines(5);
            }

            // A count of 0 shows an empty label instead of "0".
            if (chapterGroup.replyCount > 0) {
                commentNumView.setText(chapterGroup.replyCount + "");
            } else {
                commentNumView.setText("");
            }

            // Pinned takes precedence: a comment with both top and essence set to 1 shows only the
            // pinned icon.
            if (chapterGroup.top == 1) {
                topImageView.setVisibility(View.VISIBLE);
                essenceImageView.setVisibility(View.GONE);
            } else {
                topImageView.setVisibility(View.GONE);
                if (chapterGroup.essence == 1) {
                    essenceImageView.setVisibility(View.VISIBLE);
                } else {
                    essenceImageView.setVisibility(View.GONE);
                }
            }
        } else {
            // Empty-state row: hides the body but keeps the head, with its write button, and the
            // foot.
            commentHeadLayout.setVisibility(View.VISIBLE);
            commentBodyLayout.setVisibility(View.GONE);
            commentFootLayout.setVisibility(View.VISIBLE);
        }

        // Registered for both real and placeholder rows; the null check guards the intent while
        // the analytics call below still runs.
        commentFootLayout.setOnClickListener(new OnNoRepeatClickListener() {
            @Override
            public void onNoRepeatClick(View v) {
                if (novel != null) {
                    Intent intent = new Intent();
                    intent.setClass(context, NovelCommentsActivity.class);
                    intent.putExtra("NOVEL_ID", novel.novelId);
                    intent.putExtra("COVER_Url", novel.coverUrl);
                    intent.putExtra("NOVEL_NAME", novel.name);
                    intent.putExtra("AUTHOR", novel.author);
                    intent.putExtra("NOVEL_RATING", novel.rating);
                    intent.putExtra("COMMENT_TYPE", 1);
                    intent.putExtra("LINK", novel.link);
                    context.startActivity(intent);
                }
                // The event label is the host activity's detailType; any exception from the cast
                // or the event call is swallowed so the tap itself is unaffected.
                try {
                    if (NovelDetailActivity.class.isInstance(context)) {
                        MobclickAgent.onEvent(context, "NOVEL_DETAIL_ALL_COMMIT", "" + ((NovelDetailActivity) context).detailType);
                    }
                } catch (Exception e) {
                }
            }
        });

        writeCommentButton.setOnClickListener(new OnNoRepeatClickListener() {
            @Override
            public void onNoRepeatClick(View v) {
                if (novel != null) {
                    // If the user has already agreed, the editor opens at once; otherwise the
                    // norms dialog is shown and the editor opens only from its success callback.
                    if (CommunityGate.hasAgreed()) {
                        startWriteComment(context, novel);
                    } else {
                        CommunityGate.showNormDialog(context, null,
                                new CommunityNormDialog.LoginSuccessCallback() {
                                    @Override
                                    public void onLoginSuccess() {
                                        startWriteComment(context, novel);
                                    }
                                });
                    }
                }
                try {
                    if (NovelDetailActivity.class.isInstance(context)) {
                        MobclickAgent.onEvent(context, "NOVEL_DETAIL_WRITE_COMMIT", "" + ((NovelDetailActivity) context).detailType);
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
