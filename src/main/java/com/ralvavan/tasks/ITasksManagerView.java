/*
 * Adds to IView a notification id and a Notification that a service can show in the foreground. It
 * also receives the progress of a list of tasks and error messages.
 */
package com.ralvavan.tasks;

import com.ralvavan.mvc.IView;

/**
 * View of a {@link TasksManager} (see {@link TasksManagerPresenter}), shown by the
 * {@link TasksManagerService} as its foreground notification.
 */
public interface ITasksManagerView extends IView {

	/**
	 * @return the id of the notification of the view.
	 */
	int getId();

	/**
	 * The notification to display under the id from getId.
	 */
	android.app.Notification getNotification();

	/**
	 * Shows the progress of the tasks.
	 * 
	 * @param t the (head) task in progress.
	 * @param progress the average progress in percent.
	 * @param nbTaskCompleted the number of tasks completed, the running one included.
	 * @param nbTasks the number of tasks.
	 * @param taskProgress the progress of the chain of t.
	 */
	void setProgress(Task<?, ?, ?> t, int progress, int nbTaskCompleted, int nbTasks, GlobalProgress taskProgress);

	void setErrorMessage(String message);
}
