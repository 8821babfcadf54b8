/*
 * Declares the playback controls, listener setters and position queries of a video view, so
 * callers can drive it through getView without knowing its class. Player events reach callers
 * through the MediaPlayer listener types. Preparation starts with setVideoURI, and suspend and
 * resume tear down and rebuild the player while keeping the video.
 */
package com.ralvavan.utils.widgets.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

/**
 * A view that plays a video, whatever view class draws it.
 */
public interface InterfaceVideo {

	/**
	 * The view to add to the layout.
	 */
	public View getView();

	/**
	 * Sets the video and starts preparing it; the prepared listener is told when it can play.
	 */
	public void setVideoURI(Uri uri);

	public Uri getUri();

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener);

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener);

	public void start();

	public void pause();

	/**
	 * Stops the video and releases the player.
	 */
	public void stopPlayback();

	/**
	 * Releases the player, keeping the video so that {@link #resume()} prepares it again.
	 */
	public void suspend();

	public void resume();

	public boolean isPlaying();

	/**
	 * Position in ms.
	 */
	public int getCurrentPosition();

	/**
	 * Duration in ms, -1 when not known.
	 */
	public int getDuration();

	/**
	 * Position in ms, the same unit as getCurrentPosition.
	 */
	public void seekTo(int msec);

	/**
	 * Percent of the video buffered so far.
	 */
	public int getBufferPercentage();

	/**
	 * Sets or clears the seeking state: while seeking, the position is the one sought.
	 */
	public void changeSeekState(boolean isSeeking);
}
