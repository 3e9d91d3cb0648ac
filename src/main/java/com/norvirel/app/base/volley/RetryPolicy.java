package com.norvirel.app.base.volley;

/**
 * 错误重发定义，timeOut 和重发次数
 * Retry policy for a request.
 */
public interface RetryPolicy { //超时与重试次数
    /**
     * Returns the current timeout.
     */
    public int getCurrentTimeout();

    /**
     * Returns the current retry count.
     */
    public int getCurrentRetryCount();

    /**
     * Prepares for the next retry by applying a backoff to the timeout.
     * @param error The error code of the last attempt.
     */
    public void retry(VolleyError error) throws VolleyError;
}
