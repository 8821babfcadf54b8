/*
 * Wraps one MediaPlayer around a Surface made from this view's SurfaceTexture. setVideoURI and
 * onSurfaceTextureAvailable both call openVideo, which builds and prepares a player only once both
 * the URI and the surface exist, so whichever arrives last starts preparation. Control calls
 * record a target state, and the prepared callback applies it together with any pending seek, so
 * start and seekTo work before the player is ready. The player callbacks keep the state, the video
 * size and the buffer percentage, and onMeasure uses the size to keep the aspect ratio.
 */
package com.ralvavan.utils.widgets.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

/**
 * Video view drawn in a {@link TextureView}, so that it can be moved, faded and clipped like
 * any other view. It keeps the video ratio when it measures itself.
 * <p>
 * The player is prepared once both the video and the surface are there; it is released when
 * the surface goes (the view is detached).
 */
public class VideoTextureViewImpl extends TextureView implements InterfaceVideo, TextureView.SurfaceTextureListener {

	private static final String TAG = "VideoTextureViewImpl";

	/**
	 * isInPlaybackState treats PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED as states in which
	 * the player may be queried and driven.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	private Uri _uri;
	private MediaPlayer _mediaPlayer;
	private Surface _surface;
	private int _currentState = STATE_IDLE;
	/**
	 * State asked for by the caller, reached once the player is prepared.
	 */
	private int _targetState = STATE_IDLE;
	/**
	 * A seek asked for before preparation, in ms. 0 means none, so a seek to 0 before preparation
	 * is not applied later.
	 */
	private int _seekWhenPrepared = 0;
	/**
	 * Video size in pixels, 0 until the player reports it. While either side is 0, onMeasure falls
	 * back to default sizing.
	 */
	private int _videoWidth = 0;
	private int _videoHeight = 0;
	private int _currentBufferPercentage = 0;
	/**
	 * While true, getCurrentPosition returns _seekPosition instead of asking the player. seekTo
	 * sets it, and changeSeekState, release and setVideoURI clear it.
	 */
	private boolean _isSeeking = false;
	private int _seekPosition = 0;

	private MediaPlayer.OnPreparedListener _onPreparedListener;
	private MediaPlayer.OnCompletionListener _onCompletionListener;
	private MediaPlayer.OnErrorListener _onErrorListener;

	public VideoTextureViewImpl(Context context) {
		super(context);
		// The surface callbacks open and release the player, so this listener is the only thing
		// that starts playback once the view is attached.
		setSurfaceTextureListener(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	public View getView() {
		return this;
	}

	/**
	 * A TextureView draws no background: as it did for the applications made for Android 6 and
	 * older, a background set on it is ignored instead of refused.
	 */
	@Override
	public void setBackgroundDrawable(Drawable background) {
	}

	@Override
	public void setVideoURI(Uri uri) {
		_uri = uri;
		// A new video drops any pending seek and any seek position on display.
		_seekWhenPrepared = 0;
		_isSeeking = false;
		// If the surface already exists, the old player is released and a new one is prepared
		// right away.
		openVideo();
		requestLayout();
		invalidate();
	}

	@Override
	public Uri getUri() {
		return _uri;
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		_onPreparedListener = listener;
	}

	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		_onCompletionListener = listener;
	}

	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		_onErrorListener = listener;
	}

	private void openVideo() {
		if (_uri == null || _surface == null) {
			// Done again once the surface is available.
			return;
		}
		// The old player goes, but the target state is kept, so a start() asked for earlier still
		// plays the new one once it is prepared.
		release(false);
		try {
			_mediaPlayer = new MediaPlayer();
			// These are the private wrapper listeners. They update state before passing each event
			// on to the caller's listeners.
			_mediaPlayer.setOnPreparedListener(_preparedListener);
			_mediaPlayer.setOnVideoSizeChangedListener(_sizeChangedListener);
			_mediaPlayer.setOnCompletionListener(_completionListener);
			_mediaPlayer.setOnErrorListener(_errorListener);
			_mediaPlayer.setOnBufferingUpdateListener(_bufferingUpdateListener);
			// Reset so the old player's buffer figure is not reported for the new video.
			_currentBufferPercentage = 0;
			_mediaPlayer.setDataSource(getContext(), _uri);
			_mediaPlayer.setSurface(_surface);
			_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			_mediaPlayer.setScreenOnWhilePlaying(true);
			// Preparation runs in the background. _preparedListener is called when it finishes, or
			// _errorListener if it fails.
			_mediaPlayer.prepareAsync();
			_currentState = STATE_PREPARING;
		} catch (Exception e) {
			Log.w(TAG, "Unable to open content: " + _uri, e);
			// Both states become ERROR, so a later start() only records the target until openVideo
			// runs again.
			_currentState = STATE_ERROR;
			_targetState = STATE_ERROR;
			// An open failure goes through the same wrapper as player errors, so it also reaches
			// the caller's error listener.
			_errorListener.onError(_mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/**
	 * With false, what the caller asked for is kept across a reopen or suspend. With true it is
	 * forgotten, as in stopPlayback and surface destruction.
	 */
	private void release(boolean clearTargetState) {
		if (_mediaPlayer != null) {
			_mediaPlayer.reset();
			_mediaPlayer.release();
			_mediaPlayer = null;
			_currentState = STATE_IDLE;
			if (clearTargetState) {
				_targetState = STATE_IDLE;
			}
		}
		// Cleared even when there was no player.
		_isSeeking = false;
	}

	private boolean isInPlaybackState() {
		// Example: during PREPARING this is false, so getDuration returns -1 and seekTo only
		// stores the position.
		return _mediaPlayer != null && _currentState != STATE_ERROR && _currentState != STATE_IDLE && _currentState != STATE_PREPARING;
	}

	private MediaPlayer.OnPreparedListener _preparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			// The caller's listener runs before the pending seek and start, so it sees a player
			// that is prepared but not started.
			_currentState = STATE_PREPARED;
			_videoWidth = mp.getVideoWidth();
			_videoHeight = mp.getVideoHeight();
			if (_onPreparedListener != null) {
				_onPreparedListener.onPrepared(mp);
			}
			// The state is now PREPARED, so seekTo performs the real seek and clears
			// _seekWhenPrepared.
			if (_seekWhenPrepared != 0) {
				seekTo(_seekWhenPrepared);
			}
			if (_videoWidth != 0 && _videoHeight != 0) {
				requestLayout();
			}
			// Playback starts here only if start() was called while the player was preparing.
			if (_targetState == STATE_PLAYING) {
				start();
			}
		}
	};

	private MediaPlayer.OnVideoSizeChangedListener _sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			_videoWidth = width;
			_videoHeight = height;
			// A size of 0 means unknown, and the current layout is kept.
			if (_videoWidth != 0 && _videoHeight != 0) {
				requestLayout();
			}
		}
	};

	private MediaPlayer.OnCompletionListener _completionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			_currentState = STATE_PLAYBACK_COMPLETED;
			// The target also becomes COMPLETED, so reopening the video does not restart playback
			// by itself.
			_targetState = STATE_PLAYBACK_COMPLETED;
			if (_onCompletionListener != null) {
				_onCompletionListener.onCompletion(mp);
			}
		}
	};

	private MediaPlayer.OnErrorListener _errorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.w(TAG, "Error: " + what + "," + extra);
			// The caller's listener decides the return value. With no listener, true is returned,
			// which per MediaPlayer keeps the completion listener from also being called.
			_currentState = STATE_ERROR;
			_targetState = STATE_ERROR;
			if (_onErrorListener != null) {
				return _onErrorListener.onError(mp, what, extra);
			}
			return true;
		}
	};

	private MediaPlayer.OnBufferingUpdateListener _bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			_currentBufferPercentage = percent;
		}
	};

	@Override
	public void start() {
		if (isInPlaybackState()) {
			_mediaPlayer.start();
			_currentState = STATE_PLAYING;
		}
		// The target is set even when the player is not ready, so the prepared callback starts
		// playback later.
		_targetState = STATE_PLAYING;
	}

	@Override
	public void pause() {
		// Pausing is skipped when nothing is playing, but the target still becomes PAUSED, which
		// cancels a pending start.
		if (isInPlaybackState() && _mediaPlayer.isPlaying()) {
			_mediaPlayer.pause();
			_currentState = STATE_PAUSED;
		}
		_targetState = STATE_PAUSED;
	}

	@Override
	public void stopPlayback() {
		if (_mediaPlayer != null) {
			// Stopped before release(true), which also forgets the target, so a new surface
			// prepares the video without starting it.
			_mediaPlayer.stop();
		}
		release(true);
	}

	@Override
	public void suspend() {
		// The target is kept, so resume() reopens the video and starts it again if it was meant to
		// play.
		release(false);
	}

	@Override
	public void resume() {
		// Needs both the URI and the surface. Otherwise nothing happens here, and the surface
		// callback opens the video later.
		openVideo();
	}

	@Override
	public boolean isPlaying() {
		return isInPlaybackState() && _mediaPlayer.isPlaying();
	}

	@Override
	public int getCurrentPosition() {
		// The sought position takes precedence over the player's until changeSeekState(false), a
		// release or a new URI.
		if (_isSeeking) {
			return _seekPosition;
		}
		if (isInPlaybackState()) {
			return _mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	@Override
	public int getDuration() {
		if (isInPlaybackState()) {
			return _mediaPlayer.getDuration();
		}
		return -1;
	}

	@Override
	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			// _isSeeking stays true after the call returns, until changeSeekState(false), a
			// release or a new URI clears it.
			_isSeeking = true;
			_seekPosition = msec;
			_mediaPlayer.seekTo(msec);
			_seekWhenPrepared = 0;
		} else {
			// The player is not ready, so the position is kept for the prepared callback to apply.
			_seekWhenPrepared = msec;
		}
	}

	@Override
	public int getBufferPercentage() {
		// The last buffering update is reported only while a player exists, and 0 otherwise.
		if (_mediaPlayer != null) {
			return _currentBufferPercentage;
		}
		return 0;
	}

	@Override
	public void changeSeekState(boolean isSeeking) {
		_isSeeking = isSeeking;
	}

	/**
	 * Keeps the ratio of the video inside what the parent allows.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without a known video size, these default sizes from the specs are the result.
		int width = getDefaultSize(_videoWidth, widthMeasureSpec);
		int height = getDefaultSize(_videoHeight, heightMeasureSpec);
		if (_videoWidth > 0 && _videoHeight > 0) {
			int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
			int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
			int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

			// Both sides are fixed, so the box is shrunk on one side to the video ratio. Example:
			// 1920×1080 in a 1000×1000 box gives 1920·1000 > 1000·1080, so height becomes
			// 1000·1080/1920 = 562.
			if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
				width = widthSpecSize;
				height = heightSpecSize;
				// Too wide: narrower. Too tall: lower.
				if (_videoWidth * height < width * _videoHeight) {
					width = height * _videoWidth / _videoHeight;
				} else if (_videoWidth * height > width * _videoHeight) {
					height = width * _videoHeight / _videoWidth;
				}
			} else if (widthSpecMode == MeasureSpec.EXACTLY) {
				// Width is fixed, so height follows the ratio, and both shrink if an AT_MOST
				// height is exceeded. Example: 1920×1080 at width 800 gives height 450. With a
				// limit of 300, width becomes 300·1920/1080 = 533.
				width = widthSpecSize;
				height = width * _videoHeight / _videoWidth;
				if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
					height = heightSpecSize;
					width = height * _videoWidth / _videoHeight;
				}
			} else if (heightSpecMode == MeasureSpec.EXACTLY) {
				// Height is fixed, so width follows the ratio and is then shrunk to fit an AT_MOST
				// width.
				height = heightSpecSize;
				width = height * _videoWidth / _videoHeight;
				if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
					width = widthSpecSize;
					height = width * _videoHeight / _videoWidth;
				}
			} else {
				// No side is fixed, so the video's own size is used, cut to each AT_MOST limit in
				// turn, height first. UNSPECIFIED sides have no limit.
				width = _videoWidth;
				height = _videoHeight;
				if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
					height = heightSpecSize;
					width = height * _videoWidth / _videoHeight;
				}
				if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
					width = widthSpecSize;
					height = width * _videoHeight / _videoWidth;
				}
			}
		}
		// Integer division rounds down, so a side can be one pixel short of the exact ratio.
		setMeasuredDimension(width, height);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		// The Surface is kept until the texture is destroyed. Opening here covers a URI that was
		// set before the view was attached.
		_surface = new Surface(surfaceTexture);
		openVideo();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		// The player is released before the surface it draws on, and the target is cleared, so a
		// reattached view prepares the video without starting it.
		release(true);
		if (_surface != null) {
			_surface.release();
			_surface = null;
		}
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	}
}
