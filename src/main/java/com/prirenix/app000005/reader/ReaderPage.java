package com.prirenix.app000005.reader;

import java.util.ArrayList;

/**
 * One laid-out page: its index, count, kind, label, progress, lines and title.
 */
public class ReaderPage {
    int index, count;
    int kind;
    String label;
    float progress;
    ArrayList<ReaderLine> lines;
    long timeStamp;
    boolean isFree;
    String title;

    ReaderPage(int index, int kind) {
        lines = new ArrayList<ReaderLine>();
        this.index = index;
        this.count = 0;
        this.kind = kind;
        // Only kinds 1 and 9 get a label; any other kind leaves label null.
        switch (kind) {
            case 1:
                label = "封面";
                break;
            case 9:
                label = "封底";
                break;
        }
    }

    /**
     * lines is stored as passed, not copied, so later changes to that list show up in the page.
     */
    ReaderPage(int index, int count, float progress, int kind, String label, ArrayList<ReaderLine> lines, boolean isChapterTitlePage, String title) {
        this.index = index;
        this.count = count;
        this.progress = progress;
        this.kind = kind;
        this.label = label;
        this.lines = lines;
        this.isFree = isChapterTitlePage;
        this.title = title;
    }

}
