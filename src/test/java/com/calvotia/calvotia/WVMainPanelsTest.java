/*
 * Drives WVMain's Video, Settings and About panels and one-hand mode. Each test starts from a
 * WVMain that already shows its Home menu, opened with the saved domain "shop" against an
 * AppDataServer on stubs/appdata. Video tests read the list through videos, which waits again
 * after each filter or reload, and choose title entries through chooseTitle on the latest dialog.
 * Failure cases replace the server with one on a temporary folder through writeVideoFile, or cut
 * the network or free space. Turning the device goes through controller.configurationChange, and
 * the same activity object must survive it.
 */
package com.calvotia.calvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import appdataserver.AppDataServer;

/** WVMain's Video, Settings and About panels, one-hand mode and turning the device. */
@RunWith(RobolectricTestRunner.class)
public class WVMainPanelsTest {

    /**
     * Data root for writeVideoFile, empty at the start of each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Replaced by writeVideoFile, so stop shuts down the server started last.
     */
    private AppDataServer server;
    /**
     * Kept for configurationChange, which acts on the running activity.
     */
    private ActivityController<? extends Activity> controller;
    private Activity main;

    @Before
    public void open() throws Exception {
        server = MainScreen.serve(new File("stubs/appdata"));
        controller = MainScreen.open("shop");
        main = controller.get();
        // Every test starts after the Home list is shown, so later waits concern only the panel
        // that the test opens.
        MainScreen.listShown(main, R.id.menubuttonlist);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Waits on every call, because filtering, reloading or turning can bring a new adapter or a
     * new ListView, which makes an earlier reference stale.
     */
    private ListView videos() throws Exception {
        return MainScreen.listShown(main, R.id.videolist);
    }

    /**
     * Reads only the laid-out children that listShown populated, so the names match the rows
     * currently shown after filtering.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.videolistnametext)).getText().toString());
        }
        return names;
    }

    /** Opens the title dialog and taps the entry with that text. */
    private void chooseTitle(String title) {
        // The title button opens a dialog whose entries are Buttons such as All, Cooking, Travel
        // and Cancel; an entry is matched on its visible text, so an unknown title clicks nothing.
        main.findViewById(R.id.videotittlelist).performClick();
        ViewGroup entries = ShadowDialog.getLatestDialog().findViewById(R.id.dialogwvvideotittlelistlinearlayout);
        for (int i = 0; i < entries.getChildCount(); i++) {
            View entry = entries.getChildAt(i);
            if (entry instanceof Button && ((Button) entry).getText().toString().equals(title)) entry.performClick();
        }
    }

    @Test
    public void videoListsTheVideosAndTheTitleDialogFiltersThem() throws Exception {
        main.findViewById(R.id.videobutton).performClick();
        ListView list = videos();
        // Row texts come from stubs/appdata, and the third row's title text is travel, the row
        // that choosing Travel keeps later.
        assertEquals(Arrays.asList("Pasta at home", "Bread in an hour", "A week in Lisbon"), names(list));
        View row = list.getChildAt(2);
        assertEquals("travel", ((TextView) row.findViewById(R.id.videolisttittletext)).getText().toString());
        assertEquals("http://video.example/lisbon", ((TextView) row.findViewById(R.id.videolisturltext)).getText().toString());
        Button title = main.findViewById(R.id.videotittlelist);
        assertEquals("All", title.getText().toString());

        // Cooking keeps the two cooking rows and relabels the button, Cancel changes neither, and
        // All restores all three rows.
        chooseTitle("Cooking");
        assertEquals(Arrays.asList("Pasta at home", "Bread in an hour"), names(videos()));
        assertEquals("Cooking", title.getText().toString());
        chooseTitle("Cancel");
        assertEquals(Arrays.asList("Pasta at home", "Bread in an hour"), names(videos()));
        assertEquals("Cooking", title.getText().toString());
        chooseTitle("All");
        assertEquals(3, videos().getChildCount());

        // A tap opens the row's URL in the installed browser, and a long press opens the same
        // share choice as on Home.
        MainScreen.installBrowser(main);
        videos().performItemClick(videos().getChildAt(2), 2, 0);
        assertEquals("http://video.example/lisbon", shadowOf(main).getNextStartedActivity().getDataString());
        list = videos();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 0);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.sharebutton).isShown());
    }

    @Test
    public void turningWithVideoOpenClosesTheDialogAndRedrawsFromTheDownloadedFiles() throws Exception {
        main.findViewById(R.id.videobutton).performClick();
        ListView before = videos();
        chooseTitle("Travel");
        main.findViewById(R.id.videotittlelist).performClick();
        Dialog titles = ShadowDialog.getLatestDialog();
        // The server is stopped before the turn, so the redrawn list must come from the files
        // already downloaded, not from the network.
        server.stop();

        RuntimeEnvironment.setQualifiers("+land");
        // assertSame shows that the activity handles the change without being recreated, and the
        // open title dialog must be dismissed while a new list keeps the Travel filter.
        controller.configurationChange();
        assertSame(main, controller.get());
        assertFalse(titles.isShowing());
        ListView after = videos();
        assertNotSame(before, after);
        assertEquals(Arrays.asList("A week in Lisbon"), names(after));
    }

    /**
     * Writes one en file into the temporary root and restarts the server there, so only the files
     * written so far can be downloaded.
     */
    private void writeVideoFile(String name, String content) throws Exception {
        MainScreen.write(folder.getRoot(), "en/" + name, content);
        server.stop();
        server = MainScreen.serve(folder.getRoot());
    }

    @Test
    public void offlineVideoShowsTheNetworkErrorAndTryAgainReloadsVideo() throws Exception {
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        main.findViewById(R.id.videobutton).performClick();
        assertEquals("Unable to connect to the network, please try again.", MainScreen.errorShown(main));

        shadowOf(network).setActiveNetworkInfo(online);
        main.findViewById(R.id.errorpaneltryagainbutton).performClick();
        assertEquals(3, videos().getCount());
    }

    @Test
    public void aMissingVideoFileShowsTheNetworkErrorAndRefreshReloadsVideo() throws Exception {
        // Copies the real titles file but writes no WVvideo.ocxd, so the video download finds
        // nothing and the app shows the network error.
        String titles = new String(Files.readAllBytes(new File("stubs/appdata/calvotia/wvappdata/en/WVvideotittle.ocxd").toPath()), StandardCharsets.UTF_8);
        writeVideoFile("WVvideotittle.ocxd", titles);
        main.findViewById(R.id.videobutton).performClick();
        assertEquals("Unable to connect to the network, please try again.", MainScreen.errorShown(main));

        // Adding a one-row video file and tapping refresh must rerun the Video download and show
        // only that row.
        writeVideoFile("WVvideo.ocxd", "<WVvideolist><WVvideo><tittleandroid>x</tittleandroid><name>Only</name><url>http://o</url></WVvideo></WVvideolist>");
        main.findViewById(R.id.refreshbutton).performClick();
        assertEquals(Arrays.asList("Only"), names(videos()));
    }

    @Test
    public void malformedVideoDataShowsTheDataError() throws Exception {
        // The titles file is truncated while the video file is valid XML, so the data error comes
        // from parsing the titles.
        writeVideoFile("WVvideotittle.ocxd", "<WVvideotittlelist><WVvideotittle>");
        writeVideoFile("WVvideo.ocxd", "<WVvideolist/>");
        main.findViewById(R.id.videobutton).performClick();
        assertEquals("Data error, please try again.", MainScreen.errorShown(main));
    }

    @Test
    public void noFreeSpaceForVideoShowsTheSpaceError() throws Exception {
        // Free space is removed from the cache directory only after Home has loaded, so the check
        // is hit by the Video download.
        ShadowStatFs.registerStats(main.getCacheDir(), 1000, 0, 0);
        main.findViewById(R.id.videobutton).performClick();
        assertEquals("Sorry, not enough space on device storage.", MainScreen.errorShown(main));
    }

    @Test
    public void settingsEditsAndSavesTheDomain() throws Exception {
        // Settings shows the saved domain as a label with an Edit button, and Edit swaps the label
        // for a field filled with the same domain.
        main.findViewById(R.id.settingbutton).performClick();
        TextView label = main.findViewById(R.id.domainnameeditlabel);
        EditText field = main.findViewById(R.id.domainnameedittext);
        Button button = main.findViewById(R.id.settingeditdonebutton);
        assertEquals("shop", label.getText().toString());
        assertEquals("Edit", button.getText().toString());

        button.performClick();
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals("shop", field.getText().toString());
        assertEquals("Done", button.getText().toString());
        // An empty field disables the button. Typing text that ends in a newline strips the
        // newline and moves focus to the button, so "mall\n" leaves "mall".
        field.setText("");
        assertFalse(button.isEnabled());
        field.setText("mall\n");
        assertEquals("mall", field.getText().toString());
        assertTrue(button.isFocused());

        // Done shows the new domain in the label and rewrites the system file with it.
        button.performClick();
        assertEquals("mall", label.getText().toString());
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(View.GONE, field.getVisibility());
        File system = MainScreen.systemFile(main);
        assertTrue(new String(Files.readAllBytes(system.toPath()), StandardCharsets.UTF_8).contains("<domain>mall</domain>"));
    }

    @Test
    public void settingsWithoutFreeSpaceKeepsTheOldDomain() throws Exception {
        // No free blocks on the data directory, which holds the system file, so saving is refused
        // with a toast and the label keeps shop.
        ShadowStatFs.registerStats(main.getApplicationInfo().dataDir, 1000, 0, 0);
        main.findViewById(R.id.settingbutton).performClick();
        Button button = main.findViewById(R.id.settingeditdonebutton);
        button.performClick();
        ((EditText) main.findViewById(R.id.domainnameedittext)).setText("mall");
        button.performClick();
        assertEquals("Sorry, not enough space on device storage.", MainScreen.toastText());
        assertEquals("shop", ((TextView) main.findViewById(R.id.domainnameeditlabel)).getText().toString());
    }

    @Test
    public void aboutShowsTheVersion() {
        main.findViewById(R.id.aboutbutton).performClick();
        assertEquals("Version 1.0", ((TextView) main.findViewById(R.id.wvappversion)).getText().toString());
    }

    @Test
    public void oneHandModeMovesTheContentAndIsHiddenInLandscape() {
        Button onehand = main.findViewById(R.id.onehandmodebutton);
        View content = main.findViewById(R.id.wvmaincontent);
        // The first tap starts moving the content down, and the button stays disabled until the
        // movement ends within 700 ms of looper time. The top padding then equals a third of the
        // display height in integer division, so a 1200-pixel display gives 400.
        onehand.performClick();
        assertEquals("One-hand mode on", onehand.getText().toString());
        assertFalse(onehand.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(main.getWindowManager().getDefaultDisplay().getHeight() / 3, content.getPaddingTop());
        assertTrue(onehand.isEnabled());
        // The second tap moves the content back to zero top padding.
        onehand.performClick();
        assertEquals("One-hand mode off", onehand.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(0, content.getPaddingTop());

        // After an in-place change to landscape, the one-hand button is hidden.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(View.GONE, onehand.getVisibility());
    }
}
