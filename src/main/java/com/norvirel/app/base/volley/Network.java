package com.norvirel.app.base.volley;

/**
 * 定义处理Request的网络接口
 */
public interface Network {
	/**
	 * Performs the specified request.
	 * @param request Request to process
	 * @return A {@link NetworkResponse} with data and caching metadata; will never be null
	 * @throws VolleyError on errors
	 */
    public NetworkResponse performRequest(Request<?> request)throws VolleyError;

}
