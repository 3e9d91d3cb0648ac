package com.norvirel.app.base.volley.toolbox;

import com.norvirel.app.base.volley.Request;
import com.norvirel.app.base.volley.Response;

/**
 * A request with an optional JSON body whose response is parsed into T by the subclass.
 */
public abstract class JsonRequest<T> extends Request<T> {
    private final Response.Listener<T> mListener;
    /** JSON text sent as the body, or null for none. */
    private final String mRequestBody;

    /**
     * The body is kept as text; the success listener is held here while failures go to Request.
     */
    public JsonRequest(int method, String url, String requestBody, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        mRequestBody = requestBody;
    }
}
