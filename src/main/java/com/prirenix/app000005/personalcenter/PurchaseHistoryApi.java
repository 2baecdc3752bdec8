/*
 * Sends one purchase history page request to the server and delivers the parsed
 * PurchaseHistoryObject to the caller's callback.
 */
package com.prirenix.app000005.personalcenter;

import com.prirenix.app000005.common.api.ApiRequest;
import com.prirenix.app000005.common.callback.HttpCallback;
import com.prirenix.app000005.personalcenter.bean.PurchaseHistoryObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The account's purchase history, 10 a page: type "new" is the first page, "next" the page after
 * the item lastId.
 */
public class PurchaseHistoryApi {

    public static void load(String filter, String type, long lastId, HttpCallback<PurchaseHistoryObject> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("filter", filter);
        params.put("type", type);
        // last_id is always sent as a decimal string, even for type "new"; for example, lastId 0
        // becomes "0".
        params.put("last_id", String.valueOf(lastId));
        // The request runs through ApiRequest, so the callback gets its result the same way as
        // every other ApiRequest call.
        new ApiRequest("/user/purchase_history").send(params, callback);
    }
}
