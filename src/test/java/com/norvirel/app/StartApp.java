package com.norvirel.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.norvirel.app.testsupport.Wait;
import com.norvirel.app.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app the way a user does - WelcomeActivity under Robolectric, talking to the server that
 * -Dcar.server names - and prints the screen it routes to. Run by the README, not by the suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Set before the activity is built, because setup() runs its creation.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The array slot lets the lambda keep the intent it saw. The wait ends once
        // WelcomeActivity starts another activity.
        Wait.until(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
        // Prints the -Dcar.server value, or the default given here when the property is unset.
        System.out.println("Server: " + System.getProperty("car.server", "http://localhost:8080"));
        System.out.println("WelcomeActivity routed to: " + next[0].getComponent().getClassName());
    }
}
