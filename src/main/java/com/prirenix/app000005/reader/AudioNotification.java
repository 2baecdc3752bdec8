/*
 * Keeps an ongoing playback notification in step with PlayerListener events. onPlay and onPause
 * set playState, then load the current novel's cover asynchronously; when the bitmap arrives and
 * playState is not idle, buildNotification fills a RemoteViews layout with the title, cover,
 * button icons and broadcast PendingIntents, and posts it under one fixed id. onStop,
 * onTrackChanged and onRelease all go through stopNotification, which resets playState to idle and
 * cancels that id, so a cover that arrives after a stop is dropped. clearNotification cancels the
 * same id from a static context without touching any instance state.
 */
package com.prirenix.app000005.reader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.prirenix.app000005.Application;
import com.prirenix.app000005.R;
import com.prirenix.app000005.audio.PlaybackManager;
import com.prirenix.app000005.common.utils.ImageLoader;
import com.prirenix.app000005.model.Novel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class AudioNotification implements PlayerListener {
    /**
     * A string resource id reused as the notification id, so notify and both cancel paths use the
     * same int.
     */
    private static final int NOTIFICATION_ID = R.string.app_name;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    /**
     * buildNotification draws this state with the same icons as STATE_PAUSED.
     */
    public static final int STATE_LOADING = 2;
    public static final int STATE_PAUSED = 3;
    /**
     * Starts at 0, the STATE_IDLE value, so a cover load finishing before any onPlay or onPause
     * posts nothing.
     */
    private int playState;
    /**
     * Null until initNotification runs; each call makes a new RemoteViews, so no setter from an
     * earlier build carries over.
     */
    private RemoteViews remoteViews;
    private NotificationManager notificationManager;

    @Override
    public void onStart() {

    }

    @Override
    public void onStop(int position) {
        // The position is ignored; any stop cancels the notification.
        stopNotification();
    }

    @Override
    public void onProgressChanged(int progress, int total) {

    }

    @Override
    public void onTrackChanged(String chapterTitle) {
        // A new notification appears only on the next onPlay or onPause.
        stopNotification();
    }

    @Override
    public void onPlay() {
        // Set before showNotification because buildNotification reads playState only when the
        // cover arrives.
        playState = STATE_PLAYING;
        showNotification(PlaybackManager.getInstance().getCurrentNovel());
    }

    @Override
    public void onBuffering() {

    }

    @Override
    public void onPause() {
        // With STATE_PAUSED the button shows the play icon and sends the play action.
        playState = STATE_PAUSED;
        showNotification(PlaybackManager.getInstance().getCurrentNovel());
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onRelease() {
        stopNotification();
    }

    /**
     * buildNotification and stopNotification both call this first, so neither depends on the other
     * having run.
     */
    private void initNotification() {
        Context application = Application.getInstance();
        notificationManager = ((NotificationManager) application
                .getSystemService(Context.NOTIFICATION_SERVICE));
        remoteViews = new RemoteViews(application.getPackageName(), R.layout.music_notification);
    }

    public void showNotification(@NonNull final Novel novel) {
        // Only the Bitmap callback builds the notification; the Drawable callbacks do nothing, so
        // nothing is shown unless the cover loads, nor once a stop came first. novel must be
        // non-null because coverUrl is read at once.
        ImageLoader.loadBitmap(novel.coverUrl, new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // playState is read when the callback fires, not when the load started: onPlay
                // followed by onStop before the cover loads leaves STATE_IDLE here, and nothing is
                // posted.
                if (playState != STATE_IDLE) {
                    buildNotification(bitmap, novel);
                }
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }
        });
    }

    public void stopNotification() {
        // Needed because notificationManager is still null if no notification was ever built.
        initNotification();
        playState = STATE_IDLE;
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Leaves playState unchanged, so a cover load still pending can post the notification again
     * afterwards.
     */
    public static void clearNotification() {
        NotificationManager manager = ((NotificationManager) Application
                .getInstance().getSystemService(Context.NOTIFICATION_SERVICE));
        manager.cancel(NOTIFICATION_ID);
    }

    private void buildNotification(Bitmap novelCover, @NonNull Novel novel) {
        initNotification();
        Context application = Application.getInstance();
        remoteViews.setTextViewText(R.id.title_music_name, novel.name);
        remoteViews.setImageViewBitmap(R.id.songer_pic, novelCover);
        remoteViews.setTextColor(R.id.title_music_name, application.getResources().getColor(R.color.black));
        Intent intent;
        // The play/pause button sends the action opposite to the current state: pause while
        // playing, play otherwise.
        if (playState == STATE_PLAYING) {
            intent = new Intent("com.wandu.reader.AUDIO_PAUSE");
        } else {
            intent = new Intent("com.wandu.reader.AUDIO_PLAY");
        }
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Every broadcast here uses request code 0 and no flags; their actions differ, so each
        // PendingIntent stays distinct.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(application, 0, intent, 0);
        remoteViews.setOnClickPendingIntent(R.id.paly_pause_music, pendingIntent);
        // An STATE_IDLE value would match neither branch, but showNotification never builds while
        // idle.
        if (playState == STATE_PLAYING) {
            remoteViews.setImageViewResource(R.id.paly_pause_music, R.drawable.audio_notify_pause);
            remoteViews.setImageViewResource(R.id.iv_pre_world, R.drawable.audio_notify_pre);
            remoteViews.setImageViewResource(R.id.iv_next_world, R.drawable.audio_notify_next);
        } else if (playState == STATE_LOADING || playState == STATE_PAUSED) {
            remoteViews.setImageViewResource(R.id.paly_pause_music, R.drawable.audio_notify_play);
            remoteViews.setImageViewResource(R.id.iv_pre_world, R.drawable.audio_notify_pre_pause);
            remoteViews.setImageViewResource(R.id.iv_next_world, R.drawable.audio_notify_next_pause);
        }

        Intent pre = new Intent("com.wandu.reader.AUDIO_PRE");
        pre.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent ppre = PendingIntent.getBroadcast(application, 0, pre, 0);
        remoteViews.setOnClickPendingIntent(R.id.iv_pre_world, ppre);
        Intent next = new Intent("com.wandu.reader.AUDIO_NEXT");
        next.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent pnext = PendingIntent.getBroadcast(application, 0, next, 0);
        remoteViews.setOnClickPendingIntent(R.id.iv_next_world, pnext);
        Intent close = new Intent("com.wandu.reader.AUDIO_CLOSE");
        close.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent pclose = PendingIntent.getBroadcast(application, 0, close, 0);
        remoteViews.setOnClickPendingIntent(R.id.close_music, pclose);
        Intent notifyIntent = new Intent("com.wandu.reader.AUDIO_NOTIFICATION");
        notifyIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent pnotify = PendingIntent.getBroadcast(application, 0, notifyIntent, 0);

        // setOngoing keeps the user from swiping it away, so it is removed only through a cancel
        // of NOTIFICATION_ID.
        Notification notification = new NotificationCompat.Builder(application)
                .setContent(remoteViews)
                .setContentIntent(pnotify)
                .setSmallIcon(R.drawable.icon_small_notification)
                .setOngoing(true)
                .build();
        notificationManager.notify(NOTIFICATION_ID, notification);

    }

}
