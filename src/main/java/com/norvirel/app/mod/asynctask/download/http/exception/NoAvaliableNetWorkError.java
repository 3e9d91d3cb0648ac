/*
 * Checked Throwable carrying a fixed message saying that no network is available.
 */
package com.norvirel.app.mod.asynctask.download.http.exception;

public class NoAvaliableNetWorkError extends Throwable {
    private static final long serialVersionUID = 7633870137192388088L;

    public NoAvaliableNetWorkError() {
        super("没有可用网络");
    }
}
