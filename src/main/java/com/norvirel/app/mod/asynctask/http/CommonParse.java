/*
 * Turns a server JSON reply into a TaskResult by its integer "s" field: 1 gives OK, 0 gives
 * FAILED, and any other value raises HttpException.
 */
package com.norvirel.app.mod.asynctask.http;

import com.norvirel.app.base.log.FrameLog;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonParse {

	private static String TAG = "CommonParse";

	public static final String  STATUS_KEY 		= "s";
	public static final String  DATA_KEY   		= "d";
	
	public static final int RQST_FAIL = 0;
	public static final int RQST_SUCCESS = 1;

	public static TaskResult parseCarHttpJsonResponse(JSONObject json) throws JSONException, HttpException {

		FrameLog.d(TAG, json.toString());
		// Throws JSONException when "s" is absent or not numeric, so such replies never reach the
		// switch.
		int returnCode = json.getInt(STATUS_KEY);

		TaskResult result = null;
		
		switch (returnCode) {
		case RQST_SUCCESS:
			result = new TaskResult();
			// The whole object, not just the "d" value, is stored, and only when "d" exists;
			// otherwise result stays null.
			if (json.has(DATA_KEY))
				result.result = json;
			result.status = TaskResultStatus.OK;
			break;
		case RQST_FAIL:
			result = new TaskResult();
			if (json.has(DATA_KEY))
				result.result = json;
			result.status = TaskResultStatus.FAILED;
		    break;
		default:
			throw new HttpException("数据请求失败");
		}
		return result;
	}

}
