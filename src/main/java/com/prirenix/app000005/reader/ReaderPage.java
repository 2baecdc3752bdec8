package com.prirenix.app000005.reader;

import java.util.ArrayList;

/**
 * One laid-out page: its chapter order, page index, type, title, progress, lines, bookmark and ad
 * id.
 */
public class ReaderPage {
    int chapterOrder, pageIndex;
    int type;
    String title;
    float progress;
    ArrayList<ReaderLine> lines;
    long bookmarkId;
    boolean isLastPage;
    String adId;

    ReaderPage(int chapterOrder, int type) {
        lines = new ArrayList<ReaderLine>();
        this.chapterOrder = chapterOrder;
        this.pageIndex = 0;
        this.type = type;
        // Only types 1 and 9 get a title; any other type leaves title null.
        switch (type) {
            case 1:
                title = "封面";
                break;
            case 9:
                title = "封底";
                break;
        }
    }

    /**
     * lines is stored as passed, not copied, so later changes to that list show up in the page.
     */
    ReaderPage(int chapterOrder, int pageIndex, float progress, int type, String title, ArrayList<ReaderLine> lines, boolean isLastPage, String adId) {
        this.chapterOrder = chapterOrder;
        this.pageIndex = pageIndex;
        this.progress = progress;
        this.type = type;
        this.title = title;
        this.lines = lines;
        this.isLastPage = isLastPage;
        this.adId = adId;
    }

}
