/*
 * Plain holder, not a RecyclerView.ViewHolder, for one book card inside other layouts. Three bind
 * overloads fill the same views from a Novel, a recommendation item or a search result. Each makes
 * the whole card open that item's schema through PushRouter. Tag, author and anchor views may be
 * absent from a layout and are null-checked, while cover, title and count are looked up and used
 * unchecked.
 */
package com.prirenix.app000005.audiobook;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.common.push.PushRouter;
import com.prirenix.app000005.common.utils.ImageLoader;
import com.prirenix.app000005.model.BookRecommend;
import com.prirenix.app000005.model.Novel;
import com.prirenix.app000005.search.SearchNovel;

public class BookItemViewHolder {
    private ImageView coverView;
    private TextView titleView;
    private TextView countView;
    private TextView tagView;
    private TextView authorView;
    private TextView zhuboView;
    private View root;

    /**
     * Public, and no bind here writes it.
     */
    public TextView specialView;

    public BookItemViewHolder(View itemView) {
        root = itemView;
        coverView = itemView.findViewById(R.id.book_cover_image_view);
        titleView = itemView.findViewById(R.id.book_name_text_view);
        countView = itemView.findViewById(R.id.audio_ji_text_view);
        tagView = itemView.findViewById(R.id.novel_tag_text_view);
        authorView = itemView.findViewById(R.id.novel_author_text_view);
        zhuboView = itemView.findViewById(R.id.novel_zhubo_text_view);
        specialView = itemView.findViewById(R.id.tv_special);

    }

    public void bind(final Novel novel) {
        ImageLoader.loadImage(coverView, novel.cover);
        // Names are parsed as HTML, so any markup in them is rendered rather than shown as text.
        titleView.setText(Html.fromHtml(novel.novelName));
        // The episode count gets the 集 suffix, so 120 shows as "120集".
        countView.setText(novel.paragraphNum + "集");
        if (tagView != null)
            tagView.setText(novel.tagName);
        if (authorView != null)
            authorView.setText(Html.fromHtml(novel.authorName));
        if (zhuboView != null)
            zhuboView.setText(Html.fromHtml(novel.anchor));
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the card's own context to open the schema.
                PushRouter.openUrl(root.getContext(), novel.schema);
            }
        });
    }

    public void bind(final BookRecommend.HotSectionItem item) {
        // Only this overload passes a placeholder drawable to the image loader.
        ImageLoader.loadImage(coverView, item.cover, R.drawable.common_image_not_loaded_70_90);
        titleView.setText(item.title);
        countView.setText(item.paragraphNum + "集");
        if (tagView != null)
            tagView.setText(item.tagName);
        // Recommendation items carry no author or anchor, so the views are cleared to keep a
        // reused card from showing earlier text.
        if (authorView != null)
            authorView.setText("");
        if (zhuboView != null)
            zhuboView.setText("");
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushRouter.openUrl(root.getContext(), item.schema);
            }
        });
    }


    public void bind(final SearchNovel searchNovel) {
        ImageLoader.loadImage(coverView, searchNovel.pic);
        titleView.setText(Html.fromHtml(searchNovel.novelName));
        countView.setText(searchNovel.paragraphNum + "集");
        if (tagView != null)
            tagView.setText(Html.fromHtml(searchNovel.tagName));
        if (authorView != null)
            authorView.setText(Html.fromHtml(searchNovel.authorName));
        if (zhuboView != null)
            zhuboView.setText(Html.fromHtml(searchNovel.anchor));
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushRouter.openUrl(root.getContext(), searchNovel.schema);
            }
        });
    }

}
