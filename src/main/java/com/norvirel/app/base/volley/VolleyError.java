package com.norvirel.app.base.volley;

/**
 * Base of all errors a request can deliver.
 */
@SuppressWarnings("serial")
public class VolleyError extends Exception {
    /** The server's response when there was one, else null. */
    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    /**
     * Use when the server answered, so handlers can read its body and headers.
     */
    public VolleyError(NetworkResponse response) {
        networkResponse = response;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
