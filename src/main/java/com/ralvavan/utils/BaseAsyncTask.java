/*
 * Adds submit, which starts the task on AsyncTask's shared thread pool executor instead of
 * execute's default executor, passing the parameters through.
 */
package com.ralvavan.utils;

import android.os.AsyncTask;

/**
 * An {@link AsyncTask} run on the thread pool, so that tasks run in parallel: a task may wait for
 * another one (get()) without blocking it.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	/**
	 * Runs the task on {@link AsyncTask#THREAD_POOL_EXECUTOR}.
	 */
	@SafeVarargs
	public final void submit(Params... params) {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
