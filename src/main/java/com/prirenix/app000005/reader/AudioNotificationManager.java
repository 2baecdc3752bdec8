/*
 * Shows, updates and cancels the single notification of the audio book player. onPlay and onPause
 * rebuild the notification from the book and chapter currently held by the AudioBookPlayer
 * singleton, and onStop removes it. Its buttons send broadcasts to the nested Receiver, which
 * calls the same singleton player. This keeps the notification and the player in step without
 * passing any state between them.
 */
package com.prirenix.app000005.reader;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.prirenix.app000005.Application;
import com.prirenix.app000005.R;
import com.prirenix.app000005.audiobook.AudioBookActivity;
import com.prirenix.app000005.audiobook.AudioBookPlayer;
import com.prirenix.app000005.common.uibase.BaseActivity;
import com.prirenix.app000005.model.AudioChapter;
import com.prirenix.app000005.model.Novel;

/**
 * The notification of the playing audio book: book and chapter title, previous, play or pause,
 * next and close buttons (handled by Receiver on AudioBookPlayer); a tap opens the player screen.
 */
public class AudioNotificationManager {
    /**
     * All notifications use this one id, so every call to show replaces the last notification and
     * onStop cancels it.
     */
    static final int NOTIFICATION_ID = 1009;
    private static final String CHANNEL_ID = "audio_book";

    /**
     * The button actions differ only by their action string. Because of that, each button gets its
     * own PendingIntent and the Receiver can tell the buttons apart.
     */
    static final String ACTION_PLAY = "com.prirenix.app000005.AUDIO_BOOK_PLAY";
    static final String ACTION_PAUSE = "com.prirenix.app000005.AUDIO_BOOK_PAUSE";
    static final String ACTION_PREVIOUS = "com.prirenix.app000005.AUDIO_BOOK_PREVIOUS";
    static final String ACTION_NEXT = "com.prirenix.app000005.AUDIO_BOOK_NEXT";
    static final String ACTION_CLOSE = "com.prirenix.app000005.AUDIO_BOOK_CLOSE";

    public void onPlay() {
        show(true);
    }

    public void onPause() {
        show(false);
    }

    public void onStop() {
        NotificationManagerCompat.from(Application.getInstance()).cancel(NOTIFICATION_ID);
    }

    /**
     * The notification is built from whatever the player singleton holds right now. If there is no
     * book or no chapter yet, it returns without posting anything.
     */
    private void show(boolean playing) {
        Context context = Application.getInstance();
        Novel book = AudioBookPlayer.getInstance().getBook();
        AudioChapter chapter = AudioBookPlayer.getInstance().getChapter();
        if (book == null || chapter == null) {
            return;
        }
        // The channel is created again on every show from API 26 on; creating a channel that
        // already exists does no harm. IMPORTANCE_LOW keeps the update from making a sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "有声书", NotificationManager.IMPORTANCE_LOW));
        }
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context, not from an activity.
        Intent open = new Intent(context, AudioBookActivity.class)
                .putExtra(BaseActivity.EXTRA_NOVEL_ID, book.novelId)
                .putExtra("FROM_CONTROLLER", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // While playing, setOngoing keeps the notification from being swiped away; once paused, it
        // can be dismissed. FLAG_UPDATE_CURRENT puts the current book's id into the reused content
        // PendingIntent, which uses request code 0.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_small_notification)
                .setContentTitle(book.novelName)
                .setContentText(chapter.title)
                .setOngoing(playing)
                .setContentIntent(PendingIntent.getActivity(context, 0, open,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(R.drawable.audio_notify_pre, "上一集", button(context, ACTION_PREVIOUS))
                .addAction(playing ? R.drawable.audio_notify_pause : R.drawable.audio_notify_play,
                        playing ? "暂停" : "播放", button(context, playing ? ACTION_PAUSE : ACTION_PLAY))
                .addAction(R.drawable.audio_notify_next, "下一集", button(context, ACTION_NEXT))
                .addAction(0, "关闭", button(context, ACTION_CLOSE));
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Every button uses request code 0 but has a different action, so the intents do not match
     * each other and each button keeps its own PendingIntent. These intents carry no extras, so
     * nothing needs updating.
     */
    private static PendingIntent button(Context context, String action) {
        Intent intent = new Intent(context, Receiver.class).setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The notification's buttons: each drives AudioBookPlayer (no screen, so no loading dialog).
     */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AudioBookPlayer player = AudioBookPlayer.getInstance();
            String action = intent.getAction();
            // Play does nothing until the player reports that it is ready. It restarts the current
            // book at the current chapter's orderNum, passed as a string; for example, orderNum 12
            // becomes "12".
            if (ACTION_PLAY.equals(action) && player.isReady()) {
                player.play(null, player.getBook(), "" + player.getChapter().orderNum);
            } else if (ACTION_PAUSE.equals(action)) {
                player.pause();
            } else if (ACTION_PREVIOUS.equals(action)) {
                player.playPrevious(null);
            } else if (ACTION_NEXT.equals(action)) {
                player.playNext(null);
            } else if (ACTION_CLOSE.equals(action)) {
                player.stop();
            }
        }
    }
}
