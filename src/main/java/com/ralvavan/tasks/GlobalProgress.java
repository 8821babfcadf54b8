/*
 * Shared progress of a task chain: position of the running task, chain length, and the latest
 * progress value.
 */
package com.ralvavan.tasks;

public class GlobalProgress {
	int _progress;
	int _nbTasks = 1;
	Object _taskProgress;

	public int size() {
		return _nbTasks;
	}

	public int getGlobalProgress() {
		return _progress;
	}

	public Object getProgress() {
		return _taskProgress;
	}
}
