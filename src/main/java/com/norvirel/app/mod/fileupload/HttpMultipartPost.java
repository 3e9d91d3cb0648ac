/*
 * Builds one multipart entity from the given form parts and file paths, then streams it over
 * HttpURLConnection while counting the bytes sent, so it can publish a percentage. doInBackground
 * returns the reply body. On any exception it returns the exception's text instead, so
 * CallBack.msg gets either the server's reply or an error string. CallBack.update receives the
 * percentages on the main thread. The params argument is not read.
 */
package com.norvirel.app.mod.fileupload;

import android.os.AsyncTask;

import com.norvirel.app.base.log.FrameLog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Posts files and form parts as multipart form data off the main thread; reports the percentage
 * sent to CallBack.update and the reply text to CallBack.msg.
 */
public class HttpMultipartPost extends AsyncTask<HttpResponse, Integer, String> {
    private static final String TAG = "HttpMultipartPost";

    public interface CallBack {
        void update(Integer progress);

        void msg(String msg);
    }

    private final String mUrl;
    private final List<String> mFiles;
    private final List<FormBodyPart> mParts;
    private CallBack mCallBack;

    /**
     * The lists are read only when doInBackground runs, so changes made to them before then are
     * sent.
     */
    public HttpMultipartPost(String url, List<String> files, List<FormBodyPart> parts) {
        mUrl = url;
        mFiles = files;
        mParts = parts;
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    protected String doInBackground(HttpResponse... params) {
        try {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            for (FormBodyPart part : mParts)
                builder.addPart(part);
            // Every file goes under the same field name, "file", after all the form parts.
            for (String path : mFiles)
                builder.addPart("file", new FileBody(new File(path)));
            HttpEntity entity = builder.build();
            final long total = entity.getContentLength();

            HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
            // Fixed-length mode sends the body as it is written instead of buffering it first, so
            // the byte count below follows the real sending; the length must equal what writeTo
            // emits.
            conn.setFixedLengthStreamingMode(total);
            OutputStream out = new FilterOutputStream(conn.getOutputStream()) {
                private long sent;

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                    sent += len;
                    // Example: with a total of 2000 and 500 bytes sent so far, this publishes 25.
                    publishProgress((int) (100 * sent / total));
                }

                @Override
                public void write(int b) throws IOException {
                    // Single bytes go through the array write so they are counted too.
                    write(new byte[]{(byte) b}, 0, 1);
                }
            };
            entity.writeTo(out);
            out.close();

            // Codes from 400 up carry their body on the error stream, which can be null; the
            // loop's null check then yields an empty reply.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while (in != null && (n = in.read(buf)) != -1)
                reply.write(buf, 0, n);
            conn.disconnect();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            FrameLog.e(TAG, "upload failed: " + e);
            // The caller sees this exception text through msg, in place of a reply.
            return e.toString();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mCallBack != null)
            mCallBack.update(values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        if (mCallBack != null)
            mCallBack.msg(result);
    }
}
