/*
 * Binds the JSON keys "count" and "content" by name through fastjson, so renaming either Java
 * field leaves parsing unchanged.
 */
package com.prirenix.app000005.reader.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Paragraph talks of a chapter, cached by the reader per chapter and shown under its last page:
 * their count and the top talk's text.
 */
public class PTalkInfo {
    @JSONField(name = "count") public int count;
    @JSONField(name = "content") public String content;
}
