/*
 * Parses the answer to a read report with fastjson. Every key is optional: missing numbers read 0
 * and missing objects null, so a null pop or packet means there is nothing to show. The neighbour
 * orders and update times mirror the keys AudioChapter carries for a chapter.
 */
package com.prirenix.app000005.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Reply to a chapter read report: rewards, pop-ups, the server time in ms and the chapter's and
 * its neighbours' orders and update times.
 */
public class ReadResult {
    @JSONField(name = "read_reward") public int readReward;
    @JSONField(name = "red_packet") public RedPacket redPacket;
    @JSONField(name = "daily_pop") public Pop dailyPop;
    @JSONField(name = "free_pop") public Pop freePop;
    @JSONField(name = "book_buy_pop") public Pop bookBuyPop;
    @JSONField(name = "toast") public String toast;
    @JSONField(name = "task") public String task;
    @JSONField(name = "tip") public String tip;
    @JSONField(name = "auto_buy") public int autoBuy;
    /** 1 when the chapter is free, so no cached copy is kept. */
    @JSONField(name = "free_chapter") public int freeChapter;
    /**
     * Milliseconds, while Novel.lastChapter's update_time is in seconds, so comparing the two
     * needs a factor of 1000.
     */
    @JSONField(name = "server_time") public long serverTime;
    @JSONField(name = "prev_chapter_order") public int prevChapterOrder;
    @JSONField(name = "next_chapter_order") public int nextChapterOrder;
    @JSONField(name = "update_time") public long updateTime;
    @JSONField(name = "next_update_time") public long nextUpdateTime;
    @JSONField(name = "prev_update_time") public long prevUpdateTime;

    /**
     * A red packet; status 1 shows it.
     */
    public static class RedPacket {
        @JSONField(name = "status") public int status;
    }

    /**
     * Text of a pop-up page, handed to it in a Bundle.
     */
    public static class Pop implements Serializable {
        @JSONField(name = "content") public String content;
    }

    /**
     * What the end of the book does: action "1" or "2" opens the recommendations, "3" opens url.
     */
    public static class ReadBannerAction {
        /**
         * A String, so it is compared with "1", "2" and "3" as text.
         */
        @JSONField(name = "action") public String action;
        @JSONField(name = "url") public String url;
    }
}
