/*
 * Binds a novel's latest-chapter row: the title and word count in a fixed red, an audio icon when
 * the chapter is flagged as audio, and two tap targets. Tapping the update area opens the latest
 * chapter URL through the push router. Tapping the catalog opens the catalog screen with the novel
 * id and type. Both taps log an analytics event.
 */
package com.prirenix.app000005.noveldetail;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.common.OnNoRepeatClickListener;
import com.prirenix.app000005.common.push.PushRouter;
import com.prirenix.app000005.common.utils.NovelTextUtils;
import com.prirenix.app000005.model.AudioChapter;
import com.prirenix.app000005.model.Novel;
import com.prirenix.app000005.novelcatalog.NovelCatalogActivity;
import com.umeng.analytics.MobclickAgent;

class NovelUpdateHolder {
    View updateView;
    TextView chapterTitle;
    View audioIcon;
    TextView wordsCount;
    View catalogView;
    /**
     * This stays 0 until setNovelType runs. The catalog listener reads it at tap time, so a later
     * call still takes effect.
     */
    int novelType;

    public NovelUpdateHolder(View view) {
        this.updateView = view.findViewById(R.id.novel_detail_update_view);
        this.chapterTitle = (TextView) view.findViewById(R.id.novel_detail_chapter_title_text_view);
        this.audioIcon = view.findViewById(R.id.novel_detail_chapter_audio_image_view);
        this.wordsCount = (TextView)view.findViewById(R.id.novel_detail_chapter_words_count_text_view);
        this.catalogView = view.findViewById(R.id.tv_catalog);
    }

    public void bind(final Context context, final Novel novel) {
        // The latest chapter is read without a null check, so it must be present before bind.
        final AudioChapter audioChapter = novel.latestChapter;
        chapterTitle.setText(audioChapter.title);
        chapterTitle.setTextColor(context.getResources().getColor(R.color.c_ef3a3a));

        // Only an audio flag of 1 shows the icon. INVISIBLE keeps its space, so the title and
        // count don't shift.
        if (audioChapter.audioFlag == 1) {
            audioIcon.setVisibility(View.VISIBLE);
        } else {
            audioIcon.setVisibility(View.INVISIBLE);
        }

        wordsCount.setText(NovelTextUtils.formatWordCount(audioChapter.wordCount));
        wordsCount.setTextColor(context.getResources().getColor(R.color.c_ef3a3a));

        updateView.setOnClickListener(new OnNoRepeatClickListener() {
            @Override
            public void onNoRepeatClick(View v) {
                if (novel != null) {
                    PushRouter.openUrl(context, novel.latestChapterUrl);
                }
                // The event is logged on every tap that reaches this handler.
                MobclickAgent.onEvent(context, "NOVEL_DETAIL_NEW_UPDATE");
            }
        });

        catalogView.setOnClickListener(new OnNoRepeatClickListener() {
            @Override
            public void onNoRepeatClick(View v) {
                if (novel != null) {
                    Intent i = new Intent();
                    i.setClass(context, NovelCatalogActivity.class);
                    // The catalog screen receives the novel id and type under the keys NOVEL_ID
                    // and NOVEL_TYPE.
                    i.putExtra("NOVEL_ID", novel.novelId);
                    i.putExtra("NOVEL_TYPE", novelType);
                    context.startActivity(i);
                }
                MobclickAgent.onEvent(context, "NOVEL_DETAIL_CATALOG");
            }
        });
    }

    public void setNovelType(int novelType) {
        this.novelType = novelType;
    }
}
