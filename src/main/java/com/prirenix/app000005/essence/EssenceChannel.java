/*
 * Holds one channel of the essence screen as parsed from a server JSON object, with fastjson
 * mapping each annotated key onto a public field. The same type carries the channel list from the
 * init request and each channel's content from the lists request. It can also be built by hand, as
 * the three-item view holder does.
 */
package com.prirenix.app000005.essence;

import com.alibaba.fastjson.annotation.JSONField;
import com.prirenix.app000005.model.Novel;

import java.util.ArrayList;

public class EssenceChannel {
    @JSONField(name = "id") public String id;
    @JSONField(name = "name") public String name;
    @JSONField(name = "template") public String template;
    @JSONField(name = "btn_title") public String buttonTitle;
    @JSONField(name = "title") public String title;
    @JSONField(name = "more_schema") public String moreSchema;
    /**
     * Starts as an empty list, so code that adds novels to a hand-built channel needs no null
     * check; banners below has no initializer and stays null when its key is absent.
     */
    @JSONField(name = "novels") public ArrayList<Novel> novels = new ArrayList<>();
    @JSONField(name = "schema") public String schema;
    @JSONField(name = "over_time") public long overTime;
    @JSONField(name = "list") public ArrayList<ChannelListItem> list = new ArrayList<>();
    @JSONField(name = "banners") public ArrayList<BannerItem> banners;

    /**
     * PicInfo and AdInfo start as objects with empty strings and zero sizes, so reading their
     * fields needs no null check when the key is absent from the JSON.
     */
    @JSONField(name = "pic") public PicInfo pic = new PicInfo();
    @JSONField(name = "adv_pic") public String advPic = "";
    @JSONField(name = "ad_middle") public AdInfo adMiddle = new AdInfo();
    public String remark = "";

    public static class PicInfo {
        @JSONField(name = "url") public String url = "";
        @JSONField(name = "w") public int width = 0;
        @JSONField(name = "h") public int height = 0;
    }

    public static class AdInfo {
        @JSONField(name = "pic") public String pic = "";
        @JSONField(name = "schema") public String schema = "";
    }

    public static class ChannelListItem {
        @JSONField(name = "id") public String id = "";
        @JSONField(name = "tag_name") public String tagName = "";
        @JSONField(name = "icon") public String icon = "";
        @JSONField(name = "schema") public String schema = "";
        @JSONField(name = "set_new") public int setNew;
    }
}
