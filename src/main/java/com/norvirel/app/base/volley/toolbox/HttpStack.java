/*
 * Declares the contract for sending a Request, plus any extra headers, over HTTP and returning the
 * raw Apache HttpResponse, failing with IOException or AuthFailureError.
 */
package com.norvirel.app.base.volley.toolbox;

import com.norvirel.app.base.volley.AuthFailureError;
import com.norvirel.app.base.volley.Request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

public interface HttpStack {
    /**
     * 执行传入的request得到http请求返回结果httpResponse
     * @return the HTTP response
     */
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError;

}
