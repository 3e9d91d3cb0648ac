package com.norvirel.app.base.volley;

import java.util.Map;

/**
 * Raw body and headers of one network response.
 */
public class NetworkResponse {
    /** Raw response body. */
    public final byte[] data;

    /** Response headers. */
    public final Map<String, String> headers;

    /**
     * Keeps the given array and map as they are, without copying.
     */
    public NetworkResponse(byte[] data, Map<String, String> headers) {
        this.data = data;
        this.headers = headers;
    }
}
