/*
 * Lets a user pick any openable file and send it with three fixed form fields as a multipart POST,
 * showing progress and messages on screen. onCreate wires the first button to openFile and the
 * second to upload. openFile launches a content chooser tagged USE_PICTURE. onActivityResult
 * resolves the returned Uri to a path through FileUtils.getPath and keeps it in picPath, which
 * upload later reads, so a file must be chosen before uploading. upload hands the path list and
 * form parts to HttpMultipartPost, whose callback drives the progress bar and the tips text.
 */
package com.norvirel.app.mod.fileupload;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.base.log.FrameLog;
import com.norvirel.app.base.utils.FileUtils;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.content.StringBody;

public class TestActivity extends Activity
{
    /**
     * Request code that ties the chooser result in onActivityResult back to openFile.
     */
    private static final int USE_PICTURE = 0x101;
    private static final String TAG      = TestActivity.class.getSimpleName();

    private Button            file;
    private Button            upload;
    private TextView          filePath;
    private TextView          tips;

    private ProgressBar       bar;

    /**
     * Path of the last chosen file; stays null until a Uri is resolved, and keeps its previous
     * value if resolving throws.
     */
    private String            picPath;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_del);
        file = (Button) findViewById(R.id.button1);
        upload = (Button) findViewById(R.id.button2);
        filePath = (TextView) findViewById(R.id.textView1);
        tips = (TextView) findViewById(R.id.textView2);

        bar = (ProgressBar) findViewById(R.id.progressBar1);

        file.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TestActivity.this.openFile();
            }

        });

        upload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TestActivity.this.upload("http://localhost:8080/Upload/upload.action");
            }

        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A null data Intent is ignored entirely, including the call to super.
        if (data != null)
        {
            Uri uri = data.getData();
            switch (requestCode)
            {
            case USE_PICTURE:
                if (uri != null)
                {
                    try
                    {
                        picPath = FileUtils.getPath(this, uri);
                    }
                    catch (URISyntaxException e)
                    {
                        FrameLog.e(TAG, "result uri exception!");
                    }

                    // Only a non-empty path is displayed; a null or empty result leaves the text
                    // view unchanged.
                    if (!TextUtils.isEmpty(picPath))
                    {
                        filePath.setText(picPath + "");
                    }

                }
                else
                {
                    // With no Uri the method returns before reaching super.onActivityResult.
                    return;
                }
                break;

            default:
                break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void openFile()
    {
        Intent intent = new Intent();
        // The wildcard MIME type together with CATEGORY_OPENABLE lets the chooser offer any file
        // that can be opened as a stream.
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try
        {
            startActivityForResult(Intent.createChooser(intent, "Select a Image File to Upload"), USE_PICTURE);
        }
        catch (Exception ex)
        {
        }
    }

    private void upload(String url)
    {
        List<FormBodyPart> values = new ArrayList<FormBodyPart>();
        List<String> pathes = new ArrayList<String>();

        try
        {
            // Each StringBody constructor can throw UnsupportedEncodingException; if one does, the
            // later parts and the path are not added.
            values.add(new FormBodyPart("platform", new StringBody("android")));
            values.add(new FormBodyPart("packagename", new StringBody("test")));
            values.add(new FormBodyPart("version", new StringBody("1.0")));

            // Exactly one path is sent, the current value of picPath.
            pathes.add(picPath);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        HttpMultipartPost post = new HttpMultipartPost(url, pathes, values);
        post.setCallBack(new HttpMultipartPost.CallBack()
        {
            @Override
            public void update(Integer progress)
            {
                TestActivity.this.bar.setProgress(progress);
            }

            @Override
            public void msg(String msg)
            {
                // Appending an empty string turns a null message into the text "null" rather than
                // passing null.
                TestActivity.this.tips.setText(msg + "");
            }

        });
        post.execute(new HttpResponse[] {});
    }
}
