/*
 * Keeps a seek bar, two time labels and a play/pause icon in step with a player it reaches only
 * through MediaPlayerViewListener, and sends clicks and drags back to that player. Two runnables
 * on one main-thread handler drive it. The update loop reposts itself every second while the view
 * is attached. The inactivity runnable fires once, 3000 ms after the latest show(). Every touch,
 * click and drag ends in show(), so each action restarts the timeout. The _dragging flag is shared
 * by both runnables and setProgress, so the player's position never overwrites the thumb while the
 * user holds it.
 */
package com.ralvavan.utils.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvavan.utils.R;

import java.util.Locale;

/**
 * Transport bar of a media player: play/pause button, seek bar with the buffered part, current
 * time and duration, caption, and a full screen button when a {@link FullScreenListener} is set.
 * <p>
 * The player is driven through its {@link MediaPlayerViewListener}. While the bar is attached
 * it follows the player every second. When nothing happens on it for a while it tells its
 * {@link OnInactivityListener}, and hides itself unless it is always shown.
 */
public class MediaControllerView extends FrameLayout {

	/**
	 * The player driven by the bar.
	 */
	public interface MediaPlayerViewListener {
		public void onMediaStarted();

		public void onMediaPaused();

		/**
		 * In ms.
		 */
		public int getMediaDuration();

		/**
		 * In ms.
		 */
		public int getMediaCurrentPosition();

		public void seekMediaTo(int milliseconds);

		public boolean isMediaPlaying();

		public int getMediaBufferPercentage();
	}

	/**
	 * Told when the full screen button is pressed.
	 */
	public interface FullScreenListener {
		public void gotoFullScreen();
	}

	/**
	 * Told when nothing has happened on the bar for a while.
	 */
	public interface OnInactivityListener {
		public void onTimeout(View view);
	}

	/**
	 * Time in ms without action before the bar is inactive.
	 */
	private static final int INACTIVITY_TIMEOUT = 3000;
	/**
	 * Period in ms of the progress update.
	 */
	private static final int UPDATE_PERIOD = 1000;
	/**
	 * Seek bar range.
	 */
	private static final int PROGRESS_MAX = 1000;

	private MediaPlayerViewListener _player;
	private FullScreenListener _fullScreenListener;
	private OnInactivityListener _onInactivityListener;

	private boolean _isFullScreen;
	private boolean _alwaysShown = false;
	private boolean _dragging = false;
	private boolean _attached = false;

	private ImageButton _pauseButton;
	private ImageButton _fullScreenButton;
	private SeekBar _progress;
	private TextView _currentTime;
	private TextView _endTime;
	private TextView _caption;


	/**
	 * Bound to the main looper, so both runnables run on the UI thread, where the views may be
	 * changed.
	 */
	private Handler _handler = new Handler(Looper.getMainLooper());

	/**
	 * Skips the refresh while dragging but keeps rescheduling. The chain ends by itself once
	 * _attached is false after detaching.
	 */
	private Runnable _updateRunnable = new Runnable() {

		@Override
		public void run() {
			if (!_dragging) {
				setProgress();
				updatePausePlay();
			}
			if (_attached) {
				_handler.postDelayed(this, UPDATE_PERIOD);
			}
		}
	};

	private Runnable _inactivityRunnable = new Runnable() {

		@Override
		public void run() {
			// Reposting rather than returning keeps the timeout alive: it fires again 3000 ms
			// later and checks the flag anew.
			if (_dragging) {
				// Not inactive while the seek bar is held.
				_handler.postDelayed(this, INACTIVITY_TIMEOUT);
				return;
			}
			if (!_alwaysShown) {
				setVisibility(View.GONE);
			}
			if (_onInactivityListener != null) {
				_onInactivityListener.onTimeout(MediaControllerView.this);
			}
		}
	};

	/**
	 * @param isFullScreen true when the bar is used by a full screen player: it has no full
	 *            screen button.
	 */
	public MediaControllerView(Context context, boolean isFullScreen) {
		super(context);
		_isFullScreen = isFullScreen;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.media_controller, this, true);
		// Must come after the inflate, because it looks up views in the inflated layout and
		// findViewById would return null before it.
		initControllerView();
	}

	private void initControllerView() {
		_pauseButton = (ImageButton) findViewById(R.id.pause);
		_pauseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doPauseResume();
				show();
			}
		});

		_fullScreenButton = (ImageButton) findViewById(R.id.fullscreen);
		_fullScreenButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_fullScreenListener != null) {
					_fullScreenListener.gotoFullScreen();
				}
			}
		});

		_progress = (SeekBar) findViewById(R.id.mediacontroller_progress);
		_progress.setMax(PROGRESS_MAX);
		_progress.setOnSeekBarChangeListener(_seekListener);

		_currentTime = (TextView) findViewById(R.id.time_current);
		_endTime = (TextView) findViewById(R.id.time);
		_caption = (TextView) findViewById(R.id.caption);
		// No listener is set yet, so the full screen button starts hidden. setFullScreenListener
		// shows it later unless _isFullScreen is true.
		updateFullScreenButton();
	}

	public void setMediaPlayer(MediaPlayerViewListener player) {
		_player = player;
		// Refreshes at once instead of waiting for the update loop, which only runs while the view
		// is attached.
		forceUpdate();
	}

	/**
	 * @param alwaysShown true: the bar does not hide itself when inactive (the inactivity
	 *            listener is still told).
	 */
	public void setAlwaysShown(boolean alwaysShown) {
		_alwaysShown = alwaysShown;
	}

	public void setOnInactivityListener(OnInactivityListener listener) {
		_onInactivityListener = listener;
	}

	public void setFullScreenListener(FullScreenListener listener) {
		_fullScreenListener = listener;
		updateFullScreenButton();
	}

	/**
	 * Shows the caption over the seek bar (hidden when empty).
	 */
	public void setCaption(String caption) {
		_caption.setText(caption);
		_caption.setVisibility(caption == null || caption.length() == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Shows the bar and starts the inactivity delay again.
	 */
	public void show() {
		// For an always-shown bar this never changes visibility; show() then only refreshes and
		// restarts the timer.
		if (getVisibility() == View.GONE && !_alwaysShown) {
			setVisibility(View.VISIBLE);
		}
		forceUpdate();
		// Removing first keeps a single pending timeout, so each call pushes inactivity 3000 ms
		// past the latest action instead of stacking runnables.
		_handler.removeCallbacks(_inactivityRunnable);
		_handler.postDelayed(_inactivityRunnable, INACTIVITY_TIMEOUT);
	}

	/**
	 * Shows the position, duration and play state of the player now.
	 */
	public void forceUpdate() {
		setProgress();
		updatePausePlay();
	}

	/**
	 * Position shown by the seek bar, in ms.
	 */
	public int getMSecondsProgress() {
		if (_player == null) {
			return 0;
		}
		// Maps the 0..1000 seek bar back to ms: a duration of 120000 and progress 250 give
		// 120000*250/1000 = 30000. The long cast keeps the product from overflowing int.
		return (int) ((long) _player.getMediaDuration() * _progress.getProgress() / PROGRESS_MAX);
	}

	private void updateFullScreenButton() {
		_fullScreenButton.setVisibility(!_isFullScreen && _fullScreenListener != null ? View.VISIBLE : View.GONE);
	}

	private void setProgress() {
		// Returning while dragging keeps the thumb where the finger put it.
		if (_player == null || _dragging) {
			return;
		}
		int position = _player.getMediaCurrentPosition();
		int duration = _player.getMediaDuration();
		// The duration > 0 guard avoids a division by zero; a player that reports 0 before it is
		// ready shows an empty bar.
		if (duration > 0) {
			// Example: position 45000 of 180000 ms gives 1000*45000/180000 = 250. Without the long
			// cast, 1000*position would overflow int past 2147483 ms, about 35.8 minutes.
			_progress.setProgress((int) (PROGRESS_MAX * (long) position / duration));
		} else {
			_progress.setProgress(0);
		}
		// Scales the buffer percentage from 0..100 to the 1000 range, so 40 becomes 400.
		_progress.setSecondaryProgress(_player.getMediaBufferPercentage() * PROGRESS_MAX / 100);
		_endTime.setText(stringForTime(duration));
		_currentTime.setText(stringForTime(position));
	}

	private void updatePausePlay() {
		if (_player != null && _player.isMediaPlaying()) {
			_pauseButton.setImageResource(R.drawable.ic_pause);
		} else {
			_pauseButton.setImageResource(R.drawable.ic_play);
		}
	}

	private void doPauseResume() {
		if (_player == null) {
			return;
		}
		// Toggles on the player's own state, then redraws the icon at once rather than waiting up
		// to a second for the update loop.
		if (_player.isMediaPlaying()) {
			_player.onMediaPaused();
		} else {
			_player.onMediaStarted();
		}
		updatePausePlay();
	}

	/**
	 * @return the time as "mm:ss", or "h:mm:ss" from one hour.
	 */
	static String stringForTime(int timeMs) {
		// Negative times clamp to 0 and sub-second parts are truncated. For example, 3725000 ms is
		// 3725 s, or 1 h 2 min 5 s, shown as 1:02:05, while 65000 ms shows 01:05.
		int totalSeconds = Math.max(0, timeMs) / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
	}

	private SeekBar.OnSeekBarChangeListener _seekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// show() runs before the flag is set, so its forceUpdate still draws the current
			// position once. After that, setProgress ignores the player until the drag ends.
			show();
			_dragging = true;
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			// Calls from setProgress also arrive here with fromUser false. They must not seek, or
			// every tick would seek the player to where it already is.
			if (!fromUser || _player == null) {
				return;
			}
			int duration = _player.getMediaDuration();
			// Seeks on every move of the drag, not only on release. The time label is set here
			// because setProgress is suppressed while dragging.
			int position = (int) ((long) duration * progress / PROGRESS_MAX);
			_player.seekMediaTo(position);
			_currentTime.setText(stringForTime(position));
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			// The flag must be cleared before forceUpdate, since setProgress returns early while
			// _dragging is true.
			_dragging = false;
			forceUpdate();
			show();
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Any touch on the bar is an action.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Only ACTION_DOWN restarts the timer, once per gesture. The event is still passed on
			// to the children below.
			show();
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		_attached = true;
		// Removing first keeps a single update chain if the view is attached again while a post is
		// still pending.
		_handler.removeCallbacks(_updateRunnable);
		_handler.post(_updateRunnable);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing the flag stops the update chain from reposting. Removing both runnables keeps
		// the inactivity listener from firing after detach.
		_attached = false;
		_handler.removeCallbacks(_updateRunnable);
		_handler.removeCallbacks(_inactivityRunnable);
		super.onDetachedFromWindow();
	}
}
