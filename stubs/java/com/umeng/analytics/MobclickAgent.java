package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's MobclickAgent: the app's calls are accepted and nothing is
 * reported anywhere.
 */
public class MobclickAgent {

    public static void updateOnlineConfig(Context context) {
    }

    public static void openActivityDurationTrack(boolean enabled) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * Unlike the SDK, no page timing starts here.
     */
    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }
}
