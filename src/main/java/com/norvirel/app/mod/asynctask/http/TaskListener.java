/*
 * Callbacks that receive a BaseTask at its start, on progress, with its TaskResult, or when
 * cancelled.
 */
package com.norvirel.app.mod.asynctask.http;

public interface TaskListener {

	public void onPreExecute(BaseTask task);

	public void onProgressUpdate(BaseTask task, Object param);
	
	public void onPostExecute(BaseTask task, TaskResult result);

	public void onCancelled(BaseTask task);
}
