package com.ralvavan.tasks;

import android.content.Context;

/**
 * Builds the view showing the final status of a task.
 */
public interface TaskViewFactory {

	/**
	 * @return the status view of the task, or null for none.
	 */
	ITaskStatus create(Context context, Task<?, ?, ?> task);
}
