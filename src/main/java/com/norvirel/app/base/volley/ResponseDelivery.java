package com.norvirel.app.base.volley;

/**
 * 定义返回请求发送的接口
 * Delivers responses and errors.
 */
public interface ResponseDelivery {
    /**
     * 发布响应结果
     *  Parses a response from the network or cache and delivers it.
     */
    public void postResponse(Request<?> request, Response<?> response);

    /**
     * Parses a response from the network or cache and delivers it. The provided Runnable will be executed after delivery.
     */
    public void postResponse(Request<?> request, Response<?> response, Runnable runnable);

    /**
     * Posts an error for the given request.
     */
    public void postError(Request<?> request, VolleyError error);
}
