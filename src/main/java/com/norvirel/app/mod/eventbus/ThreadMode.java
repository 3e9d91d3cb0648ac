package com.norvirel.app.mod.eventbus;

/**
 * Thread mode of an event handler method, which determines in which thread the method is to be called.
 */
public enum ThreadMode {
    /**
     * Handler runs on the same thread that posted the event.
     */
    PostThread,
    MainThread,
    BackgroundThread,
    Async;
}
