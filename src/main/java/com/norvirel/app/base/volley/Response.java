package com.norvirel.app.base.volley;

/**
 * 请求结果返回给主体的容器模型
 * 将一个Request的parseResponse解析出来需要返回给主线程的数据
 * 泛型指代返回数据结果
 */
public class Response<T> {     //定义了监听接口，并提供了数据解析的成功/失败接口

    /** Callback interface for delivering parsed responses. */
    public interface Listener<T> {
        /** Called when a response is received. */
        public void onResponse(T response);
    }

    /** Callback interface for delivering error responses. */
    public interface ErrorListener {
        /**
         * Callback method that an error has been occurred with the
         * provided error code and optional user-readable message.
         */
        public void onErrorResponse(VolleyError error);
    }

    /** Returns a successful response containing the parsed result. 成功*/
    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result, cacheEntry);
    }

    /**
     * Returns a failed response containing the given error.失败
     */
    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(error);
    }

    /** Parsed response, or null in the case of error.将获得的数据进行解析的泛型*/
    public final T result;

    /** Cache metadata for this response, or null in the case of error.缓存元数据*/
    public final Cache.Entry cacheEntry;

    /** Detailed error information, or null on success. 详细的错误信息*/
    public final VolleyError error;

    /** True if this response was a soft-expired one and a second one MAY be coming. 如果该响应为软过期状态，可能会有第二次？*/
    public boolean intermediate = false;

    /**
     * Returns whether this response is considered successful.
     * 判断该响应是否成功
     */
    public boolean isSuccess() {
        // Success depends only on error being null, so a success may still carry a null result.
        return error == null;
    }


    /**
     * Success responses always have a null error, while result may be null.
     */
    private Response(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    /**
     * Error responses always have a null result and a null cacheEntry. The private constructors
     * force callers through success() or error().
     */
    private Response(VolleyError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }
}
