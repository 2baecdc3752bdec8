/*
 * Lists audio chapters in a RecyclerView, in stored order or reversed, without copying or
 * re-sorting the list. CatalogViewHolder builds and binds each row, and the adapter passes the
 * activity through to it. getCurrentIndex finds the chapter the shared AudioBookPlayer holds and
 * converts it to its displayed row, using the same reversal as binding, so the two always agree.
 */
package com.prirenix.app000005.audiobook;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prirenix.app000005.model.AudioChapter;

import java.util.List;

public class AudioBookCatalogAdapter extends RecyclerView.Adapter<CatalogViewHolder> {

    private AudioBookActivity activity;

    private List<AudioChapter> chapters;
    private boolean ascending = true;

    AudioBookCatalogAdapter(AudioBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public CatalogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return CatalogViewHolder.create(activity, parent);
    }

    @Override
    public void onBindViewHolder(CatalogViewHolder holder, int position) {
        // When descending, display position p reads element size-1-p, so with 10 chapters row 0
        // shows element 9.
        holder.bind(activity, ascending ? chapters.get(position) : chapters.get(getItemCount() - 1 - position));
    }

    @Override
    public int getItemCount() {
        // Before setChapters the list is null, which yields zero rows.
        return chapters == null ? 0 : chapters.size();
    }

    public List<AudioChapter> getChapters() {
        return chapters;
    }

    public void setChapters(List<AudioChapter> chapters) {
        this.chapters = chapters;
        notifyDataSetChanged();
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
        notifyDataSetChanged();
    }

    public int getCurrentIndex() {
        AudioBookPlayer player = AudioBookPlayer.getInstance();
        // Returns 0 when nothing is loaded, which is the same value as a real first row.
        if (player.getChapter() == null || chapters == null) {
            return 0;
        }
        for (int i = 0; i < chapters.size(); i++) {
            if (player.getChapter().orderNum == chapters.get(i).orderNum) {
                // Same mapping as binding: a match at index 2 of 10 gives row 7 when descending.
                return ascending ? i : chapters.size() - 1 - i;
            }
        }
        return 0;
    }
}
