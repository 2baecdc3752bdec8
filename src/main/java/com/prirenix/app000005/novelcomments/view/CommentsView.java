/*
 * Declares the contract a comments screen fulfils: refreshing and sorting the list, binding a
 * Novel, and exposing the book's id, name, update time, title and chapter-grouped comments, plus
 * the loading, empty, retry and load-more states.
 */
package com.prirenix.app000005.novelcomments.view;

import androidx.annotation.NonNull;

import com.prirenix.app000005.model.ChapterGroup;
import com.prirenix.app000005.model.Novel;

import java.util.ArrayList;

public interface CommentsView {
    void refreshList(); //刷新评论的数据列表
    void setSortOrder(int order);

    void bindDetail(@NonNull Novel book);

    ArrayList<ChapterGroup> getComments();

    String getBookId();

    String getBookName();

    long getUpdateTime();

    void showLoading();

    void showEmpty();

    CharSequence getTitle();

    void onLoadMore();

    void onRetry();

    void hideLoading();
}
