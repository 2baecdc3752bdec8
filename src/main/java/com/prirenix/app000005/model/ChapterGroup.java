/*
 * Models one book comment parsed by fastjson. Replies are nested as the same type, so a comment
 * and its replies share one shape. The flag keys are 0/1 ints, and rating is a float score.
 */
package com.prirenix.app000005.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * A book comment with its replies; the first reply is the author's.
 */
public class ChapterGroup {
    @JSONField(name = "comment_id") public String commentId;
    @JSONField(name = "avatar_url") public String avatarUrl;
    @JSONField(name = "user_link") public String userLink;
    @JSONField(name = "user_name") public String userName;
    @JSONField(name = "rating") public float rating;
    @JSONField(name = "content") public String content;
    @JSONField(name = "time") public String time;
    @JSONField(name = "level") public int level;
    @JSONField(name = "vip_level") public int vipLevel;
    /** Beans the commenter rewarded. */
    @JSONField(name = "reward") public int reward;
    /** 1 when the user liked it. */
    @JSONField(name = "liked") public int liked;
    @JSONField(name = "like_count") public int likeCount;
    /**
     * Each reply is a ChapterGroup too; reply_count is its own key, read as is rather than counted
     * from this list.
     */
    @JSONField(name = "replies") public ArrayList<ChapterGroup> replies;
    @JSONField(name = "reply_count") public int replyCount;
    /** 1 pinned. */
    @JSONField(name = "top") public int top;
    /** 1 featured. */
    @JSONField(name = "essence") public int essence;
}
