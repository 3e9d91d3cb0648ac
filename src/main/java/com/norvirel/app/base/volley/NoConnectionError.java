package com.norvirel.app.base.volley;

/**
 * Indicates that there was no connection available to perform the network request.
 */
public class NoConnectionError extends NetworkError {  //基类是NetworkError
    public NoConnectionError() {
        super();
    }

    /**
     * Passes the underlying failure to NetworkError as the cause.
     */
    public NoConnectionError(Throwable reason) {
        super(reason);
    }
}
