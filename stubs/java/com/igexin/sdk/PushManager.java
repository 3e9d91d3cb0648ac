package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for the push SDK's PushManager: initializing it connects to no push service.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }
}
