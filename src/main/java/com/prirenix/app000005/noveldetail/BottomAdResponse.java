/*
 * Maps the reply body: data holds an ads array, and each ad has an image_url and a link.
 */
package com.prirenix.app000005.noveldetail;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * The ad below a book's last page: a picture and the link it opens.
 */
public class BottomAdResponse {
    @JSONField(name = "data") public Data data;

    public static class Data {
        /**
         * Starts as an empty list, so when the ads key is absent the field stays empty rather than
         * null.
         */
        @JSONField(name = "ads") public ArrayList<Ad> ads = new ArrayList<>();
    }

    public static class Ad {
        @JSONField(name = "image_url") public String imageUrl;
        @JSONField(name = "link") public String link;
    }
}
