/*
 * Builds the target URL once in the constructor. On send it merges the common params with the
 * caller's params and posts them through HttpClient, leaving the parsing and the reply to the
 * given handler.
 */
package com.prirenix.app000005.common.api;

import com.prirenix.app000005.ParamBuilder;
import com.prirenix.app000005.common.Constants;

import java.util.HashMap;
import java.util.Map;

import platform.http.HttpClient;
import platform.http.HttpHandler;

/**
 * One call to the app's API: POSTs the params plus the common params to a server path (or to a
 * full http URL as given) and hands the reply to the handler on the main thread.
 */
public class ApiRequest {

    private final String url;

    public ApiRequest(String pathOrUrl) {
        // A relative path is appended to the base, so "/comic/read" becomes API_BASE_URL +
        // "/comic/read"; only http and https prefixes count as full URLs.
        url = pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://")
                ? pathOrUrl : Constants.API_BASE_URL + pathOrUrl;
    }

    public void send(Map<String, String> params, HttpHandler handler) {
        Map<String, String> all = new HashMap<>();
        // The common params go in first, so a caller's param with the same key overrides them.
        new ParamBuilder().addCommonParams(all);
        if (params != null) {
            all.putAll(params);
        }
        HttpClient.post(url, all, handler);
    }
}
