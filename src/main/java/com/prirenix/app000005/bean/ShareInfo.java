/*
 * Share payload that fastjson fills from JSON through the field annotations. It is Serializable,
 * so it can be put in an Intent or Bundle as one extra.
 */
package com.prirenix.app000005.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * What a share posts: title, text, picture and the shared page.
 */
public class ShareInfo implements Serializable {
    @JSONField(name = "title") public String title;
    @JSONField(name = "content") public String content;
    @JSONField(name = "image_url") public String imageUrl;
    @JSONField(name = "url") public String url;
    @JSONField(name = "link") public String link;
}
