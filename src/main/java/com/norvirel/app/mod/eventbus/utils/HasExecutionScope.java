package com.norvirel.app.mod.eventbus.utils;

/** Interface for scoped events. */
public interface HasExecutionScope {
    /**
     * Scope object an event carries; handlers may compare it to their own.
     */
    Object getExecutionScope();
    void setExecutionScope(Object scope);
}
