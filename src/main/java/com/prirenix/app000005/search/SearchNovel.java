/*
 * One book entry from search results and live suggestions, mapped from JSON with fastjson's field
 * names; SearchActivity's paging sends the last entry's novelId to get the next page.
 */
package com.prirenix.app000005.search;

import com.alibaba.fastjson.annotation.JSONField;

public class SearchNovel {

    @JSONField(name = "novel_id")
    public String novelId;

    @JSONField(name = "novel_name")
    public String novelName;

    @JSONField(name = "type")
    public String type;

    @JSONField(name = "schema")
    public String schema;

    @JSONField(name = "author_name")
    public String authorName;

    @JSONField(name = "tag_name")
    public String tagName;

    @JSONField(name = "summary")
    public String summary;

    @JSONField(name = "pic")
    public String pic;

    @JSONField(name = "is_done")
    public String isDone;

    @JSONField(name = "paragraph_num")
    public int paragraphNum;

    /**
     * Starts as an empty string, so an absent "anchor" key leaves it non-null.
     */
    @JSONField(name = "anchor")
    public String anchor = "";
}
