package com.ralvavan.dp.reader;

import android.view.View;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

/**
 * Receives actions raised by views; implementations choose how and when each action runs.
 */
public interface AveActionListener {
	/**
	 * Trigger an AveAction
	 * 
	 * @param sender The view which fire the action
	 * @param aveAction The action to perform
	 */
	void onAveActionHappened(View sender, AveActionDescription aveAction);
}
