/*
 * Receives a task's end state, one of the TaskStatus values, and an error message.
 */
package com.ralvavan.tasks;

/**
 * Shows the final status of a task.
 */
public interface ITaskStatus {

	void setStatus(ITaskView.TaskStatus status);

	void setErrorMessage(String message);
}
