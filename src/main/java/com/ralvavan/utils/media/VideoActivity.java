/*
 * Adapts an InterfaceVideo from VideoFactory both to MediaControllerView.MediaPlayerViewListener
 * and to the MediaPlayer prepare, completion and error callbacks. The intent extras fill the loop,
 * autoplay and start position fields, and onPrepared applies them once the video is ready. Until
 * then the controller's play, pause and seek requests only update those fields. _prepared gates
 * every call to the video view. onPause and onResume suspend and resume the view, storing the
 * position and play state in the same fields so that the next onPrepared applies them again.
 */
package com.ralvavan.utils.media;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ralvavan.utils.widgets.video.InterfaceVideo;
import com.ralvavan.utils.widgets.video.VideoFactory;

/**
 * Plays a video full screen, with a transport bar that hides itself when unused (a tap on the
 * video shows it).
 * <p>
 * Extras: "ExtraFilePath" (String, required), "ExtraCaption" (String), "ExtraLoop" (boolean),
 * "ExtraAutoPlay" (boolean), "ExtraSeekTo" (int, ms). Back, the end of the video (unless it
 * loops) and an error all end in {@link #backWithResult(boolean)}.
 */
public class VideoActivity extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaControllerView.MediaPlayerViewListener {

	private static final String EXTRA_FILE_PATH = "ExtraFilePath";
	private static final String EXTRA_CAPTION = "ExtraCaption";
	private static final String EXTRA_LOOP = "ExtraLoop";
	private static final String EXTRA_AUTO_PLAY = "ExtraAutoPlay";
	private static final String EXTRA_SEEK_TO = "ExtraSeekTo";

	protected InterfaceVideo _videoView;
	private MediaControllerView _mediaControllerView;
	private ProgressBar _progressBar;

	private boolean _loop;
	private boolean _autoPlay;
	private int _seekTo;
	private boolean _prepared = false;
	private boolean _suspended = false;
	private boolean _errorOccurred = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String filePath = null;
		String caption = null;
		// A missing intent or missing extras leave filePath null, which ends the activity as an
		// error.
		Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
		if (extras != null) {
			filePath = extras.getString(EXTRA_FILE_PATH);
			caption = extras.getString(EXTRA_CAPTION);
			_loop = extras.getBoolean(EXTRA_LOOP, false);
			// Autoplay defaults to true when the extra is absent; loop defaults to false and the
			// start position to 0.
			_autoPlay = extras.getBoolean(EXTRA_AUTO_PLAY, true);
			_seekTo = extras.getInt(EXTRA_SEEK_TO, 0);
		}

		// The UI is built even when the path is absent; the activity then finishes at once with
		// RESULT_CANCELED.
		buildUI(caption);

		if (filePath == null) {
			_errorOccurred = true;
			backWithResult(true);
			return;
		}
		_videoView.setOnPreparedListener(this);
		_videoView.setOnCompletionListener(this);
		_videoView.setOnErrorListener(this);
		_videoView.setVideoURI(Uri.parse(filePath));
	}

	private void buildUI(String caption) {
		FrameLayout rootLayout = new FrameLayout(this);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rootLayout.setBackgroundColor(Color.BLACK);
		rootLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_mediaControllerView.show();
			}
		});

		_videoView = VideoFactory.getInterfaceVideo(this);
		_videoView.getView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		_videoView.getView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_mediaControllerView.show();
			}
		});

		// true: the activity is already full screen, so the bar gets no full screen button.
		_mediaControllerView = new MediaControllerView(this, true);
		_mediaControllerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		// This works before preparation because every listener getter returns 0 or false while
		// _prepared is false, so the bar shows 00:00 and the play icon.
		_mediaControllerView.setMediaPlayer(this);
		_mediaControllerView.setCaption(caption);

		// An indeterminate spinner, hidden in onPrepared and shown again by onResume after a
		// suspend.
		_progressBar = new ProgressBar(this);
		_progressBar.setIndeterminate(true);
		_progressBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		rootLayout.addView(_videoView.getView());
		rootLayout.addView(_mediaControllerView);
		// Added last so that the FrameLayout draws it above the video and the bar.
		rootLayout.addView(_progressBar);
		setContentView(rootLayout);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		_prepared = true;
		_progressBar.setVisibility(View.GONE);
		// Applies the loop extra to the player each time it is prepared.
		mp.setLooping(_loop);
		mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

			@Override
			public void onSeekComplete(MediaPlayer mp) {
				_videoView.changeSeekState(false);
			}
		});
		// 0 means starting from the beginning, so no seek is made. After onPause, the field holds
		// the position saved there.
		if (_seekTo > 0) {
			_videoView.seekTo(_seekTo);
		}
		if (_autoPlay) {
			_videoView.start();
		}
		// Shows the bar and starts its 3000 ms inactivity timeout, now that there is a duration to
		// display.
		_mediaControllerView.show();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (!_loop) {
			backWithResult(false);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		_errorOccurred = true;
		backWithResult(true);
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back pressed after an error still reports RESULT_CANCELED.
		backWithResult(_errorOccurred);
	}

	/**
	 * Ends the activity, with RESULT_OK or, after an error, RESULT_CANCELED.
	 */
	protected void backWithResult(boolean isErrorOccured) {
		setResult(isErrorOccured ? Activity.RESULT_CANCELED : Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (_prepared) {
			// Played again from here on resume.
			_seekTo = _videoView.getCurrentPosition();
			// Saving isPlaying into _autoPlay keeps a paused video paused after resume; a playing
			// one is restarted by onPrepared.
			_autoPlay = _videoView.isPlaying();
			_videoView.suspend();
			// With _prepared cleared, the controller's calls update the fields instead of reaching
			// the suspended view.
			_prepared = false;
			_suspended = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only resumes what onPause suspended, so the first onResume after onCreate does nothing
		// here.
		if (_suspended) {
			_suspended = false;
			_progressBar.setVisibility(View.VISIBLE);
			_videoView.resume();
		}
	}

	@Override
	protected void onDestroy() {
		if (_videoView != null) {
			_videoView.stopPlayback();
		}
		super.onDestroy();
	}

	@Override
	public void onMediaStarted() {
		// Before preparation, a play request is kept in _autoPlay and carried out by onPrepared.
		if (_prepared) {
			_videoView.start();
		} else {
			_autoPlay = true;
		}
	}

	@Override
	public void onMediaPaused() {
		// Before preparation, a pause request clears _autoPlay, so onPrepared will not start the
		// video.
		if (_prepared) {
			_videoView.pause();
		} else {
			_autoPlay = false;
		}
	}

	@Override
	public int getMediaDuration() {
		return _prepared ? _videoView.getDuration() : 0;
	}

	@Override
	public int getMediaCurrentPosition() {
		return _prepared ? _videoView.getCurrentPosition() : 0;
	}

	@Override
	public void seekMediaTo(int milliseconds) {
		if (_prepared) {
			_videoView.seekTo(milliseconds);
		} else {
			// Stored for onPrepared, which skips the seek when the value is 0.
			_seekTo = milliseconds;
		}
	}

	@Override
	public boolean isMediaPlaying() {
		return _prepared && _videoView.isPlaying();
	}

	@Override
	public int getMediaBufferPercentage() {
		return _prepared ? _videoView.getBufferPercentage() : 0;
	}
}
