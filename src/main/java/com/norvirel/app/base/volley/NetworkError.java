package com.norvirel.app.base.volley;

/** Indicates that the network failed while performing the request. */
@SuppressWarnings("serial")
public class NetworkError extends VolleyError {
    public NetworkError() {
        super();
    }

    /**
     * Keeps the cause; networkResponse stays null for network failures.
     */
    public NetworkError(Throwable cause) {
        super(cause);
    }
}
