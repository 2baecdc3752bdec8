/*
 * Parses an app link string into its scheme, module and decoded query parameters, which are held
 * for lookup by key.
 */
package com.prirenix.app000005.common.utils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * An app link of the form {@code <app>://<module>[?<key>=<value>&...]}, e.g.
 * {@code wandu://novel?id=12&type=1} or {@code chunhuaapp://web?url=http%3A%2F%2Fa.b%2Fc}.
 * The app is the scheme ("wandu" or "chunhuaapp"); the module picks the screen (PushRouter);
 * the action is the module, so the web page commands {@code wandu://setShare?title=..} have
 * action "setShare". Values are URL-decoded; nested links are passed encoded.
 */
public class SchemeUri {

    private String app;
    private String module;
    private final Map<String, String> params = new HashMap<>();

    /**
     * @return the parsed link, or null when the text has no {@code ://} or a value cannot be
     * decoded
     */
    public static SchemeUri parse(String url) {
        int schemeEnd = url.indexOf("://");
        // -1 means no "://" and 0 means an empty scheme; both give null.
        if (schemeEnd <= 0) {
            return null;
        }
        SchemeUri uri = new SchemeUri();
        uri.app = url.substring(0, schemeEnd);
        String rest = url.substring(schemeEnd + 3);
        int queryStart = rest.indexOf('?');
        String query = queryStart >= 0 ? rest.substring(queryStart + 1) : "";
        if (queryStart >= 0) {
            rest = rest.substring(0, queryStart);
        }
        uri.module = rest;
        try {
            // An empty query splits into one empty pair, which has no '=' and is skipped.
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                // Pairs with no '=' or with an empty key are dropped. The value runs from the
                // first '=', so it may contain more '=' characters. A repeated key keeps its last
                // value.
                if (eq > 0) {
                    // URLDecoder also turns '+' into a space.
                    uri.params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (Exception e) {
            return null;
        }
        return uri;
    }

    public String getApp() {
        return app;
    }

    public String getModule() {
        return module;
    }

    public String getAction() {
        return module;
    }

    public String getParam(String key) {
        return params.get(key);
    }

    public String getParamOrDefault(String key, String def) {
        String value = params.get(key);
        return value != null ? value : def;
    }
}
