/*
 * Pairs a status with a payload; the status stays FAILED until it is set.
 */
package com.norvirel.app.mod.asynctask.http;

public class TaskResult {

    public TaskResultStatus status = TaskResultStatus.FAILED;
    public Object result;

}
