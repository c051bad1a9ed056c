/*
 * Starts the app from the manifest's launcher entry and checks where the splash routes after one
 * second: to WVWelcome without the system file and to WVMain with one. launch and follow are
 * shared with the other tests, which chain them to reach a screen the way a user does.
 */
package com.calvotia.calvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WVStartTest {

    /** The activity that the manifest's MAIN/LAUNCHER entry names, started as the launcher does. */
    static Activity launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is taken from the launch intent's component, so the test follows the manifest
        // instead of naming the activity.
        Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, launcher).setup().get();
    }

    /** The screen that the splash opens after its second, started as the app starts it. */
    static ActivityController<? extends Activity> follow(Activity splash) throws Exception {
        // One second of looper time lets the splash's delayed start fire, and the started intent
        // then builds the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
    }

    private static String routeAfterOneSecond(Activity start) {
        // Nothing has started at 900 ms and something has started at 1000 ms, which pins the delay
        // between those two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(start).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(start).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherOpensWelcomeWithoutSystemFileAndMainWithOne() throws Exception {
        Activity start = launch();
        assertEquals(WVStart.class, start.getClass());
        // Back on the splash is consumed without finishing, so the timer still routes.
        assertEquals(true, start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(start.isFinishing());
        assertEquals(WVWelcome.class.getName(), routeAfterOneSecond(start));

        // Only the file's presence matters: an empty system file still routes to WVMain.
        File system = MainScreen.systemFile(start);
        system.getParentFile().mkdirs();
        system.createNewFile();
        assertEquals(WVMain.class.getName(), routeAfterOneSecond(launch()));
    }
}
