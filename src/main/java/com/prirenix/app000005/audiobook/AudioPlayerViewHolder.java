/*
 * Player row: shows cover, blurred background, title, times, seek bar and transport buttons for
 * the shared AudioBookPlayer. bind wires each control to the player and the book, then calls
 * refresh. On the holder's first bind, refresh reschedules itself every 500 ms on the current-time
 * view and pulls position, duration, chapter and playing state from the player. Previous,
 * play/pause and next act on the player's current book and chapter rather than the bound ones, so
 * they follow automatic advances.
 */
package com.prirenix.app000005.audiobook;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirenix.app000005.R;
import com.prirenix.app000005.common.utils.BookCacheUtils;
import com.prirenix.app000005.common.utils.ImageLoader;
import com.prirenix.app000005.common.utils.ToastUtils;
import com.prirenix.app000005.model.AudioChapter;
import com.prirenix.app000005.model.Novel;
import com.umeng.analytics.MobclickAgent;

import me.panpf.sketch.Sketch;
import me.panpf.sketch.SketchImageView;

import platform.http.handler.EmptyResponseHandler;

class AudioPlayerViewHolder extends RecyclerView.ViewHolder {
    SketchImageView backgroundView;
    TextView titleView;
    ImageView coverView;
    TextView currentTimeView;
    SeekBar progressBar;
    TextView totalTimeView;

    View previousButton;
    ImageView playPauseButton;
    View nextButton;
    View addShelfButton;
    View tocButton;

    AudioPlayerViewHolder(View itemView) {
        super(itemView);
        backgroundView = itemView.findViewById(R.id.audio_background_image_view);
        titleView = itemView.findViewById(R.id.audio_title_text_view);
        coverView = itemView.findViewById(R.id.audio_cover_image_view);
        currentTimeView = itemView.findViewById(R.id.audio_current_time_text_view);
        progressBar = itemView.findViewById(R.id.audio_progress_seek_bar);
        totalTimeView = itemView.findViewById(R.id.audio_total_time_text_view);
        previousButton = itemView.findViewById(R.id.audio_previous_button);
        playPauseButton = itemView.findViewById(R.id.audio_play_or_pause_button);
        nextButton = itemView.findViewById(R.id.audio_next_button);
        addShelfButton = itemView.findViewById(R.id.audio_add_bookshelf);
        tocButton = itemView.findViewById(R.id.audio_table_of_contents);
    }


    static AudioPlayerViewHolder create(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.audio_book_item_audio_player, parent, false);
        return new AudioPlayerViewHolder(view);
    }
    /**
     * Only the first bind starts the polling loop. Later binds refresh once, so no second loop is
     * chained.
     */
    private boolean firstBind = true;

    void bind(final AudioBookActivity activity, final Novel book, final AudioChapter chapter) {
        final AudioBookPlayer player = AudioBookPlayer.getInstance();
        final String cover = book.cover;
        // Blur applies only with a cover URL, while coverView is loaded through ImageLoader in
        // every case.
        if (!TextUtils.isEmpty(cover)) {
            Sketch.with(activity).display(cover, backgroundView).processor(me.panpf.sketch.process.GaussianBlurImageProcessor.make()).commit();
        }
        titleView.setText(chapter.title);
        ImageLoader.loadImage(coverView, book.cover);

        currentTimeView.setText(formatTime(0));

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // refresh calls setProgress every 500 ms, which also reaches this callback.
                // Checking fromUser keeps polling from seeking.
                if (!fromUser) {
                    return;
                }
                // Converts progress to milliseconds: progress 250 of max 1000 on a 200000 ms
                // chapter gives 50000. The label updates even when player.seekTo drops the seek.
                int position = (int) (progress * 1.0 / seekBar.getMax() * player.getDuration());
                currentTimeView.setText(formatTime(position));
                player.seekTo(position);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        totalTimeView.setText(formatTime(0));

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the player's state, not the chapter passed to bind.
                if (player.getBook() == null || player.getChapter() == null) {
                    return;
                }

                if (player.getChapter().prevOrderNum >= 0) {
                    player.play(activity, player.getBook(), "" + player.getChapter().prevOrderNum);
                }
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                    // The icon changes immediately instead of waiting for the player. The polling
                    // refresh later shows the player's real state.
                    playPauseButton.setImageResource(R.drawable.audio_play_or_pause_play);
                } else {
                    if (player.getBook() != null && player.getChapter() != null) {
                        // Refetches the current order number. If the player still exists,
                        // startPlayback's resume branch keeps its place, and position 0 applies
                        // only when a new player is built.
                        player.play(activity, player.getBook(), "" + player.getChapter().orderNum);
                    }
                    playPauseButton.setImageResource(R.drawable.audio_play_or_pause_pause);
                }
                MobclickAgent.onEvent(activity, "Audio_Player_Click");
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.getBook() == null || player.getChapter() == null) {
                    return;
                }

                if (player.getChapter().nextOrderNum >= 0) {
                    player.play(activity, player.getBook(), "" + player.getChapter().nextOrderNum);
                }
            }
        });
        // Any value other than 1 counts as not on the shelf.
        if (book.inBookshelf != 1) {
            addShelfButton.setEnabled(true);
            addShelfButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adds activity.novelId, not the bound book's id.
                    BookCacheUtils.addToShelf(activity.novelId, new EmptyResponseHandler() {
                        @Override
                        public void onSuccess() {
                            // Marks the bound Novel, so a later bind disables the button.
                            book.inBookshelf = 1;
                            addShelfButton.setEnabled(false);
                            ToastUtils.show("添加成功");
                        }
                    });
                }
            });
        } else {
            addShelfButton.setEnabled(false);
            // Replaces any listener left from an earlier bind of this recycled holder.
            addShelfButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }


        tocButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showTableOfContents();
            }
        });
        refresh(activity, firstBind);
        firstBind = false;
    }

    private void refresh(final AudioBookActivity activity, final boolean refresh) {
        AudioBookPlayer player = AudioBookPlayer.getInstance();

        if (player.getChapter() != null) {
            titleView.setText(player.getChapter().title);
        }


        int currentPosition = player.getCurrentPosition();
        int duration = player.getDuration();
        final AudioChapter chapter = player.getChapter();


        currentTimeView.setText(formatTime(currentPosition));
        // Scales the ratio to the bar: 30000 of 120000 ms with max 1000 gives 250. Without a
        // player this is 0/1, which gives 0.
        progressBar.setProgress((int) ((double) currentPosition / duration * progressBar.getMax()));
        totalTimeView.setText(formatTime(duration));

        // The button is enabled only for a strictly positive order number, while the click handler
        // accepts 0 and above.
        previousButton.setEnabled(chapter != null && chapter.prevOrderNum > 0);

        if (player.isPlaying()) {
            playPauseButton.setImageResource(R.drawable.audio_play_or_pause_pause);
        } else {
            playPauseButton.setImageResource(R.drawable.audio_play_or_pause_play);
        }


        nextButton.setEnabled(chapter != null && chapter.nextOrderNum > 0);
        if (refresh) {
            // Posting on the view keeps each run on the UI thread, and each run posts the next
            // one.
            currentTimeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh(activity, refresh);
                }
            }, 500L);
        }
    }

    private String formatTime(int millis) {
        // Values outside 0..86400000 ms show 00:00.
        if (millis > 86400000) {
            return "00:00";
        }
        if (millis < 0) {
            return "00:00";
        }
        // Minutes are not wrapped into hours: 3725000 ms is 3725 s, which shows as 62:05.
        int seconds = millis / 1000;
        int minute = seconds / 60;
        int second = seconds - minute * 60;
        StringBuilder time = new StringBuilder();
        if (minute < 10) {
            time.append("0");
        }
        time.append(minute);
        time.append((second < 10) ? ":0" : ":");
        time.append(second);
        return time.toString();
    }
}
