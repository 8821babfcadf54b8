/*
 * Adds microphone recording to the sound element, saving AMR-NB audio in a 3GP file. A second
 * controller shows elapsed time and an input-level bar while recording, in place of the playback
 * controller. load picks _FileName, either the description's file name or a generated cache path,
 * which recording, deletion and loadMedia then use. While recording, updateCurrentTime ticks every
 * 100 ms and a level loop repeats: poll getMaxAmplitude, animate the bar from the previous level
 * to the new one over 150 ms, and when the animation ends, poll again. stopRecording clears _Flag,
 * which ends both loops, then releases the recorder and prepares the player on the new file
 * without starting it.
 */
package com.ralvavan.dp.reader.layoutelements.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.controller.AVEDocumentController;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;
import com.ralvavan.easing.Easing;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.media.MediaControllerRecorderView;

import java.io.File;
import java.io.IOException;

public class LESoundRecorder extends LESound implements SoundRecorderInterface, AnimationMultiple.AnimationMultipleListener {

    /**
     * Bundle key that carries the amplitude from the poll to _handler.
     */
    private final String PROGRESS_BAR = "ProgressBarId";

    /**
     * True while recording; the time ticker and the amplitude poll stop as soon as it is false.
     */
    private Boolean _Flag = true;

    private long _beginTime = 0;
    private long _currentTime = 0;

    private MediaRecorder _Recorder = null;

    private String _FileName;
    private MediaControllerRecorderView _mediaControllerRecorderView;

    private final int STATE_RECORD = 1;
    private final int STATE_PLAY = 2;
    private final int STATE_WAIT = 3;
    private final int STATE_INDETERMINATE = 0;

    private File _testFile;
    /**
     * Tracks whether the recording file is expected to exist; set by load, stopRecording and
     * deleteRecord.
     */
    private Boolean _hasFile = true;
    private Thread _thread;
    /**
     * Starts at STATE_INDETERMINATE's value 0; only STATE_RECORD is tested, to block or allow
     * actions.
     */
    private int _currentState = 0;
    /**
     * Previous level, used as the starting point of the next bar animation.
     */
    private int lastAmplitude = 0;
    /**
     * One-element arrays reused by every animation as the start, target and working values.
     */
    private float[] _fromVal = new float[1];
    private float[] _toVal = new float[1];
    private float[] _tempVal = new float[1];
    /**
     * Animation length in ms, which also paces the amplitude polls, because each poll waits for
     * the previous animation to end.
     */
    private int _time = 150;

    private AnimationMultiple _animation = new AnimationMultiple();

    /**
     * Runs on the looper of the thread that built the element; a level of 8000 after 1000 moves
     * the bar linearly from 1000 to 8000 over 150 ms, stopping any animation still running first.
     */
    Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int amplitude = msg.getData().getInt(PROGRESS_BAR);
            if (_animation.isAnimationRunning()) {
                _animation.stopAnimation();
            }
            _fromVal[0] = lastAmplitude;
            _toVal[0] = amplitude;
            _animation.startAnimation(_fromVal, _toVal, _tempVal, _time);
            lastAmplitude = amplitude;

        }
    };

    public LESoundRecorder(Context context) {
        super(context);

        _mediaControllerRecorderView = new MediaControllerRecorderView(getContext());
        // Placed over the same top 32 dips as the playback controller and hidden until recording
        // starts.
        addView(_mediaControllerRecorderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(getContext(), 32), Gravity.TOP));
        _mediaControllerRecorderView.setVisibility(View.GONE);
        loadMedia();

        _animation.setAnimationEasing(Easing.LINEAR);
        _animation.addAnimationMultipleListener(this);
    }

    @Override
    public void startRecording() {
        // Ignored while a recording is already running.
        if (this._currentState != STATE_RECORD) {
            _mediaControllerView.setVisibility(View.GONE);
            _mediaControllerRecorderView.setVisibility(View.VISIBLE);
            if (_mediaPlayer != null) {
                _mediaPlayer.stop();
            }
            _Recorder = new MediaRecorder();
            _Recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            _Recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            // Writes to _FileName, so load must have run first; an existing recording at that path
            // is replaced.
            _Recorder.setOutputFile(_FileName);
            _Recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            try {
                _Recorder.prepare();
            } catch (IOException e) {
                // After a failed prepare, loadMedia reloads whatever file is at the path.
                Log.e("LESoundRecorder", "prepare() failed");
                _Recorder.release();
                _Recorder = null;
                _mediaControllerView.setVisibility(View.VISIBLE);
                _mediaControllerRecorderView.setVisibility(View.GONE);
                loadMedia();
                return;
            }
            // On prepare failure the recorder is released and the player controller restored.
            _currentTime = 0;
            // Elapsed time is measured from this wall-clock start.
            _beginTime = System.currentTimeMillis();
            _Recorder.start();
            _mediaControllerRecorderView.postDelayed(updateCurrentTime, 100);
            // _Flag must be true before the poll is posted, or the first poll would exit at once.
            _Flag = true;
            _mediaControllerRecorderView.getProgressBar().setMax(32767);
            post(_measureSoundAmplitude2);

            this._currentState = STATE_RECORD;
        }
    }

    @Override
    public void stopRecording() {

        // Only acts while recording; MediaRecorder.stop throws a RuntimeException when no valid
        // audio was captured, for example when stopped right after start, and the recorder is
        // still released.
        if (this._currentState == STATE_RECORD) {
            _mediaControllerView.setVisibility(View.VISIBLE);
            _mediaControllerRecorderView.setVisibility(View.GONE);
            _Flag = false;
            Log.e("LESoundRecorder", "STOPRECORD");
            try {
                _Recorder.stop();
            } catch (RuntimeException e) {
                Log.e("LESoundRecorder", "stop() failed");
            }
            _Recorder.release();
            _Recorder = null;
            // Moves to the waiting state and prepares the player on the new file.
            this._currentState = STATE_WAIT;
            _hasFile = true;
            loadMedia();
        }
    }

    @Override
    public void deleteRecord() {
        if (this._currentState != STATE_RECORD) {
            _testFile = new File(_FileName);
            if (_testFile.exists()) {
                _testFile.delete();
                // Clearing _isMediaLoaded makes the next play request go through a full load.
                _isMediaLoaded = false;
                _hasFile = false;
            }
            if (_mediaPlayer != null) {
                _mediaPlayer.stop();
            }
            loadMedia();
            _mediaControllerView.forceUpdate();
        } else {
            // Still recording: stop first, then delete
            stopRecording();
            // stopRecording has set STATE_WAIT, so this second call takes the first branch and
            // recurses only once.
            deleteRecord();
        }
    }

    @Override
    public void load() {
        super.load();
        String path = _layoutElementDescription._fileSource.getFileName();
        // An empty file name means a per-element recording in the document cache, whose existence
        // sets _hasFile; any other name is used as it is and assumed to exist.
        if (path.equals("")) {
            BuildRecordPath();
            _testFile = new File(_FileName);
            if (_testFile.exists()) {
                _hasFile = true;
            } else {
                _hasFile = false;
            }
        } else {
            _FileName = path;
            _hasFile = true;
        }
    }

    public void BuildRecordPath() {
        // Builds "<documentPath>_cache/record_LE<viewId>.3gp", so view id 7 gives record_LE7.3gp;
        // mkdir creates only the last directory level and its result is not checked.
        _FileName = AVEDocumentController.getDocumentController().getDocumentPath() + "_cache/";
        File testFile = new File(_FileName);
        testFile.mkdir();
        _FileName += "record_LE" + getId() + ".3gp";
    }

    /**
     * Unlike loadMediaAndStart, this always opens _FileName as a plain path and leaves the caption
     * alone; a failure only marks the media as not loaded.
     */
    public void loadMedia() {
        post(new Runnable() {

            @Override
            public void run() {
                _isSeekable = true;
                _isMediaLoaded = true;
                subscribeChannelAccess(_layoutElementDescription.getChannel(), LESoundRecorder.this);
                try {
                    if (_mediaPlayer != null) {
                        _mediaPlayer.release();
                    }
                    _mediaPlayer = new MediaPlayer();
                    _mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    _mediaPlayer.setOnPreparedListener(LESoundRecorder.this);
                    _mediaPlayer.setOnCompletionListener(LESoundRecorder.this);
                    _mediaPlayer.setOnErrorListener(LESoundRecorder.this);

                    _mediaPlayer.setLooping(_layoutElementDescription.isLoop());

                    _mediaPlayer.setDataSource(_FileName);

                    _mediaPlayer.prepare();
                } catch (IOException e) {
                    _isMediaLoaded = false;
                    e.printStackTrace();
                    if (_hasFile) {
                    }
                } catch (Exception e) {
                    _isMediaLoaded = false;
                    e.printStackTrace();
                    if (_hasFile) {
                    }
                }

            }
        });
    }

    /**
     * Blocks the thread that runs it in a loop, sleeping 150 ms per turn until _Flag is false, and
     * sends each nonzero level to _handler reusing one Bundle.
     */
    Runnable _measureSoundAmplitude = new Runnable() {
        Message myMessage;
        Bundle messageBundle = new Bundle();

        @Override
        public void run() {
            _mediaControllerRecorderView.getProgressBar().setMax(32767);
            _mediaControllerRecorderView.getProgressBar().setVisibility(View.VISIBLE);
            while (_Flag) {
                SystemClock.sleep(150);
                if (_Recorder != null && _Flag) {

                    int amplitude = _Recorder.getMaxAmplitude();

                    if (amplitude != 0) {
                        myMessage = _handler.obtainMessage();
                        messageBundle.putInt(PROGRESS_BAR, amplitude);
                        myMessage.setData(messageBundle);
                        _handler.sendMessage(myMessage);
                    }
                }
            }
        }
    };

    /**
     * One poll per run; getMaxAmplitude returns 0 on its first call, so a zero reading reposts
     * this poll at once, while a nonzero reading goes to _handler, whose animation end schedules
     * the next poll.
     */
    Runnable _measureSoundAmplitude2 = new Runnable() {
        Message myMessage;
        Bundle messageBundle = new Bundle();

        @Override
        public void run() {

            if (_Recorder != null && _Flag) {

                int amplitude = _Recorder.getMaxAmplitude();

                if (amplitude != 0) {

                    myMessage = _handler.obtainMessage();
                    messageBundle.putInt(PROGRESS_BAR, amplitude);
                    myMessage.setData(messageBundle);
                    _handler.sendMessage(myMessage);
                } else {
                    post(_measureSoundAmplitude2);
                }
            }
        }
    };

    Runnable updateCurrentTime = new Runnable() {

        @Override
        public void run() {
            if (_Flag) {
                // Elapsed milliseconds since _beginTime, formatted by the controller, refreshed
                // every 100 ms until _Flag is cleared.
                _currentTime = System.currentTimeMillis() - _beginTime;
                _mediaControllerRecorderView.getCurrentTime().setText(_mediaControllerRecorderView.stringForTime((int) _currentTime));
                postDelayed(updateCurrentTime, 100);
            }
        }

    };

    @Override
    public void onAnimationMultipleStarted(Object sender) {

    }

    @Override
    public void onAnimationMultipleChanged(Object sender, float[] values) {
        // Each animation frame's value is cast to int and drawn as bar progress.
        _mediaControllerRecorderView.getProgressBar().setProgress((int) values[0]);

    }

    @Override
    public void onAnimationMultipleEnded(Object sender) {
        // Closes the poll-and-animate loop; the poll itself stops once _Flag is false or the
        // recorder is gone.
        post(_measureSoundAmplitude2);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Same as the parent's onPrepared except that playback never starts here; the user starts
        // it with the controller.
        _mediaPlayerPrepared = true;
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setLooping(_layoutElementDescription.isLoop());
        if (_forceSeekTo != 0) {
            _isSeekReady = false;
            _mediaPlayer.seekTo(_forceSeekTo);
        } else {
            _isSeekReady = true;
        }

        _mediaControllerView.forceUpdate();

    }

    @Override
    public void onStart() {
        // Autoplay only prepares the recording, because this onPrepared never calls start, yet
        // performStarted is still reported.
        if (_layoutElementDescription.isAutoPlay()) {
            loadMedia();
            performStarted();
        }
    }

}
