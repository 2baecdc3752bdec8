/*
 * Holds one parsed purchase history response: the page's items, the next page marker and the
 * filter options together with the one the server picked.
 */
package com.prirenix.app000005.personalcenter.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * A page of the account's purchases, with the filters and the one the server applied.
 */
public class PurchaseHistoryObject {

    /**
     * This list has no default, so it is null when the response has no list field.
     */
    public ArrayList<PurchaseHistoryItem> list;

    /**
     * This value is read from the JSON key next_page.
     */
    @JSONField(name = "next_page")
    public int nextPage;

    /**
     * The filter list starts empty rather than null, so callers can read list and select when the
     * response leaves out filter_list.
     */
    public FilterList filter_list = new FilterList();

    public static class PurchaseHistoryItem {
        public int id;
        public String title;
        public String detail;
        /** HTML */
        public String money;
        /** HTML */
        @JSONField(name = "money_char")
        public String moneyChar;
        /** seconds */
        public long time;
        public String pic;
    }

    public static class FilterList {
        public ArrayList<FinancialRecordObject.SortItem> list = new ArrayList<>();
        public FinancialRecordObject.SortItem select = new FinancialRecordObject.SortItem();
    }
}
