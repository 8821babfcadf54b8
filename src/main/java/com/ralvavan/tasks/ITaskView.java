/*
 * Declares the nested TaskStatus enum with its three end states: completed, cancelled and failed.
 */
package com.ralvavan.tasks;

/**
 * View of a task; T is the type of the view identifier.
 */
public interface ITaskView<T> {

	/**
	 * Final status of a task (or of a chain of tasks).
	 */
	public enum TaskStatus {
		COMPLETED,
		CANCELLED,
		FAILED
	}
}
