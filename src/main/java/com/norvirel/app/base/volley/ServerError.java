package com.norvirel.app.base.volley;

/** Indicates that the server responded with an error response. 服务错误*/
@SuppressWarnings("serial")
public class ServerError extends VolleyError {  //服务错误
    /**
     * Passes the server's response on to VolleyError with the error.
     */
    public ServerError(NetworkResponse response) {
        super(response);
    }

    public ServerError() {
        super();
    }
}
