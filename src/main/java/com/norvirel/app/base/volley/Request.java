package com.norvirel.app.base.volley;

/**
 * A network request whose raw response is parsed into T.
 */
public abstract class Request<T> {
    /** HTTP method code; 0 is GET. */
    private final int mMethod;
    private final String mUrl;
    private final Response.ErrorListener mErrorListener;

    /**
     * The error listener lives here; success delivery is left to subclasses such as JsonRequest.
     */
    public Request(int method, String url, Response.ErrorListener listener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = listener;
    }

    /**
     * Parses the raw network response into the type of this request; called on a worker thread.
     */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);
}
