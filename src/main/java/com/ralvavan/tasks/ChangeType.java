/*
 * Two constants tell whether a task was added to or removed from the list.
 */
package com.ralvavan.tasks;

/**
 * Kind of change of the list of tasks of a {@link TasksManager}.
 */
public enum ChangeType {
	ADDED,
	REMOVED
}
