/*
 * Inflates the back cover layout once and keeps a reference to each view it needs in
 * package-private fields. ReaderView fills and shows or hides these views for the last page of a
 * book, and rootView is what it places on the page. The fields only hold views: all text, images,
 * visibility and click handling come from the code that uses the holder.
 */
package com.prirenix.app000005.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.common.widget.FourBookItemView;

/**
 * Holds the views of reader_view_back_cover: the finished or serialising notice with hot comments,
 * the recommended book (one, or a row of four) and the bottom ad.
 */
class ReaderBottomCoverHolder {

    View rootView;
    /**
     * These views belong to the overContainer block: its name, description and comment text.
     */
    View overContainer;
    TextView overNameView;
    TextView overDescView;
    TextView overCommentView;
    /**
     * These views belong to the serialiseContainer block: its name and description.
     */
    View serialiseContainer;
    TextView serialiseNameView;
    TextView serialiseDescView;
    /**
     * The talk snap block shows two entries, each with a photo and a text, plus a link to all of
     * them.
     */
    View talkSnapContainer;
    View talkSnapItem1;
    ImageView talkSnapPhoto1;
    TextView talkSnapText1;
    View talkSnapItem2;
    ImageView talkSnapPhoto2;
    TextView talkSnapText2;
    TextView talkSnapGotoAll;
    View writeCommentIcon;
    TextView serialiseCommentView;
    View authorAudioSeparator;
    /**
     * The like title heads the recommendation, which is either the single book item below or the
     * four-book row.
     */
    TextView likeTitle;
    /**
     * These views make up the single recommended book item: frame, cover, audio badge, name, tag,
     * author and intro, with a separator between tag and author.
     */
    View novelItemLayout;
    View bookFrame;
    ImageView novelCoverView;
    View novelAudioIcon;
    TextView novelNameView;
    TextView novelTagView;
    TextView tagAuthorSeparator;
    TextView novelAuthorView;
    TextView novelIntroView;
    /**
     * The four-book row is the alternative to novelItemLayout for the recommendation.
     */
    FourBookItemView fourBookView;
    /**
     * The ad image at the bottom of the cover.
     */
    ImageView adImage;

    ReaderBottomCoverHolder(Context context, ViewGroup parent) {
        // The layout is inflated against the parent for its layout params but not attached; the
        // caller must add rootView itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.reader_view_back_cover, parent, false);
        // Each lookup returns null if the layout has no view with that id, so every id here must
        // stay in reader_view_back_cover.
        overContainer = rootView.findViewById(R.id.back_cover_over_container);
        overNameView = rootView.findViewById(R.id.back_cover_over_name_text_view);
        overDescView = rootView.findViewById(R.id.back_cover_over_desc_text_view);
        overCommentView = rootView.findViewById(R.id.back_cover_over_comment_text_view);
        serialiseContainer = rootView.findViewById(R.id.back_cover_serialise_container);
        serialiseNameView = rootView.findViewById(R.id.back_cover_serialise_name_text_view);
        serialiseDescView = rootView.findViewById(R.id.back_cover_serialise_desc_text_view);
        talkSnapContainer = rootView.findViewById(R.id.back_cover_talk_snap_container);
        talkSnapItem1 = rootView.findViewById(R.id.back_cover_talk_snap_item1);
        talkSnapPhoto1 = rootView.findViewById(R.id.back_cover_talk_snap_photo1);
        talkSnapText1 = rootView.findViewById(R.id.back_cover_talk_snap_text1);
        talkSnapItem2 = rootView.findViewById(R.id.back_cover_talk_snap_item2);
        talkSnapPhoto2 = rootView.findViewById(R.id.back_cover_talk_snap_photo2);
        talkSnapText2 = rootView.findViewById(R.id.back_cover_talk_snap_text2);
        talkSnapGotoAll = rootView.findViewById(R.id.back_cover_talk_snap_goto_all);
        writeCommentIcon = rootView.findViewById(R.id.back_cover_write_comment_icon);
        serialiseCommentView = rootView.findViewById(R.id.back_cover_serialise_comment_text_view);
        authorAudioSeparator = rootView.findViewById(R.id.back_cover_author_audio_separator);
        likeTitle = rootView.findViewById(R.id.back_cover_like_title);
        novelItemLayout = rootView.findViewById(R.id.back_cover_novel_item_layout);
        bookFrame = rootView.findViewById(R.id.back_cover_book_frame);
        novelCoverView = rootView.findViewById(R.id.back_cover_novel_cover_image_view);
        novelAudioIcon = rootView.findViewById(R.id.back_cover_novel_audio_icon);
        novelNameView = rootView.findViewById(R.id.back_cover_novel_name_text_view);
        novelTagView = rootView.findViewById(R.id.back_cover_novel_tag_text_view);
        tagAuthorSeparator = rootView.findViewById(R.id.back_cover_tag_author_separator);
        novelAuthorView = rootView.findViewById(R.id.back_cover_novel_author_text_view);
        novelIntroView = rootView.findViewById(R.id.back_cover_novel_intro_text_view);
        fourBookView = rootView.findViewById(R.id.back_cover_four_book_view);
        adImage = rootView.findViewById(R.id.back_cover_ad_image_view);
    }
}
