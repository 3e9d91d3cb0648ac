package com.norvirel.app.base.volley.toolbox;

import com.norvirel.app.base.volley.AuthFailureError;

/**
 * Supplies auth tokens. getAuthToken blocks until a token is obtained or throws AuthFailureError.
 */
public interface Authenticator {
    /**
     * Synchronously retrieves an auth token.
     * 同步的接口去检索auth的授权
     * @throws AuthFailureError If authentication did not succeed
     */
    public String getAuthToken() throws AuthFailureError;   //获取授权认证

    /**
     * Invalidates the provided auth token.
     * 使auth授权无效
     * @param authToken A previously outputted auth token
     */
    public void invalidateAuthToken(String authToken);
}
