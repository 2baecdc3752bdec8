/*
 * Reply of /comic/read, mapped from snake_case JSON keys by the field annotations.
 * ComicReaderActivity reads chapterName and needBuy first. It shows the pages when needBuy is not
 * 1, and otherwise hands the whole object to the not-enough-money view holder.
 */
package com.prirenix.app000005.comic;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * A comic chapter: its page images, or while it must be bought (needBuy 1) the data of the
 * not-enough-money page: account, VIP level, balance, prices, publisher and banner. discountState
 * 0 means no discount for the VIP level.
 */
public class ComicChapter {
    @JSONField(name = "chapter_id") public int chapterId;
    @JSONField(name = "chapter_name") public String chapterName;
    /**
     * Starts as an empty list rather than null, so a reply without a pages key still gives a
     * chapter that the reader's adapter can count.
     */
    @JSONField(name = "pages") public ArrayList<String> pages = new ArrayList<>();
    /**
     * ComicReaderActivity tests only for 1; any other value, 0 included, shows the page list.
     */
    @JSONField(name = "need_buy") public int needBuy;
    @JSONField(name = "account_name") public String accountName;
    @JSONField(name = "vip_level") public int vipLevel;
    @JSONField(name = "bean_balance") public int beanBalance;
    @JSONField(name = "coupon_balance") public int couponBalance;
    @JSONField(name = "original_price") public int originalPrice;
    @JSONField(name = "discount_state") public int discountState;
    @JSONField(name = "discount_price") public int discountPrice;
    @JSONField(name = "discount_rate") public float discountRate;
    @JSONField(name = "publisher") public String publisher;
    @JSONField(name = "banner") public BannerInfo banner;

    /**
     * The banner of the not-enough-money page and the link it opens.
     */
    public static class BannerInfo {
        @JSONField(name = "image_url") public String imageUrl;
        @JSONField(name = "link") public String link;
    }
}
