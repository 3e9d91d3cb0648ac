/*
 * Checks under Robolectric that NotificationIntentBuilderImpl.buildIntent turns type 67333 into a
 * PendingIntent that starts WelcomeActivity, and turns type 1 into null.
 */
package com.norvirel.app.mod.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.norvirel.app.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationIntentBuilderImplTest {
    @Test
    public void welcomeIntentForItsTypeAndNullOtherwise() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationIntentBuilderImpl builder = new NotificationIntentBuilderImpl();
        PendingIntent pending = builder.buildIntent(67333, context);
        // The shadow exposes the Intent saved inside the PendingIntent, and isActivityIntent
        // confirms that the PendingIntent was made for an activity.
        assertTrue(shadowOf(pending).isActivityIntent());
        Intent intent = shadowOf(pending).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
        // The extra is read with a default of 0, so getting -1 shows that the builder itself
        // stored -1 under PUSH_PARAM_TYPE.
        assertEquals(-1, intent.getIntExtra(PushDefine.PUSH_PARAM_TYPE, 0));
        assertNull(builder.buildIntent(1, context));
    }
}
