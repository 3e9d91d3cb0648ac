package com.norvirel.app.base.volley;

/** Indicates that the request could not be authenticated. */
@SuppressWarnings("serial")
public class AuthFailureError extends VolleyError {
}
