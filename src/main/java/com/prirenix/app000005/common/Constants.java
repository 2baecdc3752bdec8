/*
 * Server addresses worked out once, when the class is first loaded. Each page URL is the base URL
 * plus a user path, so a base set later in the process has no effect on them.
 */
package com.prirenix.app000005.common;

/**
 * The app's addresses. The API server's base URL is a setting: the system property
 * "api.base.url" (README), by default the local API server on this machine.
 */
public class Constants {

    public static final String API_BASE_URL = System.getProperty("api.base.url", "http://localhost:18080");

    public static final String appPayUrl = API_BASE_URL + "/user/app_pay";
    public static final String userVipUrl = API_BASE_URL + "/user/vip";
    public static final String usingRuleUrl = API_BASE_URL + "/user/using_rule";
}
