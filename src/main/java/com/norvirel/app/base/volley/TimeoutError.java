package com.norvirel.app.base.volley;

/** Indicates that the request timed out.超时错误*/
@SuppressWarnings("serial")
public class TimeoutError extends VolleyError {//超时错误
}
