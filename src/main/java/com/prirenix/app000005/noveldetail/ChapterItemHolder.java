/*
 * Fills one table-of-contents row with a chapter's cover image (with a placeholder), its title and
 * a status line. The status line shows a grey downloaded marker when the book cache holds the
 * chapter, otherwise the chapter's own status rendered as HTML, or nothing.
 */
package com.prirenix.app000005.noveldetail;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.common.utils.BookCacheUtils;
import com.prirenix.app000005.common.utils.ImageLoader;
import com.prirenix.app000005.model.AudioChapter;
import com.prirenix.app000005.model.Novel;

public class ChapterItemHolder {
    private ImageView coverImage;
    private TextView titleText;
    private TextView statusText;

    public ChapterItemHolder(View view) {
        coverImage = (ImageView)view.findViewById(R.id.chapter_cover_image_view);
        titleText = (TextView)view.findViewById(R.id.chapter_title_text_view);
        statusText = (TextView)view.findViewById(R.id.chapter_status_text_view);
    }

    public void bindChapter(Novel novel, AudioChapter audioChapter) {
        ImageLoader.loadImage(coverImage, audioChapter.coverUrl, R.drawable.common_image_not_loaded_90_72);
        titleText.setText(audioChapter.title);
        // This plain status is always overwritten by one of the branches below.
        statusText.setText(audioChapter.status);
        // The cache lookup takes the novel id and the chapter id turned into a string.
        if (BookCacheUtils.hasChapter(novel.novelId, Integer.toString(audioChapter.chapterId))) {
            statusText.setText(Html.fromHtml("<font color=\"#999999\">已下载</font>"));
        } else {
            if (!TextUtils.isEmpty(audioChapter.status)) {
                statusText.setText(Html.fromHtml(audioChapter.status));
            } else {
                // Clearing is needed because a reused row may still show another chapter's status.
                statusText.setText("");
            }
        }
    }
}
