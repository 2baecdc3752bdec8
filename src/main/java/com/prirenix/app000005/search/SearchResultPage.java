/*
 * Maps the JSON keys novels and next_page_id by name. The initialized list stays when a reply
 * omits novels, so callers can iterate it without a null check.
 */
package com.prirenix.app000005.search;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * One page of /book/search matches. A page without novels reads as empty.
 */
public class SearchResultPage {

    @JSONField(name = "novels")
    public ArrayList<SearchNovel> novels = new ArrayList<>();

    /**
     * Set while the page has rows; the next page is asked for by the last row's novel id.
     */
    @JSONField(name = "next_page_id")
    public String nextPageId;
}
