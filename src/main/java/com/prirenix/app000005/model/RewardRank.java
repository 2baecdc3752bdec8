/*
 * Holds a book's top rewarders and a link to the full ranking. users starts empty, so a reply
 * without users still yields a list to loop over.
 */
package com.prirenix.app000005.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * A book's top rewarders and the page with the full list.
 */
public class RewardRank {
    @JSONField(name = "users") public ArrayList<RewardUser> users = new ArrayList<>();
    @JSONField(name = "rank_url") public String rankUrl;

    /**
     * One rewarder and the beans given.
     */
    public static class RewardUser {
        @JSONField(name = "avatar_url") public String avatarUrl;
        @JSONField(name = "nickname") public String nickname;
        @JSONField(name = "amount") public int amount;
    }
}
