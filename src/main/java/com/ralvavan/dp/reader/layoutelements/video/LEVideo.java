/*
 * A page element that shows an alternate image until playback is asked for, then swaps in a frame
 * holding the video view, a wait spinner and a bottom control bar. Playback starts from a delayed
 * autoplay in onStart, a tap, a media action or startMedia. loadMediaAndStart sets the video URI,
 * and onPrepared stores the MediaPlayer and hands off to performStartVideo, which applies looping,
 * any pending seek and the start. _mediaPlayerPrepared gates the player queries and commands, so
 * duration, position and buffer read 0 before preparation. onPause suspends the video and saves
 * its position in _forceSeekTo, which performStartVideo seeks to once prepared; errors and resets
 * fall back to the image layer.
 */
package com.ralvavan.dp.reader.layoutelements.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.controller.AVEDocumentController;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.visitor.LEVideoVisitor;
import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementVisitor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.media.MediaControllerView;
import com.ralvavan.utils.media.MediaControllerView.FullScreenListener;
import com.ralvavan.utils.media.MediaControllerView.MediaPlayerViewListener;
import com.ralvavan.utils.media.MediaControllerView.OnInactivityListener;
import com.ralvavan.utils.widgets.video.InterfaceVideo;
import com.ralvavan.utils.widgets.video.VideoFactory;
import com.ralvavan.utils.widgets.video.VideoTextureViewImpl;

/**
 * Set as the MediaPlayer's buffering, seek, size and info listener in performStartVideo, and as
 * the video view's prepared, completion and error listener in loadMediaAndStart.
 */
public class LEVideo extends LayoutElementMedia<LEVideoDescription> implements OnPreparedListener,
		OnVideoSizeChangedListener, MediaPlayerViewListener, FullScreenListener, OnErrorListener,
		OnSeekCompleteListener, OnBufferingUpdateListener, OnInfoListener {

	/**
	 * Player handed over by onPrepared; null until then and after initialize, in which case
	 * performStartVideo does nothing.
	 */
	private MediaPlayer _mediaPlayer;
	/**
	 * Set when onPause suspends a prepared video, so onResume calls resume once and then clears
	 * it.
	 */
	private boolean _isPauseActivated;
	/**
	 * True from onPrepared until onPause, destroy or resetMedia; the player queries and commands
	 * below check it first.
	 */
	private boolean _mediaPlayerPrepared;
	/**
	 * Set by loadMediaAndStart and cleared by initialize; startMedia uses it to choose between
	 * restarting the loaded video and loading it again.
	 */
	private boolean _isMediaLoaded;
	/**
	 * Cleared when the player reports MEDIA_INFO_NOT_SEEKABLE, after which seekMediaTo ignores
	 * requests until the next load.
	 */
	private boolean _isSeekable;
	/**
	 * Allows one seek at a time: false while a seek or buffering runs, true again on
	 * onSeekComplete or MEDIA_INFO_BUFFERING_END.
	 */
	private boolean _isSeekReady;
	private int _currentBufferPercent;
	private FrameLayout _videoLayout;
	private MediaControllerView _mediaControllerView;
	/**
	 * Tracks whether the control bar was faded in, so a tap knows whether to show or hide it.
	 */
	private boolean _mediaControllerViewIsVisible;
	private InterfaceVideo _videoView;

	private ProgressBar _progressBar;
	private Animation _fadeInAnim;
	private Animation _fadeOutAnim;

	/**
	 * Video size from onVideoSizeChanged; 0 until the player reports it.
	 */
	private int _reelVideoWidth;
	private int _reelVideoHeight;
	/**
	 * Position to seek to after preparation, 0 meaning none; e.g. goToMedia(5000) before
	 * preparation stores 5000, and performStartVideo seeks there once onPrepared runs.
	 */
	private int _forceSeekTo;

	/**
	 * Image layer shown whenever the video layer is hidden: before loading, after the end, on
	 * reset and on error.
	 */
	private LEImage _imageView;
	private LEVideoEventWellListener _gestureDetector;

	/**
	 * Set by onError and cleared when loading starts again; a confirmed tap on a failed video runs
	 * its FinishedMedia actions.
	 */
	private boolean _isErrorOccurred;

	public LEVideo(Context context) {
		super(context);
		// State is reset before the fade animations are loaded and the views are built.
		initialize();
		_gestureDetector = new LEVideoEventWellListener(this);
		_isErrorOccurred = false;
		buildMediaAnimations();
		buildUI();
	}

	/**
	 * Puts playback state back to unloaded; destroy and resetMedia call it too, so a later
	 * startMedia loads the file again. The start flag is re-allowed so the next preparation starts
	 * playback.
	 */
	public void initialize() {
		_mediaPlayer = null;
		_isPauseActivated = false;
		_mediaPlayerPrepared = false;
		_isMediaLoaded = false;
        _isSeekable = true;
        _isSeekReady = false;
		_currentBufferPercent = 0;
		_mediaControllerViewIsVisible = false;
		_reelVideoWidth = 0;
		_reelVideoHeight = 0;
		_forceSeekTo = 0;
		setAllowedStart(true);
	}

    /**
     * Drawing follows add order: _videoLayout is added before the image, so the image covers it;
     * inside, the bar and spinner sit above the video view. Only the image starts visible.
     */
    public void buildUI() {

        this.setBackgroundColor(Color.TRANSPARENT);

        _imageView = new LEImage(getContext());
        _imageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        _imageView.setBackgroundColor(Color.TRANSPARENT);
        _imageView.setVisibility(VISIBLE);

        _mediaControllerView = new MediaControllerView(getContext(), false);
        _mediaControllerView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        _mediaControllerView.setAlwaysShown(true);
        _mediaControllerView.setMediaPlayer(this);
        _mediaControllerView.setOnInactivityListener(_mediaControllerVisibilityChangedListener);
        _mediaControllerView.setVisibility(INVISIBLE);

        _videoView = null;
        _videoView = VideoFactory.getInterfaceVideo(getContext());

        _videoView.getView().setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        _videoView.getView().setLayoutParams(videoParams);

        _progressBar = new ProgressBar(getContext());
        _progressBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        _progressBar.setVisibility(INVISIBLE);
        _progressBar.setBackgroundResource(R.drawable.afdpreader_background_waiting);
        // Padding leaves the waiting background visible around the spinner.
        int padding = Pixels.convertPixelsToDips(getContext(), 8);
        _progressBar.setPadding(padding, padding, padding, padding);
        _progressBar.setIndeterminate(true);

        _videoLayout = new FrameLayout(getContext());
        _videoLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        _videoLayout.setVisibility(INVISIBLE);
        _videoLayout.setBackgroundColor(Color.TRANSPARENT);

        _videoLayout.addView(_videoView.getView());
        _videoLayout.addView(_mediaControllerView);
        _videoLayout.addView(_progressBar);

        this.addView(_videoLayout);
        this.addView(_imageView);
    }

	private void buildMediaAnimations() {
		this._fadeInAnim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
		this._fadeOutAnim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
	}

	public boolean isMediaPlayerPrepared() {
		return _mediaPlayerPrepared;
	}

	public boolean isErrorOccurred() {
		return _isErrorOccurred;
	}

	@Override
	public boolean needTimeToLoad() {
		return false;
	}

	@Override
	public void preload() {
	}

	/**
	 * A full image description wins; otherwise a file name relative to the document path is
	 * decoded directly; with neither, the image stays empty.
	 */
	@Override
	public void load() {
		setVisibility(getDPVisibility() ? VISIBLE : INVISIBLE);

		if (_layoutElementDescription.getAlternateImageDescription() != null) {
			_imageView.setLayoutElementDescription(_layoutElementDescription.getAlternateImageDescription());
			_imageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			_imageView.load();
		} else if (_layoutElementDescription.getAlternateImage() != null) {
			String path = AVEDocumentController.getDocumentController().getDocumentPath() + "/"
					+ _layoutElementDescription.getAlternateImage();
			_imageView.setImageBitmap(BitmapFactory.decodeFile(path));
		}

		showAlternativeImage();

		// The full-screen button is wired only when the description allows full screen.
		if (_layoutElementDescription.isCanGoFullScreen()) {
			_mediaControllerView.setFullScreenListener(this);
		}
		_mediaControllerView.setCaption(_layoutElementDescription.getCaption());
	}

	/**
	 * Pending autoplay is cancelled first so it cannot load the video after teardown; stopPlayback
	 * errors are caught so endVideo still restores the image and reports the stop.
	 */
	@Override
	public void destroy() {
		removeCallbacks(_autoPlayRunnable);
		_isAutoPlayPending = false;
		unsubscribeChannelAccess(_layoutElementDescription.getChannel(), this);
		initialize();
		try {
			_videoView.stopPlayback();
		} catch (Exception e) {
			e.printStackTrace();
		}
		endVideo();
	}

	@Override
	public void cancelLoading() {

	}

	/**
	 * Set by onStart; onPause leaves playback state alone before that.
	 */
	private boolean _LEStarted = false;

	/**
	 * True while the delayed autoplay start waits. A pause cancels the wait and a resume starts it
	 * again.
	 */
	private boolean _isAutoPlayPending = false;

	private Runnable _autoPlayRunnable = new Runnable() {

		@Override
		public void run() {
			// Cleared before loading so onResume does not post the autoplay again.
			_isAutoPlayPending = false;
			loadMediaAndStart();
		}
	};

	@Override
	public void onStart() {
		super.onStart();

		_LEStarted = true;
		// Full-screen-only videos never autoplay inline; they wait for a tap or an action. The
		// delay is taken from the description on every post.
		if (_layoutElementDescription.isAutoPlay() && !_layoutElementDescription.isFullScreenOnly()) {
			_isAutoPlayPending = true;
			postDelayed(_autoPlayRunnable, _layoutElementDescription.getAutoPlayDelay());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The posted autoplay is removed but _isAutoPlayPending is kept, so onResume posts it
		// again with the full delay.
		removeCallbacks(_autoPlayRunnable);

		if (_LEStarted) {
			setAllowedStart(false);
			if (_mediaPlayerPrepared) {
				// The start flag records whether the video was playing, so after the next
				// preparation it restarts only if it was; the position goes to _forceSeekTo for
				// the seek.
				setAllowedStart(_videoView.isPlaying());
				_forceSeekTo = _videoView.getCurrentPosition();
				_videoView.suspend();

				// Marking it unprepared makes queries return 0 and commands be stored until
				// onPrepared runs again.
				_mediaPlayerPrepared = false;
				_isPauseActivated = true;
			} else {
				setAllowedStart(false);
				_isPauseActivated = false;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (_isAutoPlayPending) {
			postDelayed(_autoPlayRunnable, _layoutElementDescription.getAutoPlayDelay());
		}

		// Resume happens only after a suspend done by onPause.
		if (_isPauseActivated) {
			_videoView.resume();
			_isPauseActivated = false;
		}
	}

	public boolean isVideoPlaying() {
        // A video counts as playing only while prepared, playing and with its view visible.
        return _mediaPlayerPrepared && _videoView.isPlaying() && (_videoView.getView().getVisibility() == View.VISIBLE);
    }

	public void startFullScreen() {
		// Full screen continues from the control bar's current progress.
		startFullScreen(_mediaControllerView.getMSecondsProgress());
	}

	private void startFullScreen(AveActionMediaGoTo aveAction) {
		// A null action starts full screen from position 0.
		startFullScreen(aveAction == null ? 0 : aveAction.getTargetPosition());
	}

	private void startFullScreen(int position) {
		boolean isFullScreenOnly = _layoutElementDescription.isFullScreenOnly();

		Intent i = new Intent(getContext(), LEVideoFullScreenActitvity.class);
		i.putExtra("ExtraFilePath", _layoutElementDescription.getFilePath());
		i.putExtra("ExtraCaption", _layoutElementDescription.getCaption());
		i.putExtra("ExtraLoop", _layoutElementDescription.isLoop());
		// Full-screen-only videos always autoplay there since they have no inline playback;
		// otherwise the flag copies whether the inline video plays.
		i.putExtra("ExtraAutoPlay", isFullScreenOnly ? true : _videoView.isPlaying());
		i.putExtra("ExtraSeekTo", position);
		i.putExtra(LEVideoFullScreenActitvity.EXTRA_DESCRIPTION, _layoutElementDescription);

		((Activity) getContext()).startActivityForResult(i, LEVideoFullScreenActitvity.REQUEST_CODE_LEVIDEO);
        ((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in, 0);
	}

	public void postLoadMediaAndStart() {
		// Loading is deferred to the view's message queue instead of running inside the caller.
		post(new Runnable() {

			@Override
			public void run() {
				loadMediaAndStart();
			}
		});
	}

	private void loadMediaAndStart() {
		String videoPath = _layoutElementDescription.getFilePath();
		// Without a file path the element goes straight to the error view.
		if (videoPath != null) {
			setAllowedStart(true);
            _isSeekable = true;
			_isMediaLoaded = true;
			_isErrorOccurred = false;
			// Subscribes to the description's channel; onMediaPaused, resetMedia and destroy
			// unsubscribe.
			subscribeChannelAccess(_layoutElementDescription.getChannel(), this);
			_mediaControllerView.setMediaPlayer(this);
			showVideoView();
			// Listeners are set before the URI so the prepared, completion and error callbacks
			// reach this element; the spinner from showVideoView stays up until onPrepared.
			_videoView.setOnPreparedListener(this);
			_videoView.setOnCompletionListener(this);
			_videoView.setOnErrorListener(this);
			_videoView.setVideoURI(Uri.parse(videoPath));
			_videoView.getView().requestFocus();
			performStarted();
		}
        else {
           showErrorView();
		}
	}

    public void toggleMediaControllerViewWithAnimation() {
        // Only while the video layer is visible, so taps on the image leave the bar alone.
        if (_videoView.getView().getVisibility() == View.VISIBLE) {
            showMediaControllerViewWithAnimation(!_mediaControllerViewIsVisible);
        }
    }

	public void showMediaControllerViewWithAnimation(boolean visible) {
		_mediaControllerView.show();
		if (visible) {
			// Fades in only from INVISIBLE and only when the description does not hide the bar;
			// fades out only from VISIBLE, so repeated calls do not restart an animation. If the
			// bar is hidden by the description the flag stays false.
			if (_mediaControllerView.getVisibility() == INVISIBLE && !_layoutElementDescription.isHiddenControlBar()) {
				_mediaControllerView.startAnimation(_fadeInAnim);
				_mediaControllerView.setVisibility(VISIBLE);
				_mediaControllerViewIsVisible = true;
			}
		} else {
			if (_mediaControllerView.getVisibility() == VISIBLE) {
				_mediaControllerView.startAnimation(_fadeOutAnim);
				_mediaControllerView.setVisibility(INVISIBLE);
				_mediaControllerViewIsVisible = false;
			}
		}
	}

	public void showWaitViewWithAnimation(boolean visible) {
		if (visible) {
			// Same guard as the control bar: the fade runs only on a real change of state.
			if (_progressBar.getVisibility() == INVISIBLE) {
				_progressBar.startAnimation(_fadeInAnim);
				_progressBar.setVisibility(VISIBLE);
			}
		} else {
			if (_progressBar.getVisibility() == VISIBLE) {
				_progressBar.startAnimation(_fadeOutAnim);
				_progressBar.setVisibility(INVISIBLE);
			}
		}
	}

	/**
	 * Brings back the image layer and reports the stop to the base class.
	 */
	private void endVideo() {
		showAlternativeImage();
		performStopped();
	}

	private void showAlternativeImage() {
		// Also undoes the black background set by showVideoView.
		setBackgroundColor(Color.TRANSPARENT);
		_imageView.setVisibility(VISIBLE);
		_videoLayout.setVisibility(INVISIBLE);
		_progressBar.setVisibility(INVISIBLE);
		_mediaControllerView.setVisibility(INVISIBLE);
		_mediaControllerViewIsVisible = false;
	}

	private void showVideoView() {
		// Black backs the video area; the spinner shows until onPrepared and the bar stays hidden
		// until a tap.
		setBackgroundColor(Color.BLACK);
		_imageView.setVisibility(INVISIBLE);
		_videoLayout.setVisibility(VISIBLE);
		_progressBar.setVisibility(VISIBLE);
		_mediaControllerView.setVisibility(INVISIBLE);
		_mediaControllerViewIsVisible = false;

		_mediaControllerView.show();
	}

	private OnInactivityListener _mediaControllerVisibilityChangedListener = new OnInactivityListener() {

		@Override
		public void onTimeout(View view) {
			// The bar's inactivity timeout fades it out.
			showMediaControllerViewWithAnimation(false);
		}
	};

	@Override
	public void onParentVisibleRectChange(Constants.Rect visibleRectF, Constants.Rect originalRectF) {

	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return _gestureDetector;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
        // The synchronous loader is told first, then the player is stored, the spinner hidden and
        // playback set up.
        if(_syncLoadListener != null) {
            _syncLoadListener.onLoadingEnd(this);
        }
		_mediaPlayer = mp;
		_mediaPlayerPrepared = true;

		showWaitViewWithAnimation(false);
		performStartVideo();
	}

	private void performStartVideo() {
		// These listeners need the MediaPlayer itself, so they can only be attached after
		// preparation.
		if (_mediaPlayer != null) {
			_mediaPlayer.setOnBufferingUpdateListener(this);
			_mediaPlayer.setOnSeekCompleteListener(this);
			_mediaPlayer.setOnVideoSizeChangedListener(this);
			_mediaPlayer.setOnInfoListener(this);

			_mediaPlayer.setLooping(_layoutElementDescription.isLoop());
			// A pending position starts a seek and blocks further seeks until onSeekComplete; with
			// none, seeking is allowed at once.
			if (_forceSeekTo != 0) {
                _isSeekReady = false;
				_mediaPlayer.seekTo(_forceSeekTo);
			}
            else {
                _isSeekReady = true;
            }

			// Skipped when the start flag was cleared, e.g. onPause on a paused video, so it comes
			// back paused at the saved position.
			if (isAllowedAutoStart()) {
				_mediaPlayer.start();
			}

			_mediaControllerView.forceUpdate();
		}
	}

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.e("LEVideo", "what : " + what + " extra : " +extra);
        boolean isHandled = false;
        // Returns true only for the three handled codes: not seekable, buffering start and
        // buffering end.
        if(what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE){
            _isSeekable = false;
            isHandled = true;
        }
        else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START){
            _isSeekReady = false;
            isHandled = true;
        }
        else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END){
            _isSeekReady = true;
            isHandled = true;
        }

        return isHandled;
    }

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		_currentBufferPercent = percent;
	}

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.e("", "onSeekComplete");
        // Re-enables seeking and hides the spinner seekMediaTo may have shown.
        _isSeekReady = true;
        _videoView.changeSeekState(false);
        showWaitViewWithAnimation(false);
    }

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		_reelVideoWidth = width;
		_reelVideoHeight = height;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public int getReelVideoWidth() {
		return _reelVideoWidth;
	}

	public int getReelVideoHeight() {
		return _reelVideoHeight;
	}

	@Override
	public void onMediaStarted() {
		// Before preparation this only reports a start; playback itself begins in
		// performStartVideo. The channel is re-subscribed if a pause dropped it.
		if (_mediaPlayerPrepared) {
			if (!isChannelAccessSubscribed(_layoutElementDescription.getChannel(), this)) {
				subscribeChannelAccess(_layoutElementDescription.getChannel(), this);
			}
            _videoView.start();
		}

		performStarted();
	}

	@Override
	public void onMediaPaused() {
		unsubscribeChannelAccess(_layoutElementDescription.getChannel(), this);
		// Before preparation the start flag is cleared so preparation does not start playback.
		if (_mediaPlayerPrepared) {
            _videoView.pause();
		} else {
			setAllowedStart(false);
		}

		performPaused();
	}

	@Override
	public int getMediaDuration() {
		return _mediaPlayerPrepared ? _videoView.getDuration() : 0;
	}

	@Override
	public int getMediaCurrentPosition() {
		return _mediaPlayerPrepared ? _videoView.getCurrentPosition() : 0;
	}

	@Override
	public void seekMediaTo(int milliseconds) {
        // Requests are dropped while unprepared, during another seek or buffering, or on an
        // unseekable stream.
        if(_mediaPlayerPrepared && _isSeekReady && _isSeekable) {
            _isSeekReady = false;

            // The spinner is shown only for the texture-view video on an m4v path; onSeekComplete
            // hides it.
            if(_videoView instanceof VideoTextureViewImpl && _videoView.getUri().getPath().endsWith("m4v")) {
                showWaitViewWithAnimation(true);
            }

            _videoView.seekTo(milliseconds);
        }
	}

	@Override
	public boolean isMediaPlaying() {
		return _mediaPlayerPrepared ? _videoView.isPlaying() : false;
	}

	@Override
	public int getMediaBufferPercentage() {
		return _mediaPlayerPrepared ? _videoView.getBufferPercentage() : 0;
	}

	@Override
	public void pauseMedia() {
		onMediaPaused();
	}

	@Override
	public void startMedia() {
		// A loaded video restarts; otherwise full-screen-only opens full screen at 0 and others
		// load inline.
		if (_isMediaLoaded) {
			onMediaStarted();
		} else {
			if (_layoutElementDescription.isFullScreenOnly()) {
				startFullScreen(0);
			} else {
				postLoadMediaAndStart();
			}
		}
	}

	@Override
	public void toggleMedia() {
		if (isMediaPlaying()) {
			onMediaPaused();
		} else {
			startMedia();
		}
	}

	@Override
	public void goToMedia(int pos) {
		// Before preparation the position is stored for performStartVideo.
		if (_mediaPlayerPrepared) {
			seekMediaTo(pos);
		} else {
			_forceSeekTo = pos;
		}
	}

	@Override
	public void goToMedia(AveActionMediaGoTo aveAction) {
		// A full-screen-only video opens full screen only when the action allows it, else the
		// action is ignored; inline videos seek, then play or pause as the action says.
		if (_layoutElementDescription.isFullScreenOnly() && aveAction.isAllowedFullScreen()) {
			startFullScreen(aveAction);
		} else if (!_layoutElementDescription.isFullScreenOnly()) {
			int pos = aveAction.getTargetPosition();
			goToMedia(pos);
			if (aveAction.isPlaying()) {
				setAllowedStart(true);
				onMediaStarted();
			} else {
				setAllowedStart(false);
				onMediaPaused();
			}
		}
	}

	@Override
	public void resetMedia() {
		setAllowedStart(true);
		initialize();
		_videoView.stopPlayback();
		unsubscribeChannelAccess(_layoutElementDescription.getChannel(), this);
		post(new Runnable() {

			@Override
			public void run() {
				endVideo();
			}
		});
	}

	@Override
	public void gotoFullScreen() {
		startFullScreen();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Closes to the image only when close-at-end is set, not looping and prepared.
		if (_layoutElementDescription.isCloseAtEnd() && !_layoutElementDescription.isLoop() && _mediaPlayerPrepared) {
			resetMedia();
		}
		super.onCompletion(mp);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("LEVideo", "onError : " + what + ", "+ extra);
		_isErrorOccurred = true;
		showErrorView();
		// Returning true marks the error handled, so MediaPlayer does not also call the completion
		// listener.
		return true;
	}

	public void showErrorView() {
        // The loader is notified only when needTimeToLoad is true.
        if(needTimeToLoad() && _syncLoadListener != null) {
            _syncLoadListener.onLoadingEnd(this);
        }
		post(new Runnable() {

			@Override
			public void run() {
				resetMedia();
				// Posted after the end of video that resetMedia posts, which clears the background.
				// The error drawable is set as background after the image is cleared, so it is the
				// only thing visible.
				post(new Runnable() {

					@Override
					public void run() {
						_imageView.setImageBitmap(null);
						showAlternativeImage();
						LEVideo.this.setBackgroundResource(R.drawable.afdpreader_video_problem);
						LEVideo.this.setPadding(0, 0, 0, 0);
					}
				});
			}
		});
	}

	@Override
	public void accept(LayoutElementVisitor v) {
		if (v instanceof LEVideoVisitor) {
			((LEVideoVisitor) v).visit(this);
		} else {
			super.accept(v);
		}
	}
}
