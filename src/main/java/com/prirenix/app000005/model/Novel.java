/*
 * Carries a book across every screen as one fastjson model, so most keys are optional. Several
 * keys come in pairs that name the same thing in different replies: id and novel_id, name and
 * novel_name, author and author_name, cover_url and cover. Nested lists and objects start
 * non-null, so code can loop over them before or without a reply. Reading progress is kept two
 * ways: text by chapter order and page index, audio by chapter number and milliseconds.
 */
package com.prirenix.app000005.model;

import android.util.SparseArray;

import com.alibaba.fastjson.annotation.JSONField;
import com.prirenix.app000005.bean.ShareInfo;

import java.util.ArrayList;

/**
 * A book: the book detail, the reader's book, the audio book, a channel or ranking row and a
 * recommended book. Each screen reads the keys its own reply carries; collections start empty.
 */
public class Novel {

    /**
     * The kind of a detail page; value tells the adapter which page hosts it.
     */
    public enum BookType {
        /**
         * Novel is 1 and Comic is 2; code reads value, not the ordinal, which starts at 0.
         */
        Novel(1), Comic(2);

        public final int value;

        BookType(int value) {
            this.value = value;
        }
    }

    @JSONField(name = "id") public String id;
    @JSONField(name = "novel_id") public String novelId;
    @JSONField(name = "name") public String name;
    @JSONField(name = "novel_name") public String novelName;
    @JSONField(name = "author") public String author;
    @JSONField(name = "author_name") public String authorName;
    @JSONField(name = "anchor") public String anchor;
    @JSONField(name = "cover_url") public String coverUrl;
    @JSONField(name = "cover") public String cover;
    @JSONField(name = "background_url") public String backgroundUrl;
    @JSONField(name = "tag") public String tag;
    @JSONField(name = "tag_name") public String tagName;
    @JSONField(name = "tag_color") public String tagColor;
    @JSONField(name = "comic_hint") public String comicHint;
    @JSONField(name = "introduction") public String introduction;
    /** 0 means not rated yet. */
    @JSONField(name = "rating") public float rating;
    @JSONField(name = "read_count") public int readCount;
    @JSONField(name = "clicks") public long clicks;
    @JSONField(name = "word_count") public int wordCount;
    /** Number of episodes of an audio book. */
    @JSONField(name = "paragraph_num") public int paragraphNum;
    @JSONField(name = "chapter_count") public int chapterCount;
    /** 1 when the book has an audio version. */
    @JSONField(name = "audio") public int audio;
    /** "1" when the book is finished. */
    @JSONField(name = "finish_status") public String finishStatus;
    @JSONField(name = "price") public String price;
    /** 1 when the book is on the user's shelf. */
    @JSONField(name = "in_bookshelf") public int inBookshelf;
    /** -1 when the user has not read the book. */
    @JSONField(name = "last_read_chapter") public int lastReadChapter;
    @JSONField(name = "honor_flag") public int honorFlag;
    @JSONField(name = "honor") public String honor;

    /** 1 limited-time free, 2 limited-time discount. */
    @JSONField(name = "limit_type") public int limitType;
    /** 1 when the discounted book is already bought. */
    @JSONField(name = "limit_bought") public int limitBought;
    @JSONField(name = "limit_price") public String limitPrice;
    @JSONField(name = "origin_price") public int originPrice;
    /** End of the limited-time offer, epoch seconds. */
    @JSONField(name = "limit_end_time") public long limitEndTime;
    @JSONField(name = "limit_pay_link") public String limitPayLink;

    @JSONField(name = "link") public String link;
    @JSONField(name = "read_url") public String readUrl;
    @JSONField(name = "read_button_text") public String readButtonText;
    @JSONField(name = "schema") public String schema;

    @JSONField(name = "latest_chapter") public AudioChapter latestChapter;
    @JSONField(name = "latest_chapter_url") public String latestChapterUrl;
    /** Latest chapter of a ranking row; its update_time is in seconds. */
    @JSONField(name = "last_chapter") public AudioChapter lastChapter;

    @JSONField(name = "banner_ad_id") public String bannerAdId;
    @JSONField(name = "ad_data") public AdData adData;
    /**
     * Non-null by default, so the reward block can read users without a null check.
     */
    @JSONField(name = "reward_rank") public RewardRank rewardRank = new RewardRank();
    /**
     * NovelCommentsActivity appends each page's list from here and stops paging once it holds
     * commentCount comments.
     */
    @JSONField(name = "comments") public ArrayList<ChapterGroup> comments = new ArrayList<>();
    @JSONField(name = "hot_comments") public ArrayList<ChapterGroup> hotComments = new ArrayList<>();
    /**
     * The book's total comment count, not the size of this page's list.
     */
    @JSONField(name = "comment_count") public int commentCount;
    @JSONField(name = "recommends") public ArrayList<BookRecommend> recommends = new ArrayList<>();
    @JSONField(name = "footer_text") public String footerText;
    @JSONField(name = "share") public ShareInfo share;

    /** The book's chapters in reading order; the reader's list starts and ends with the covers. */
    @JSONField(name = "chapters") public ArrayList<AudioChapter> chapterList = new ArrayList<>();
    /** Loaded chapters keyed by chapter order; filled by the reader, not sent. */
    @JSONField(serialize = false, deserialize = false)
    public SparseArray<AudioChapter> chapters = new SparseArray<>();
    /**
     * last_* and current_* each pair a chapter order with a page index inside that chapter.
     */
    @JSONField(name = "last_chapter_order") public int lastChapterOrder;
    @JSONField(name = "last_page_index") public int lastPageIndex;
    @JSONField(name = "current_chapter_order") public int currentChapterOrder;
    @JSONField(name = "current_page_index") public int currentPageIndex;
    @JSONField(name = "bookmarks") public ArrayList<Bookmark> bookmarks = new ArrayList<>();

    /** Audio progress: chapter number and position in ms. */
    @JSONField(name = "last_order_num") public int lastOrderNum;
    @JSONField(name = "last_position") public int lastPosition;

    /**
     * The detail page's ad block.
     */
    public static class AdData {
        /**
         * Starts empty, so a book without ads loops over nothing.
         */
        @JSONField(name = "ads") public ArrayList<Ad> ads = new ArrayList<>();
    }

    /**
     * One ad picture; width and height give its aspect ratio.
     */
    public static class Ad {
        @JSONField(name = "image_url") public String imageUrl;
        /**
         * Only the ratio matters: 720 by 240 gives 3:1 at whatever size the picture is drawn.
         */
        @JSONField(name = "width") public int width;
        @JSONField(name = "height") public int height;
        @JSONField(name = "link_url") public String linkUrl;
    }

    /**
     * A reader bookmark: a chapter and the fraction of it where the mark sits.
     */
    public static class Bookmark {
        @JSONField(name = "id") public long id;
        @JSONField(name = "chapter_order") public int chapterOrder;
        /**
         * 0.25 marks a quarter of the way through the chapter at chapterOrder.
         */
        @JSONField(name = "progress") public float progress;
    }
}
