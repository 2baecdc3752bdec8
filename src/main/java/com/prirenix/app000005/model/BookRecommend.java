/*
 * Groups recommended books under a title, parsed by fastjson. Replies fill either books, as full
 * Novel objects, or items, as the lighter HotSectionItem rows. Both lists start empty, so code
 * reading a list that a reply leaves out sees an empty list, not null.
 */
package com.prirenix.app000005.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * A group of recommended books. The detail page lays it out by type and books; the reader, the
 * audio book, search and the home channels show its items.
 */
public class BookRecommend {
    @JSONField(name = "title") public String title;
    /** Reader back cover: 1 one book, 2 four books. */
    @JSONField(name = "style") public int style;
    /** Detail page template: 1 author's other books, 2 and 6 suggestions, 5 ad suggestions. */
    @JSONField(name = "type") public int type;
    /** Set to 1 by the detail page. */
    @JSONField(name = "detail_flag") public int detailFlag;
    @JSONField(name = "books") public ArrayList<Novel> books = new ArrayList<>();
    @JSONField(name = "items") public ArrayList<HotSectionItem> items = new ArrayList<>();

    /**
     * One recommended book; link and schema are the URIs it opens.
     */
    public static class HotSectionItem {
        @JSONField(name = "id") public String id;
        /**
         * Several keys come in pairs, name and title, cover and cover_url, intro and introduction,
         * tag and tag_name; each lands in its own field, so code must read the one its reply
         * fills.
         */
        @JSONField(name = "name") public String name;
        @JSONField(name = "title") public String title;
        @JSONField(name = "cover") public String cover;
        @JSONField(name = "cover_url") public String coverUrl;
        @JSONField(name = "tag") public String tag;
        @JSONField(name = "tag_name") public String tagName;
        @JSONField(name = "author") public String author;
        @JSONField(name = "intro") public String intro;
        @JSONField(name = "introduction") public String introduction;
        @JSONField(name = "subtitle") public String subtitle;
        @JSONField(name = "link") public String link;
        @JSONField(name = "schema") public String schema;
        @JSONField(name = "comic_hint") public String comicHint;
        @JSONField(name = "paragraph_num") public int paragraphNum;
    }
}
