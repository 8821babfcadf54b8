/*
 * Start action (type 812, built by createActionDescription for "start" or "812") that stores a
 * time left and a score. getXML returns a fixed element targeting self whatever those values are.
 */
package com.ralvavan.dp.reader.model.actions;

public class AveActionStartGame extends AveActionDescription implements IAveActionXML {
	private static final long serialVersionUID = 1L;
	
	private int _timeLeft;
	private int _score;

	public int getTimeLeft() {
		return _timeLeft;
	}
	
	public void setTimeLeft(int timeLeft) {
		_timeLeft = timeLeft;
	}
	
	public int getScore() {
		return _score;
	}
	
	public void setScore(int score) {
		_score = score;
	}
	
	public AveActionStartGame() {
		super(AveActionDescription.ACTION_TYPE_START);
	}
	
	@Override
	public String getXML() {
		return "<action targetId='self' name='start' />";
	}
}
