/*
 * Kinds a TaskResult status can take: OK plus five non-OK kinds.
 */
package com.norvirel.app.mod.asynctask.http;

public enum TaskResultStatus {
    OK, FAILED, NET_ERROR, HTTP_ERROR, JSON_ERROR, IO_ERROR
}
