/*
 * Response of SearchActivity's recommendation request; only the first recommendation is read, and
 * both fields start non-null when keys are absent.
 */
package com.prirenix.app000005.search;

import com.alibaba.fastjson.annotation.JSONField;
import com.prirenix.app000005.model.BookRecommend;
import com.prirenix.app000005.reader.model.PTalkInfo;

import java.util.ArrayList;

public class SearchResult {

    @JSONField(name = "rec")
    public ArrayList<BookRecommend> recommendations = new ArrayList<>();

    @JSONField(name = "p_talk")
    public PTalkInfo pTalk = new PTalkInfo();
}
