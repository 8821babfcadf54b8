package com.ralvavan.utils.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.utils.R;

import java.util.Formatter;
import java.util.Locale;

/**
 * Bar shown while recording: the sound level (a progress bar, 0 to 32767 like
 * MediaRecorder.getMaxAmplitude) and the time recorded, both set by the recorder.
 */
public class MediaControllerRecorderView extends FrameLayout {

	private ProgressBar _progressBar;
	private TextView _currentTime;

	private StringBuilder _formatBuilder = new StringBuilder();
	private Formatter _formatter = new Formatter(_formatBuilder, Locale.getDefault());

	public MediaControllerRecorderView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.media_controller_recorder, this, true);
		_progressBar = (ProgressBar) findViewById(R.id.mediacontroller_progress2);
		_currentTime = (TextView) findViewById(R.id.time_current2);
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
		int totalSeconds = Math.max(0, timeMs) / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		_formatBuilder.setLength(0);
		if (hours > 0) {
			return _formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		}
		return _formatter.format("%02d:%02d", minutes, seconds).toString();
	}
}
