/*
 * Serializable fastjson bean pairing a consumption id with share info; its fields start as an
 * empty string and a new ShareInfo rather than null.
 */
package com.prirenix.app000005.reward.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.prirenix.app000005.bean.ShareInfo;

import java.io.Serializable;

public class ConsumptionRecord implements Serializable{
    
    @JSONField(name = "consumption_id")
    public String consumptionId = "";
    
    /* 分享信息 */
    @JSONField(name = "share")
    public ShareInfo share = new ShareInfo();

}
