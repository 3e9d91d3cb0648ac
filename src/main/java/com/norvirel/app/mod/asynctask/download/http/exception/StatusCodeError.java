/*
 * Checked Throwable for an unexpected HTTP status; it keeps the code and writes it into its
 * message.
 */
package com.norvirel.app.mod.asynctask.download.http.exception;

public class StatusCodeError extends Throwable {
    private static final long serialVersionUID = 4528489982441027699L;

    /**
     * Holds -1 only until the constructor assigns the given code.
     */
    private int mStatusCode = -1;

    public StatusCodeError(int statuCode) {
        super("状态码错误，Http返回的状态码为：" + statuCode);
        mStatusCode = statuCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

}
