/*
 * A plain holder that the dialog creates and DownloadManager consumes. It keeps identity-based
 * equals.
 */
package com.prirenix.app000005.noveldownload.model;

/**
 * A chapter to download: a book id and a chapter order.
 */
public class DownloadTask {
    public String novelId;
    public int chapterOrder;
}
