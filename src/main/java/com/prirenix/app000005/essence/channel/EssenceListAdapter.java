/*
 * Lays out one channel page as a list of sections whose look depends on each section's template.
 * Sections come in through setData. getItemViewType sorts them into two view types so the ListView
 * recycles comic blocks and book lists separately. getView then either hands the section to a
 * Comic3SViewHolder kept as the row's tag, or rebuilds the book rows inside a plain
 * title-plus-list layout.
 */
package com.prirenix.app000005.essence.channel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.common.push.PushRouter;
import com.prirenix.app000005.common.uibase.BaseListAdapter;
import com.prirenix.app000005.common.utils.ImageLoader;
import com.prirenix.app000005.essence.EssenceChannel;
import com.prirenix.app000005.model.Novel;

import java.util.ArrayList;

/**
 * The sections of one channel page, each drawn by its template: "3s" is the 3-comic block
 * (Comic3SViewHolder); any other template lists the section's books under its title, a tap on a
 * book opening its schema.
 */
public class EssenceListAdapter extends BaseListAdapter {
    /**
     * Only this exact, case-sensitive template value picks view type 1.
     */
    static final String TEMPLATE_COMIC_3S = "3s";

    private final Context context;
    private String channelName;
    /**
     * Starts empty so getCount works before setData; setData then keeps the caller's list itself
     * rather than a copy.
     */
    private ArrayList<EssenceChannel> sections = new ArrayList<>();

    public EssenceListAdapter(Context context) {
        this.context = context;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setData(ArrayList<EssenceChannel> sections) {
        this.sections = sections;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public EssenceChannel getItem(int position) {
        return sections.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, 0 and 1, because the ListView keeps
        // one recycle pool per type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return TEMPLATE_COMIC_3S.equals(sections.get(position).template) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EssenceChannel section = sections.get(position);
        if (getItemViewType(position) == 1) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.essence_list_comic_3s_item, parent, false);
                // The holder is made once per inflated row and reused through the tag; since
                // recycling follows the view type, a type-1 convertView always carries one.
                convertView.setTag(new Comic3SViewHolder(convertView));
            }
            ((Comic3SViewHolder) convertView.getTag()).bind(section);
            return convertView;
        }

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.essence_list_books_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.essence_list_section_title)).setText(section.title);
        LinearLayout books = convertView.findViewById(R.id.essence_list_section_books);
        // A recycled row still holds the previous section's book rows, so they are cleared before
        // the new ones are added.
        books.removeAllViews();
        // Every bind inflates one row per book, so a section with 5 books adds 5 rows; the
        // section's novels list must not be null.
        for (final Novel novel : section.novels) {
            View row = LayoutInflater.from(context).inflate(R.layout.essence_list_book_row, books, false);
            ImageLoader.loadImage((ImageView) row.findViewById(R.id.novel_cover_image_view), novel.coverUrl,
                    R.drawable.common_image_not_loaded_70_90);
            ((TextView) row.findViewById(R.id.novel_name_text_view)).setText(novel.name);
            ((TextView) row.findViewById(R.id.novel_author_text_view)).setText(novel.author + " · " + novel.tagName);
            ((TextView) row.findViewById(R.id.novel_introduction_text_view)).setText(novel.introduction);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this row's book, so each row opens its own schema
                    // through PushRouter.
                    PushRouter.openUrl(context, novel.schema);
                }
            });
            books.addView(row);
        }
        return convertView;
    }
}
