/*
 * Playback lifecycle callbacks; AudioNotification implements them to show, refresh or cancel its
 * notification.
 */
package com.prirenix.app000005.reader;

public interface PlayerListener {

	void onStart();

	void onStop(int position);

	void onProgressChanged(int progress, int total);

	void onTrackChanged(String chapterTitle);

	void onPlay();

	void onBuffering();

	void onPause();

	void onComplete();

	void onRelease();


}
