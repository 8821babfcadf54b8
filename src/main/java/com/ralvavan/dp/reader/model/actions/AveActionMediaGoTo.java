package com.ralvavan.dp.reader.model.actions;

/**
 * Internal action that moves a media to a position, then plays or pauses it; it is built by the
 * reader (return from full screen, web view timers), never parsed.
 */
public class AveActionMediaGoTo extends AveActionDescription {
	private static final long serialVersionUID = 1L;

	private int _targetPosition = 0;
	private boolean _playing = false;
	/** Whether a full-screen-only media may open its full screen view for this action. */
	private boolean _allowedFullScreen = false;

	public AveActionMediaGoTo() {
		super(AveActionDescription.SPECIAL_ACTION_TYPE_MEDIA_GOTO);
	}

	public int getTargetPosition() {
		return _targetPosition;
	}

	public void setTargetPosition(int targetPosition) {
		_targetPosition = targetPosition;
	}

	public boolean isPlaying() {
		return _playing;
	}

	public void setPlaying(boolean playing) {
		_playing = playing;
	}

	public boolean isAllowedFullScreen() {
		return _allowedFullScreen;
	}

	public void setAllowedFullScreen(boolean allowedFullScreen) {
		_allowedFullScreen = allowedFullScreen;
	}
}
