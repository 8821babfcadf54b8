/*
 * Inflates the recorder bar layout into itself and exposes its level bar and time label, so the
 * recording code can update them directly. It keeps no state and starts no timer, so nothing
 * changes unless the caller sets the values. The time text comes from the same formatter as the
 * playback bar.
 */
package com.ralvavan.utils.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.utils.R;


/**
 * Bar shown while recording: the sound level (a progress bar, 0 to 32767 like
 * MediaRecorder.getMaxAmplitude) and the time recorded, both set by the recorder.
 */
public class MediaControllerRecorderView extends FrameLayout {

	private ProgressBar _progressBar;
	private TextView _currentTime;


	public MediaControllerRecorderView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.media_controller_recorder, this, true);
		_progressBar = (ProgressBar) findViewById(R.id.mediacontroller_progress2);
		_currentTime = (TextView) findViewById(R.id.time_current2);
		// stringForTime(0) gives 0 seconds and 0 hours, so the label reads 00:00 before the first
		// update.
		_currentTime.setText(stringForTime(0));
	}

	public ProgressBar getProgressBar() {
		return _progressBar;
	}

	public TextView getCurrentTime() {
		return _currentTime;
	}

	/**
	 * @return the time as "mm:ss", or "h:mm:ss" from one hour.
	 */
	public String stringForTime(int timeMs) {
		return MediaControllerView.stringForTime(timeMs);
	}
}
