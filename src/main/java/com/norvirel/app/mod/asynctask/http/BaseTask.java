/*
 * Forwards AsyncTask's main-thread callbacks to one optional TaskListener, passing the task itself
 * so one listener can serve several tasks; each callback does nothing while no listener is set.
 */
package com.norvirel.app.mod.asynctask.http;

import android.os.AsyncTask;

/**
 * A request run off the main thread; its TaskListener hears of it on the main thread.
 */
public abstract class BaseTask extends AsyncTask<Void, Object, TaskResult> {

    private TaskListener mListener;

    /**
     * Set this before execute, or onPreExecute is not heard.
     */
    public void setListener(TaskListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null)
            mListener.onPreExecute(this);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // Only the first published value reaches the listener.
        if (mListener != null)
            mListener.onProgressUpdate(this, values[0]);
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        if (mListener != null)
            mListener.onPostExecute(this, result);
    }

    @Override
    protected void onCancelled() {
        if (mListener != null)
            mListener.onCancelled(this);
    }
}
