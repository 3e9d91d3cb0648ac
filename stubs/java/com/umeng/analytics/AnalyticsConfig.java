package com.umeng.analytics;

/**
 * Stand-in for the analytics SDK's AnalyticsConfig: the setting is accepted and has no effect.
 */
public class AnalyticsConfig {

    public static void enableEncrypt(boolean enabled) {
    }
}
