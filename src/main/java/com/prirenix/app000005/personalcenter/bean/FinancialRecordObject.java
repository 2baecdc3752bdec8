/*
 * Holds the beans of the account records; here that is only the filter entry used by the purchase
 * history.
 */
package com.prirenix.app000005.personalcenter.bean;

/**
 * Account record beans.
 */
public class FinancialRecordObject {

    /** A filter of the record list: its label and the value sent to the server. */
    public static class SortItem {
        /**
         * Both fields start as "" so that an entry the server leaves incomplete still has text to
         * show.
         */
        public String name = "";
        public String value = "";
    }
}
