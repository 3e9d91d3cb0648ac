package com.norvirel.app.mod.eventbus;

/**
 * The app's event bus: one shared instance; handlers named onEventMainThread run on the main thread.
 */
public class EventBus extends de.greenrobot.event.EventBus {

    private static volatile EventBus defaultInstance;

    public static EventBus getDefault() {
        // Double-checked locking; volatile keeps other threads from seeing a half-built instance.
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }
}
