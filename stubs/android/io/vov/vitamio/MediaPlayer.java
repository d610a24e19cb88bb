/*
 * Stand-in for the Vitamio player library: its MediaPlayer hands the work on to Android's own
 * android.media.MediaPlayer. Only the members this app calls.
 */
package io.vov.vitamio;

import android.media.PlaybackParams;

public class MediaPlayer {
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

	private final android.media.MediaPlayer player;

	public MediaPlayer(android.media.MediaPlayer player) {
		this.player = player;
	}

	public void setPlaybackSpeed(float speed) {
		player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}
}
