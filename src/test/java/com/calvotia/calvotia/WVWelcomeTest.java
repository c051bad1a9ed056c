/*
 * Robolectric tests that reach the welcome screen through the app's own launch path and check what
 * a user sees there. Each test gets a fresh screen from open() and holds its views and the save
 * file in fields. The tests cover the domain preview, saving the domain, the low-space case,
 * one-hand mode, rotation and the back key. Time only moves when a test idles the main looper, so
 * delayed work runs at exactly the point each test chooses.
 */
package com.calvotia.calvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** WVWelcome, reached as a user reaches it: launcher, splash, no saved domain. */
@RunWith(RobolectricTestRunner.class)
public class WVWelcomeTest {

    /**
     * Preview text shown while the field is empty; typing swaps the braced part for the typed
     * name.
     */
    private static final String PLACEHOLDER = "Example:\nhttp://{Domain Name}.membersite.example";

    private ActivityController<? extends Activity> controller;
    private Activity welcome;
    private EditText field;
    private Button done;
    private TextView preview;
    /**
     * File the screen saves the domain into; the no-space test expects it never to be created.
     */
    private File system;

    @Before
    public void open() throws Exception {
        controller = WVStartTest.follow(WVStartTest.launch());
        welcome = controller.get();
        assertEquals(WVWelcome.class, welcome.getClass());
        field = welcome.findViewById(R.id.domainnametext);
        done = welcome.findViewById(R.id.domaindonebutton);
        preview = welcome.findViewById(R.id.menubizlabeltext);
        system = MainScreen.systemFile(welcome);
    }

    /**
     * Moves the main looper's clock forward by millis and runs any posted work that falls due
     * within that span.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void previewFollowsTheFieldAndEnterMovesToDone() {
        assertEquals("Ad", ((TextView) welcome.findViewById(R.id.wvwelcomeadview)).getText().toString());
        assertEquals(PLACEHOLDER, preview.getText().toString());

        field.setText("shop");
        assertEquals("Example:\nhttp://shop.membersite.example", preview.getText().toString());
        assertTrue(done.isEnabled());

        // A typed newline is dropped from the field and moves focus to the done button.
        field.setText("shop\n");
        assertEquals("shop", field.getText().toString());
        assertTrue(done.isFocused());

        field.setText("");
        assertEquals(PLACEHOLDER, preview.getText().toString());
        assertFalse(done.isEnabled());
    }

    @Test
    public void doneSavesTheDomainGreetsAndOpensMainASecondLater() throws Exception {
        // Reports free space for the app's data folder so the save can go ahead; the no-space test
        // below skips this call and expects the toast instead.
        ShadowStatFs.registerStats(welcome.getApplicationInfo().dataDir, 1000, 1000, 1000);
        field.setText("shop & co");
        done.performClick();

        String saved = new String(Files.readAllBytes(system.toPath()), StandardCharsets.UTF_8);
        // Whitespace is stripped so XML layout doesn't matter. The spaces of "shop & co" go too,
        // so only the escaping of "&" as "&amp;" is really checked.
        assertTrue(saved, saved.replaceAll("\\s", "").contains("<WVsystem><domain>shop&amp;co</domain></WVsystem>"));
        assertTrue(saved, saved.startsWith("<?xml version='1.0' encoding='UTF-8'"));
        TextView greeting = welcome.findViewById(R.id.domainlabel);
        // Nothing is started at click time; the greeting and hidden views only show once the
        // looper runs the posted work.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hoping that you are always happy!", greeting.getText().toString());
        assertEquals(1000, shadowOf(greeting).getAnimations().get(0).getDuration());
        assertEquals(View.GONE, preview.getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.domainlinear).getVisibility());

        // A 1000 ms wait, as long as the greeting's fade, is what lets the main screen start and
        // this screen finish.
        idle(1000);
        assertEquals(WVMain.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void doneWithoutFreeSpaceWritesNothingAndShowsTheToast() {
        field.setText("shop");
        done.performClick();

        assertFalse(system.exists());
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("Sorry, not enough space on device storage.", ((TextView) toast.findViewById(R.id.wvtoastlabel)).getText().toString());
        ImageView icon = toast.findViewById(R.id.wvtoastimage);
        assertEquals(R.drawable.wverroricontoast, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.domainlinear).getVisibility());
        idle(1000);
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void oneHandModeMovesTheContentAThirdDownAndBack() {
        Button onehand = welcome.findViewById(R.id.onehandmodebuttonwelcome);
        View content = welcome.findViewById(R.id.wvwelcomecontent);
        // Integer division, so a 470 px tall display gives a 156 px shift.
        int third = welcome.getWindowManager().getDefaultDisplay().getHeight() / 3;
        assertEquals("One-hand mode off", onehand.getText().toString());

        onehand.performClick();
        assertEquals("One-hand mode on", onehand.getText().toString());
        // The button stays disabled while the padding animates; 700 ms of idling lets the
        // animation end and re-enables it.
        assertFalse(onehand.isEnabled());
        assertEquals(0, content.getPaddingTop());
        idle(700);
        assertEquals(third, content.getPaddingTop());
        assertTrue(onehand.isEnabled());

        onehand.performClick();
        assertEquals("One-hand mode off", onehand.getText().toString());
        idle(700);
        assertEquals(0, content.getPaddingTop());
    }

    @Test
    public void turningTheDeviceRedoesOneHandModeWithoutRecreating() {
        Button onehand = welcome.findViewById(R.id.onehandmodebuttonwelcome);
        onehand.performClick();
        idle(700);

        // "+land" is added to the current qualifiers. The same activity instance survives, so the
        // screen handles the change itself: it hides the button, drops the padding, and turns the
        // mode off when back in portrait.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertSame(welcome, controller.get());
        assertEquals(View.GONE, onehand.getVisibility());
        assertEquals(0, welcome.findViewById(R.id.wvwelcomecontent).getPaddingTop());

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.VISIBLE, onehand.getVisibility());
        assertEquals("One-hand mode off", onehand.getText().toString());
    }

    @Test
    public void backClosesTheScreen() {
        // True means the screen consumed the back key itself rather than leaving it to the default
        // handling.
        assertTrue(welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(welcome.isFinishing());
    }
}
