/*
 * Plays one audio file through an Android MediaPlayer and shows a controller bar whose callbacks
 * drive play, pause and seek. loadMediaAndStart posts a task that builds and prepares a new player
 * on the UI thread. onPrepared then applies any pending seek and starts playback, either at once
 * or after the autoplay delay. Until the player is prepared, the duration, position, playing and
 * buffer queries return 0 or false, and seek requests are stored or dropped. destroy, resetMedia
 * and error handling leave the channel, reset the flags through initialize and release the player.
 */
package com.ralvavan.dp.reader.layoutelements.sound;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.visitor.LESoundVisitor;
import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementVisitor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.media.MediaControllerView;

/**
 * LESound to play an Sound.
 * 
 */
public class LESound extends LayoutElementMedia<LESoundDescription> implements MediaPlayer.OnPreparedListener, MediaControllerView.MediaPlayerViewListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener {


    /**
     * Null until the first load, and null again after releaseMediaPlayer; loadMediaAndStart
     * replaces it on each load.
     */
    protected MediaPlayer _mediaPlayer;

    /**
     * Set only in onPrepared and cleared by initialize; every query or control that touches the
     * player checks it first.
     */
    protected boolean _mediaPlayerPrepared;
    /**
     * True only when onPause paused this player, so onResume restarts playback only if the host's
     * pause interrupted it.
     */
    protected boolean _isPauseActivated;
    /**
     * False while a seek or network buffering is in progress; seekMediaTo drops requests until
     * onSeekComplete or MEDIA_INFO_BUFFERING_END sets it back.
     */
    protected boolean _isSeekReady;
    /**
     * Set to true on each load and cleared only by MEDIA_INFO_NOT_SEEKABLE.
     */
    protected boolean _isSeekable;
    /**
     * startMedia uses this flag to choose between starting the existing player and building a new
     * one; a failed load clears it, so the next play request retries the load.
     */
    protected boolean _isMediaLoaded;

    protected int _currentBufferPercent;
    /**
     * Milliseconds to seek to in onPrepared; 0 means no pending seek, so a request to seek to 0
     * before preparation is not replayed.
     */
    protected int _forceSeekTo;

    protected MediaControllerView _mediaControllerView;

    /**
     * LESound Constructor
     * 
     * @param context
     *        Context of this view.
     */
    public LESound(Context context) {
        super(context);
        // Resets the flags before the first layout or callback can read them.
        initialize();
        // 32 dips is the minimum height enforced throughout; on a screen where one dip is 2 px,
        // that is 64 px.
        setMinimumHeight(Pixels.convertDipsToPixels(context, 32));
        _mediaControllerView = new MediaControllerView(getContext(), false);
        _mediaControllerView.setAlwaysShown(true);
        _mediaControllerView.setMediaPlayer(this);
        addView(_mediaControllerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(context, 32), Gravity.TOP));
    }

    /**
     * Resets only the flags and the pending seek and leaves the player alone, so callers release
     * it separately.
     */
    public void initialize() {
        _isPauseActivated = false;
        _mediaPlayerPrepared = false;
        _isMediaLoaded = false;
        _forceSeekTo = 0;

        setAllowedStart(false);
    }

    /**
     * Release the Media Player.
     */
    public void releaseMediaPlayer() {
        // The field is cleared after release so that later null checks skip the dead player.
        if (_mediaPlayer != null) {
            _mediaPlayer.stop();
            _mediaPlayer.release();
            _mediaPlayer = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The controller height is the smaller of the view height and 32 dips; with 32 dips at 64
        // px, h=40 gives a 40 px bar and h=100 gives a 64 px bar.
        if (h < Pixels.convertDipsToPixels(getContext(), 32)) {
            _mediaControllerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h, Gravity.TOP));
            _mediaControllerView.invalidate();
        } else {
            _mediaControllerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(getContext(), 32), Gravity.TOP));
            _mediaControllerView.invalidate();
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Only explicit heights are raised to 32 dips; the negative MATCH_PARENT and WRAP_CONTENT
        // constants fail the >= 0 test and pass unchanged.
        if (params.height >= 0 && params.height < Pixels.convertDipsToPixels(getContext(), 32)) {
            params.height = Pixels.convertDipsToPixels(getContext(), 32);
        }
        super.setLayoutParams(params);
    }

    @Override
    public void updateBounds() {
        FrameLayout.LayoutParams layoutElementParam = ((FrameLayout.LayoutParams) getLayoutParams());
        layoutElementParam.width = (int) _bounds.size.width;
        // A bounds height of 10 px still yields 32 dips, so the controller always fits.
        layoutElementParam.height = Math.max((int) (_bounds.size.height), Pixels.convertDipsToPixels(getContext(), 32));
        layoutElementParam.setMargins((int) _bounds.origin.x, (int) _bounds.origin.y, 0, 0);

        requestLayout();
    }

    @Override
    public void load() {
        // Loading only applies visibility; no media is opened until playback is requested.
        setVisibility(getDPVisibility() ? VISIBLE : INVISIBLE);
    }

    @Override
    public void preload() {

    }

    @Override
    public void cancelLoading() {

    }

    @Override
    public void destroy() {
        // The channel is left first, then the flags are reset, and last the player is stopped and
        // released.
        LESound.unsubscribeChannelAccess(_layoutElementDescription.getChannel(), this);
        this.initialize();
        this.releaseMediaPlayer();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (_layoutElementDescription.isAutoPlay()) {
            // The load is posted, so performStarted is reported before the player exists and
            // before the autoplay delay runs.
            loadMediaAndStart();
            performStarted();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending delayed autoplay start so that it cannot begin playback while the host
        // is paused.
        removeCallbacks(playDelayedRunnable);
        if (isMediaPlaying()) {
            // The position is saved in _forceSeekTo so that a recreated player resumes there in
            // onPrepared.
            _forceSeekTo = _mediaPlayer.getCurrentPosition();
            _mediaPlayer.pause();
            _isPauseActivated = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (_isPauseActivated) {
            // Restarts only a player that onPause paused.
            _mediaPlayer.start();
            _isPauseActivated = false;
        }
    }

    /**
     * Prepare the media player with the correct resource path.
     */
    public void loadMediaAndStart() {
        // Posted to the view's queue, so this method returns before the player exists; callers
        // must wait for onPrepared.
        post(new Runnable() {

            @Override
            public void run() {
                _isSeekable = true;
                _isMediaLoaded = true;
                subscribeChannelAccess(_layoutElementDescription.getChannel(), LESound.this);
                if (_mediaPlayer != null) {
                    _mediaPlayer.release();
                }
                try {
                    _mediaPlayer = new MediaPlayer();
                    _mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                    _mediaPlayer.setOnPreparedListener(LESound.this);
                    _mediaPlayer.setOnCompletionListener(LESound.this);
                    _mediaPlayer.setOnErrorListener(LESound.this);

                    _mediaPlayer.setLooping(_layoutElementDescription.isLoop());

                    _mediaControllerView.setCaption(_layoutElementDescription.getCaption());

                    String path = _layoutElementDescription.getFilePath();
                    if (path.startsWith("http://")) {
                        _mediaPlayer.setDataSource(path);
                    } else {
                        _mediaPlayer.setDataSource(getContext().getApplicationContext(), Uri.parse(path));
                    }
                    // prepare() is synchronous, so this blocks the UI thread until the media is
                    // ready or throws.
                    _mediaPlayer.prepare();
                } catch (Exception e) {
                    // Any failure shows the error caption, marks the media as not loaded and runs
                    // the reset path of onError with zero codes.
                    _mediaControllerView.setCaption(getContext().getResources().getString(R.string.afdpreader_cant_read_file));
                    _isMediaLoaded = false;
                    e.printStackTrace();
                    LESound.this.onError(_mediaPlayer, 0, 0);
                }

            }
        });
    }

    @Override
    public void onParentVisibleRectChange(Constants.Rect visibleRect, Constants.Rect parentRect) {

    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        _mediaPlayerPrepared = true;
        // The buffering, seek and info listeners are attached only after preparation, so their
        // callbacks never see an unprepared player.
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setLooping(_layoutElementDescription.isLoop());
        // A pending seek, for example 5000 ms saved by onPause or goToMedia, makes seeks wait
        // until onSeekComplete.
        if (_forceSeekTo != 0) {
            _isSeekReady = false;
            _mediaPlayer.seekTo(_forceSeekTo);
        } else {
            _isSeekReady = true;
        }

        // With autoplay, the start waits getAutoPlayDelay() milliseconds; otherwise this load came
        // from a play request, so playback starts at once.
        if (_layoutElementDescription.isAutoPlay()) {
            postDelayed(playDelayedRunnable, _layoutElementDescription.getAutoPlayDelay());
        } else {
            _mediaPlayer.start();
        }

        _mediaControllerView.forceUpdate();
    }

    Runnable playDelayedRunnable = new Runnable() {

        @Override
        public void run() {
            // Checks again because the player may have been released or reset during the delay.
            if (_mediaPlayer != null && _mediaPlayerPrepared)
                _mediaPlayer.start();
        }
    };

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Only the three buffering and seekability codes count as handled; any other code returns
        // false.
        boolean isHandled = false;
        if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
            isHandled = true;
            _isSeekable = false;
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            isHandled = true;
            _isSeekReady = false;
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            isHandled = true;
            _isSeekReady = true;
        }
        return isHandled;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        _currentBufferPercent = percent;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        _isSeekReady = true;
    }

    /**
     * To start the current media.
     */
    public void mediaStarted() {
        // Requests before preparation are ignored; the channel is joined again if onMediaPaused
        // left it.
        if (_mediaPlayerPrepared) {
            if (!isChannelAccessSubscribed(_layoutElementDescription.getChannel(), this)) {
                subscribeChannelAccess(_layoutElementDescription.getChannel(), this);
            }
            _mediaPlayer.start();
            _mediaControllerView.forceUpdate();
            performStarted();
        }
    }

    @Override
    public void onMediaStarted() {
        // The controller's play button goes through startMedia, so the first press loads the
        // media.
        startMedia();

    }

    @Override
    public void onMediaPaused() {
        // The channel is left even when the player is not yet prepared.
        unsubscribeChannelAccess(_layoutElementDescription.getChannel(), this);
        if (_mediaPlayerPrepared) {
            _mediaPlayer.pause();
            performPaused();
        }
    }

    @Override
    public int getMediaDuration() {
        int duration = 0;
        if (_mediaPlayerPrepared) {
            duration = _mediaPlayer.getDuration();
        }
        return duration;
    }

    @Override
    public int getMediaCurrentPosition() {
        int currentPosition = 0;
        if (_mediaPlayerPrepared) {
            currentPosition = _mediaPlayer.getCurrentPosition();
        }
        return currentPosition;
    }

    @Override
    public void seekMediaTo(int position) {
        // A request made while a seek or buffering is in progress is dropped, not queued.
        if (_mediaPlayerPrepared && _isSeekReady && _isSeekable) {
            _isSeekReady = false;
            _mediaPlayer.seekTo(position);
        }
    }

    @Override
    public boolean isMediaPlaying() {
        boolean isPlaying = false;
        if (_mediaPlayerPrepared) {
            isPlaying = _mediaPlayer.isPlaying();
        }
        return isPlaying;
    }

    public boolean canPause() {
        return true;
    }

    public boolean canSeekBackward() {
        return true;
    }

    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getMediaBufferPercentage() {
        int bufferPercentage = 0;
        // Returns 0 before preparation even if a buffering update has already arrived.
        if (_mediaPlayerPrepared) {
            bufferPercentage = _currentBufferPercent;
        }
        return bufferPercentage;
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return null;
    }

    @Override
    public void pauseMedia() {
        this.onMediaPaused();
    }

    @Override
    public void startMedia() {
        if (_isMediaLoaded) {
            mediaStarted();
        } else {
            loadMediaAndStart();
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
    public void goToMedia(int targetPosition) {
        // goToMedia(5000) before preparation stores 5000, and onPrepared then seeks there.
        if (_mediaPlayerPrepared) {
            seekMediaTo(targetPosition);
        } else {
            _forceSeekTo = targetPosition;
        }
    }

    @Override
    public void resetMedia() {
        // Same teardown order as destroy, followed by a stopped event.
        unsubscribeChannelAccess(_layoutElementDescription.getChannel(), this);
        this.initialize();
        this.releaseMediaPlayer();
        performStopped();
    }

    @Override
    public void accept(LayoutElementVisitor v) {
        // Visitors that implement LESoundVisitor get the concrete type; any other visitor falls
        // back to the parent's handling.
        if (v instanceof LESoundVisitor) {
            ((LESoundVisitor) v).visit(this);
        } else {
            super.accept(v);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        // getContext() is cast to Activity, so this element needs an Activity context; the reset
        // is run on the UI thread whatever thread reports the error.
        Log.e("LESound", "onError : " + what + ", " + extra);

        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LESound.unsubscribeChannelAccess(_layoutElementDescription.getChannel(), LESound.this);
                _mediaPlayerPrepared = false;
                _forceSeekTo = 0;
                resetMedia();
            }
        });
        // Returning true means MediaPlayer will not call the completion listener itself, so
        // completion is signalled here directly.
        this.onCompletion(_mediaPlayer);
        return true;
    }

}
