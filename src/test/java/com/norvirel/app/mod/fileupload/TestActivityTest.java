/*
 * Runs TestActivity's pick-and-upload flow against a ServerRule server on port 8080. It writes a
 * 20000-byte file, answers the activity's chooser with that file, then uploads it and waits for
 * the reply text. It checks the full progress bar, and that the server recorded the size, the
 * platform and a URL that the reply text contains.
 */
package com.norvirel.app.mod.fileupload;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvirel.app.R;
import com.norvirel.app.testsupport.ServerRule;
import com.norvirel.app.testsupport.Wait;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    @Rule
    public ServerRule rule = new ServerRule(8080);

    @Test
    public void pickedFileIsUploadedWithProgressAndReplyShown() throws Exception {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        File file = new File(activity.getCacheDir(), "report.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[20000]);
        out.close();

        activity.findViewById(R.id.button1).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The activity starts a chooser; the pick intent itself travels inside EXTRA_INTENT.
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Delivers a result as if the user had picked the file, given as a file URI.
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(file.getPath(), ((TextView) activity.findViewById(R.id.textView1)).getText().toString());

        activity.findViewById(R.id.button2).performClick();
        TextView tips = (TextView) activity.findViewById(R.id.textView2);
        // Waits until the reply text is non-empty.
        Wait.until(() -> tips.length() > 0);
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar1)).getProgress());
        Map<String, String> upload = rule.server().records("upload").get(0);
        assertEquals("20000", upload.get("size"));
        assertEquals("android", upload.get("platform"));
        assertTrue(tips.getText().toString().contains(upload.get("url")));
    }
}
