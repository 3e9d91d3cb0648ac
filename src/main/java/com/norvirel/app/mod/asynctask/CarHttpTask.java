/*
 * Runs one form POST on the task's background thread. It URL-encodes the stored name-value pairs,
 * sends them to the url, reads the whole reply into memory and returns the TaskResult that
 * CommonParse builds from the JSON object. A failure instead returns a fresh TaskResult whose
 * status names its kind: a non-200 reply, an I/O error or a JSON error. Exceptions are logged with
 * the url.
 */
package com.norvirel.app.mod.asynctask;

import com.norvirel.app.base.log.FrameLog;
import com.norvirel.app.base.utils.TArrayList;
import com.norvirel.app.mod.asynctask.http.BaseTask;
import com.norvirel.app.mod.asynctask.http.CommonParse;
import com.norvirel.app.mod.asynctask.http.TaskResult;
import com.norvirel.app.mod.asynctask.http.TaskResultStatus;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts the request's pairs as a form to the url and parses the JSON reply with CommonParse.
 */
public class CarHttpTask extends BaseTask {
    private static final String TAG = "CarHttpTask";

    private final String mUrl;
    private final TArrayList mParams;

    public CarHttpTask(String url, TArrayList params, int unused) {
        mUrl = url;
        mParams = params;
    }

    /**
     * With no pairs, the POST body is empty.
     */
    public CarHttpTask(String url) {
        this(url, new TArrayList(), 0);
    }

    @Override
    protected TaskResult doInBackground(Void... voids) {
        TaskResult result = new TaskResult();
        try {
            StringBuilder body = new StringBuilder();
            for (NameValuePair pair : mParams) {
                // Pairs are joined with '&' and a null value becomes empty. For example, name "a
                // b" and code null give name=a+b&code=.
                if (body.length() > 0)
                    body.append('&');
                body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
            // Waits up to 15 s to connect and 30 s between reads. Either timeout is an IOException
            // and so becomes IO_ERROR.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getResponseCode sends the request. Any status but 200, other 2xx codes included,
            // gives HTTP_ERROR without the body being read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                result.status = TaskResultStatus.HTTP_ERROR;
                return result;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1)
                bytes.write(buf, 0, n);
            in.close();
            conn.disconnect();
            // The body is decoded as UTF-8 whatever charset the reply names. An empty body or one
            // that is not an object throws JSONException.
            return CommonParse.parseCarHttpJsonResponse(new JSONObject(bytes.toString("UTF-8")));
        } catch (IOException e) {
            FrameLog.e(TAG, mUrl + " " + e);
            result.status = TaskResultStatus.IO_ERROR;
        } catch (JSONException e) {
            FrameLog.e(TAG, mUrl + " " + e);
            result.status = TaskResultStatus.JSON_ERROR;
        } catch (HttpException e) {
            FrameLog.e(TAG, mUrl + " " + e);
            result.status = TaskResultStatus.HTTP_ERROR;
        }
        return result;
    }
}
