/*
 * Holds the one audiobook chapter being played, as a process-wide singleton around a single
 * MediaPlayer. requestPlay fetches the chapter's data from /audiobook/read. startPlayback then
 * takes one of three paths: it resumes the existing player, builds a new one for a free chapter,
 * or drops the player and may play a bundled prompt when the chapter needs purchase or a
 * consumption reminder. The book, chapter, playing flag and player are shared with the UI through
 * getters. Every play, pause and stop also updates audio focus, the notification and the progress
 * saved through BookCacheUtils, and completion chains into the next chapter.
 */
package com.prirenix.app000005.audiobook;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.prirenix.app000005.Application;
import com.prirenix.app000005.common.api.ApiRequest;
import com.prirenix.app000005.common.uibase.BaseActivity;
import com.prirenix.app000005.common.utils.BookCacheUtils;
import com.prirenix.app000005.model.AudioChapter;
import com.prirenix.app000005.model.Novel;
import com.prirenix.app000005.reader.AudioNotificationManager;
import com.prirenix.app000005.reader.event.ChapterChangedEvent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import platform.http.error.HttpError;
import platform.http.handler.ObjectResponseHandler;

public class AudioBookPlayer {
    private static final boolean DEBUG = false;

    private static AudioBookPlayer INSTANCE = null;

    public static AudioBookPlayer getInstance() {
        return INSTANCE;
    }

    static {
        // Runs when the class loads, so getInstance has an instance by the time any caller can
        // reach it.
        INSTANCE = new AudioBookPlayer();
    }

    private AudioBookPlayer() {
        // Uses the application context, so the audio manager is not tied to any activity.
        audioManager = (AudioManager) Application.getInstance().getSystemService(Context.AUDIO_SERVICE);
    }

    // 同时只能播放一本书

    // 这本书，可能为空
    private Novel book;

    // 当前正在播放的章节，可能为空
    private AudioChapter chapter;

    // 是否已经载入，并且准备就绪
    public boolean isReady() {
        return book != null && !TextUtils.isEmpty(book.novelId) && chapter != null;
    }

    // 是否正在播放
    public boolean isPlaying() {
        return playing;
    }

    // 播放状态改变的消息
    public static class PlayStateEvent {

    }

    // 这本书
    public Novel getBook() {
        return book;
    }

    // 当前章节
    public AudioChapter getChapter() {
        return chapter;
    }

    // 通知栏控制
    private AudioNotificationManager notificationManager = new AudioNotificationManager();
    private AudioManager audioManager;
    /**
     * Gains resume the current player and losses pause it. The playing flag and notification are
     * not touched here, so isPlaying keeps its value across focus changes.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // With no player (after stop or a blocked chapter) focus changes do nothing.
            if (mediaPlayer == null) {
                return;
            }
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                    mediaPlayer.start(); // 播放
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    mediaPlayer.pause(); // 暂停
                    break;
                default:
            }
        }
    };

    // 当前是否正在播放，当前是否被暂停
    private boolean playing;

    // 要播放的书籍和章号
    public void play(BaseActivity activity, Novel book, String orderNum) {
        // Always starts from position 0, with buy 0 and consumption reminder 1.
        requestPlay(activity, book, orderNum, 0, 0, 1);
    }

    // buy：是否购买；consumptionRemind：是否消费提醒
    public void requestPlay(final BaseActivity activity, final Novel book, final String orderNum, final int position, int buy, int consumptionRemind) {
        // Returns before showing loading, so nothing has to be hidden.
        if (book == null || TextUtils.isEmpty(book.novelId) || TextUtils.isEmpty(orderNum)) {
            // 书籍信息不全
            return;
        }

        // Loading shown here is hidden by onFailure, by each branch of startPlayback, or by
        // onPrepared or onError on the new player.
        if (activity != null) {
            activity.showLoading();
        }

        Map<String, String> m = new HashMap<>();
        m.put("novel_id", "" + book.novelId); // 书籍ID
        m.put("order_num", orderNum); // 章号
        m.put("buy", "" + buy); // 是否购买
        m.put("consumption_remind", "" + consumptionRemind); // 是否消费提醒
        m.put("preload","0");
        new ApiRequest("/audiobook/read")
                .send(m, new ObjectResponseHandler<AudioChapter>() {
                    @Override
                    public void onSuccess(@NonNull AudioChapter result) {
                        // By the time the event is posted, book and chapter already refer to the
                        // returned chapter in every branch except startPlayback's early return.
                        startPlayback(activity, book, result, position);
                        // 通知章节变化
                        EventBus.getDefault().post(new ChapterChangedEvent(result.orderNum, result.chapterId));
                    }

                    @Override
                    protected void onFailure(HttpError error) {
                        super.onFailure(error);
                        if (activity != null) {
                            activity.hideLoading();
                        }
                    }
                });
    }

    /**
     * There are three outcomes. The same book and chapter resumes the existing player. A playable
     * new chapter releases the old player and builds a new one. A chapter that needs purchase or a
     * consumption reminder releases the player and may play a prompt.
     */
    private void startPlayback(final BaseActivity activity, final Novel book, final AudioChapter chapter, final int position) {
        if (book == null || TextUtils.isEmpty(book.novelId) || chapter == null) {
            if (activity != null) {
                activity.hideLoading();
            }
            return;
        }

        // Progress of the outgoing chapter is saved now, while book and chapter still describe it,
        // before the fields below are overwritten.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            saveProgress();
        }

        // Only a chapter with both flags at 0 plays. Any other value takes the prompt branch.
        if(chapter.needBuy == 0 && chapter.consumptionRemind == 0) {
            // Same book and same order number resume the player. This needs an existing player, so
            // after stop or a blocked chapter a new one is always built.
            if (mediaPlayer != null && this.book != null && this.book.novelId.equals(book.novelId) && this.chapter != null &&
                    this.chapter.orderNum == chapter.orderNum) {
                // 只是继续播放当前章节
                if (activity != null) {
                    activity.hideLoading();
                }
                // The fields take the fresh server data even when the audio itself is only
                // resumed.
                this.book = book;
                this.chapter = chapter;

                requestFocus();
                mediaPlayer.start();
                notificationManager.onPlay();
            } else {
                // 就是播放新的章节
                // 播放
                try {
                    // The fields are set before preparing, so getters and the completion listener
                    // already see the new chapter.
                    this.book = book;
                    this.chapter = chapter;
                    if (mediaPlayer != null) {
                        // The old player's listeners compare themselves with the field, so late
                        // callbacks from a released player are ignored.
                        mediaPlayer.release();
                    }
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(Application.getInstance(), Uri.parse(chapter.audioUrl));
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {

                            if (activity != null) {
                                activity.hideLoading();
                            }
                            // If stop() cleared the field or a newer chapter replaced this player
                            // while preparing, nothing is started.
                            if (mediaPlayer != mp) {
                                return;
                            }
                            // Clamps the start point into 0..duration. A position of 90000 on a
                            // 60000 ms chapter seeks to 60000.
                            mediaPlayer.seekTo(Math.min(Math.max(position, 0), mediaPlayer.getDuration()));
                            // Paused while preparing, it stays prepared at that place.
                            if (!playing) {
                                return;
                            }
                            requestFocus();
                            mediaPlayer.start();
                            notificationManager.onPlay();
                        }
                    });
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            if (activity != null) {
                                activity.hideLoading();
                            }
                            // Returning true marks the error handled, so MediaPlayer does not
                            // follow it with a completion callback.
                            return true;
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            if(mediaPlayer != player) {
                                return;
                            }
                            // Advances automatically only from a free chapter. play fetches the
                            // next order number from position 0.
                            if (AudioBookPlayer.this.chapter != null && AudioBookPlayer.this.chapter.needBuy == 0
                                    && AudioBookPlayer.this.chapter.consumptionRemind == 0
                                    && AudioBookPlayer.this.chapter.nextOrderNum >= 0) {
                                play(activity, AudioBookPlayer.this.book, "" + AudioBookPlayer.this.chapter.nextOrderNum);
                            }
                            // A negative next order number marks the last chapter, and pause saves
                            // progress and shows the paused state.
                            if (AudioBookPlayer.this.chapter != null && AudioBookPlayer.this.chapter.nextOrderNum < 0) {
                                // 已经一次性听完整本书，停止吧
                                pause();
                            }
                        }
                    });
                    // Returns at once. Seeking and starting happen in onPrepared.
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    if (activity != null) {
                        activity.hideLoading();
                    }
                    e.printStackTrace();
                }
            }
            // Set before preparation finishes, so a pause in between leaves the prepared player at
            // its seek point without starting.
            playing = true;
        }else{
            if (activity != null) {
                activity.hideLoading();
            }
            // With the player released and the field cleared, the resume-same-chapter branch
            // cannot match next time. Book and chapter are kept so the UI can still show them.
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
                abandonFocus();
            }
            this.mediaPlayer = null;
            this.book = book;
            this.chapter = chapter;
            notificationManager.onPause();
            // needBuy takes precedence over the reminder. The recharge prompt plays only when a
            // recharge is also required.
            if(chapter.needBuy == 1){
                if(chapter.needRecharge == 1) {
                    playAsset("audio_book_need_recharge.mp3");
                }
            }else if(chapter.consumptionRemind == 1) {
                // The reminder prompt plays at most once per book, and the book is marked before
                // the prompt starts.
                if (!BookCacheUtils.isConsumptionReminded(this.book.novelId)) {
                    BookCacheUtils.setConsumptionReminded(this.book.novelId);
                    playAsset("audio_book_consumption_remind.mp3");
                }
            }
            // Posted sticky, so a subscriber that registers later still receives the latest state
            // change.
            EventBus.getDefault().postSticky(new AudioBookPlayer.PlayStateEvent());
            playing = false;
        }
    }

    /**
     * Plays a bundled prompt on a local MediaPlayer with a blocking prepare, released when the
     * prompt ends. pause() and stop() never reach this player.
     */
    private void playAsset(String name){
        try {
            // A separate local player, independent of the chapter player field.
            MediaPlayer mediaPlayer = new MediaPlayer();
            AssetFileDescriptor fileDescriptor = Application.getInstance().getAssets().openFd(name);
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            // prepare blocks the calling thread until the bundled file is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    public void pause() {
        // Keeps the player and the fields, so playing the same chapter again takes the resume
        // branch.
        pauseInternal(true);
    }

    /**
     * Unlike pause, also releases the player and forgets book and chapter. Progress is saved
     * before that because saveProgress needs both.
     */
    public void stop() {
        pauseInternal(false);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        chapter = null;
        book = null;
    }

    /**
     * true shows paused in the notification and false shows stopped, with or without a player.
     * With a player, both release focus and save progress.
     */
    private void pauseInternal(boolean pause) {
        if (pause) {
            notificationManager.onPause();
        } else {
            notificationManager.onStop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.pause();

            abandonFocus();
            saveProgress();
        }
        // Cleared even when there is no player.
        playing = false;
    }

    private void saveProgress() {
        // Both callers reach this only with a non-null player, which getCurrentPosition below
        // relies on.
        if (book == null || chapter == null) {
            return;
        }

        // The saved record carries only the book id, the chapter order number and the position in
        // milliseconds.
        Novel save = new Novel();
        save.novelId = book.novelId;
        save.lastOrderNum = chapter.orderNum;
        save.lastPosition = mediaPlayer.getCurrentPosition();
        BookCacheUtils.saveReadProgress(save);
    }

    public void playPrevious(BaseActivity activity) {
        if (book == null || chapter == null) {
            return;
        }

        // A negative previous order number means there is no earlier chapter.
        if (chapter.prevOrderNum >= 0) {
            play(activity, book, "" + chapter.prevOrderNum);
        }
    }

    public void playNext(BaseActivity activity) {
        if (book == null || chapter == null) {
            return;
        }

        if (chapter.nextOrderNum >= 0) {
            play(activity, book, "" + chapter.nextOrderNum);
        }
    }

    // MediaPlayer
    private MediaPlayer mediaPlayer;

    public int getCurrentPosition() {
        // Reports 0 with no player, matching the 0/1 ratio the UI computes.
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    public void seekTo(int millis) {
        // Seeks are dropped while paused or still preparing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(millis);
        }
    }
    public int getDuration() {
        return mediaPlayer == null ? 1 /* Prevent divide by zero */ : mediaPlayer.getDuration();
    }


    private void requestFocus() {
        // Requests full focus on the music stream. Playback starts whatever result is returned.
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void abandonFocus() {
        audioManager.abandonAudioFocus(focusListener);
    }

}
