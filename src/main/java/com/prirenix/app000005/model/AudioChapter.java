/*
 * Holds one chapter as fastjson reads it from several replies. Each reply fills only the keys it
 * carries, and the rest keep Java defaults of 0, false or null. The need_* and price keys describe
 * what opening the chapter costs. banner, compelShare and freeVideo are nested offers. The two
 * lists excluded from JSON hold layout the app computes at run time.
 */
package com.prirenix.app000005.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.prirenix.app000005.audio.TextSpan;
import com.prirenix.app000005.bean.ShareInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A chapter: a text chapter with its pay state as the reader fetches and caches it, an audio book
 * chapter, or a row of a chapter list. A negative neighbour order means there is none.
 */
public class AudioChapter {

    @JSONField(name = "chapter_id") public int chapterId;
    /**
     * The chapter's own order; the catalog passes it as EXTRA_ORDER_NUM to open the reader at this
     * chapter.
     */
    @JSONField(name = "order") public int order;
    @JSONField(name = "prev_chapter_order") public int prevChapterOrder;
    @JSONField(name = "next_chapter_order") public int nextChapterOrder;
    @JSONField(name = "order_num") public int orderNum;
    @JSONField(name = "prev_order_num") public int prevOrderNum;
    @JSONField(name = "next_order_num") public int nextOrderNum;
    @JSONField(name = "title") public String title;
    @JSONField(name = "cover_url") public String coverUrl;
    /** Download or price state of a chapter row, HTML. */
    @JSONField(name = "status") public String status;
    /** 1 when the chapter has audio. */
    @JSONField(name = "audio_flag") public int audioFlag;
    @JSONField(name = "word_count") public int wordCount;
    @JSONField(name = "update_time") public long updateTime;

    /**
     * The chapter text, one string per paragraph.
     */
    @JSONField(name = "paragraphs") public ArrayList<String> paragraphs;
    /** 0 text, 1 front cover, 9 back cover; the reader also writes the type of the last page it built. */
    @JSONField(name = "page_type") public int pageType;
    @JSONField(name = "ad_id") public String adId;

    @JSONField(name = "need_pay") public int needPay;
    @JSONField(name = "need_confirm") public int needConfirm;
    @JSONField(name = "need_buy") public int needBuy;
    @JSONField(name = "need_recharge") public int needRecharge;
    @JSONField(name = "consumption_remind") public int consumptionRemind;
    @JSONField(name = "logged_in") public int loggedIn;
    @JSONField(name = "cacheable") public int cacheable;
    @JSONField(name = "auto_buy") public int autoBuy;
    @JSONField(name = "balance") public int balance;
    @JSONField(name = "coupons") public int coupons;
    @JSONField(name = "tip") public String tip;

    @JSONField(name = "price") public int price;
    @JSONField(name = "price_text") public String priceText;
    @JSONField(name = "publisher_note") public String publisherNote;
    @JSONField(name = "account_name") public String accountName;
    @JSONField(name = "vip_level") public int vipLevel;
    @JSONField(name = "discount_enabled") public int discountEnabled;
    @JSONField(name = "discount_price") public int discountPrice;
    /**
     * The only fractional key among the prices; price and discount_price are whole ints.
     */
    @JSONField(name = "discount_rate") public float discountRate;
    @JSONField(name = "free_today") public int freeToday;
    /**
     * A long count of seconds, unlike the int flags around it.
     */
    @JSONField(name = "free_remaining_seconds") public long freeRemainingSeconds;

    @JSONField(name = "banner") public Banner banner;
    @JSONField(name = "compel_share") public CompelShare compelShare;
    @JSONField(name = "free_video") public FreeVideo freeVideo;
    @JSONField(name = "share_callback_url") public String shareCallbackUrl;

    @JSONField(name = "audio_url") public String audioUrl;

    /** Start of each laid-out page; filled by the reader, not sent. */
    @JSONField(serialize = false, deserialize = false)
    public ArrayList<PagePosition> pagePositions;
    /** Sentences of each paragraph for read-aloud; filled at run time, not sent. */
    @JSONField(serialize = false, deserialize = false)
    public List<List<TextSpan>> sentenceSpans;

    /**
     * Banner on a charge page; showRecommend "1" asks for recommendations instead.
     */
    public static class Banner {
        @JSONField(name = "link") public String link;
        @JSONField(name = "image_url") public String imageUrl;
        /**
         * A String, so it is compared with "1" rather than with the number 1.
         */
        @JSONField(name = "show_recommend") public String showRecommend;
    }

    /**
     * A chapter that opens after sharing.
     */
    public static class CompelShare {
        @JSONField(name = "tip") public String tip;
        @JSONField(name = "description") public String description;
        @JSONField(name = "button_text") public String buttonText;
        @JSONField(name = "share_info") public ShareInfo shareInfo;
    }

    /**
     * A chapter that opens after watching a video.
     */
    public static class FreeVideo {
        /**
         * A real boolean, unlike the chapter's int flags.
         */
        @JSONField(name = "enabled") public boolean enabled;
        @JSONField(name = "link") public String link;
        @JSONField(name = "button_text") public String buttonText;
    }
}
