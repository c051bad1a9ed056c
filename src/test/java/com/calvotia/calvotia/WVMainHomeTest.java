/*
 * Drives WVMain's Home panel under Robolectric against an AppDataServer that is started before
 * each test and stopped after it. Each test opens the screen through MainScreen.open, which saves
 * the domain "shop" and registers free space. Most tests wait for the menu with
 * MainScreen.listShown, then check rows, taps, long presses and the share dialog. Other tests cut
 * the network or the free space, or call menus to restart the server on a temporary folder, to
 * reach the missing-file, malformed-data and language cases. The server field is shared state:
 * menus replaces it, so stop shuts down whichever server was started last.
 */
package com.calvotia.calvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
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

/** WVMain's Home panel: the menu from the data server stand-in, links, sharing and errors. */
@RunWith(RobolectricTestRunner.class)
public class WVMainHomeTest {

    private AppDataServer server;

    @Before
    public void serve() throws Exception {
        // Points the JVM's https proxy settings at the server before any activity opens, so that
        // downloads going through those settings are answered from stubs/appdata.
        server = MainScreen.serve(new File("stubs/appdata"));
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Generic inference casts the found view to TextView, so an id that names another kind of view
     * fails with ClassCastException at the call site, and an unknown id gives null.
     */
    private static TextView text(View row, int id) {
        return row.findViewById(id);
    }

    @Test
    public void homeListsTheMenuWithTheSavedDomain() throws Exception {
        // open writes a system file holding the domain and follows the splash, so the activity
        // reached here is the one the splash routes to when a system file exists, checked next to
        // be WVMain.
        Activity main = MainScreen.open("shop").get();
        assertEquals(WVMain.class, main.getClass());
        assertEquals("Ad", text(main.getWindow().getDecorView(), R.id.wvmainadview).getText().toString());
        // listShown pumps the main looper until the adapter is set, because the menu download
        // finishes off the main thread.
        ListView menu = MainScreen.listShown(main, R.id.menubuttonlist);

        // The row count and texts come from the English WVmenu.ocxd under stubs/appdata, and the
        // first row's URL carries the saved domain shop.
        assertEquals(3, menu.getCount());
        View row = menu.getChildAt(0);
        assertEquals("Member site", text(row, R.id.menunametext).getText().toString());
        assertEquals("http://shop.membersite.example", text(row, R.id.menuurltext).getText().toString());
        assertEquals("http://help.example/faq", text(menu.getChildAt(2), R.id.menuurltext).getText().toString());
        // The icon is a WebView fed HTML through loadDataWithBaseURL, so the check reads that HTML
        // and looks for a src attribute naming the picture's URL on the data host.
        String picture = shadowOf((WebView) row.findViewById(R.id.menuicon)).getLastLoadDataWithBaseURL().data;
        assertTrue(picture, picture.contains("src='https://appdata.example/calvotia/wvappdata/en/menu.png'"));
    }

    @Test
    public void tapOpensTheLinkInTheBrowserOrSaysThereIsNone() throws Exception {
        Activity main = MainScreen.open("shop").get();
        ListView menu = MainScreen.listShown(main, R.id.menubuttonlist);
        // With no activity able to handle the view intent, nothing is started and the custom toast
        // gives the reason.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Sorry, browser not found.", MainScreen.toastText());

        // After a browser activity with a matching intent filter is registered, the same tap
        // starts the intent, and its action, data, type and category are the ones that filter
        // accepts.
        MainScreen.installBrowser(main);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://shop.membersite.example", opened.getDataString());
        assertEquals("text/html", opened.getType());
        assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    /**
     * Registers a fake ACTION_SEND text/plain handler whose package is org.example plus the
     * lowercased label, so the share list can be checked for order and the sent intent for its
     * component.
     */
    private static void installShareTarget(Activity main, String label) {
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "org.example." + label.toLowerCase();
        target.activityInfo.name = target.activityInfo.packageName + ".Send";
        target.activityInfo.applicationInfo = new ApplicationInfo();
        target.activityInfo.applicationInfo.packageName = target.activityInfo.packageName;
        target.nonLocalizedLabel = label;
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
    }

    /** The share list's entries: each app's label, then Cancel. */
    private static List<String> shareList() {
        // Reads the latest dialog's layout. buttonplus is tested first so that its inner label is
        // read, a plain Button such as Cancel gives its own text, and any other child is skipped.
        ViewGroup list = ShadowDialog.getLatestDialog().findViewById(R.id.dialogwvsharelistlinearlayout);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View entry = list.getChildAt(i);
            if (entry instanceof buttonplus) entries.add(text(entry, R.id.buttonpluslabel).getText().toString());
            else if (entry instanceof Button) entries.add(((Button) entry).getText().toString());
        }
        return entries;
    }

    @Test
    public void longPressSharesTheLinkWithTheChosenApp() throws Exception {
        ActivityController<? extends Activity> screen = MainScreen.open("shop");
        Activity main = screen.get();
        ListView menu = MainScreen.listShown(main, R.id.menubuttonlist);
        // The long-press listener is called directly instead of through a touch event, and it
        // opens the choice dialog with share and cancel buttons.
        menu.getOnItemLongClickListener().onItemLongClick(menu, menu.getChildAt(0), 0, 0);
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        // Cancel must dismiss the choice dialog and do nothing else.
        choice.findViewById(R.id.cancelbutton).performClick();
        assertFalse(choice.isShowing());

        menu.getOnItemLongClickListener().onItemLongClick(menu, menu.getChildAt(0), 0, 0);
        // With no text/plain ACTION_SEND handler registered, the share button shows a toast
        // instead of a list.
        ShadowDialog.getLatestDialog().findViewById(R.id.sharebutton).performClick();
        assertEquals("Sorry, share tool not found.", MainScreen.toastText());

        // Zeta is registered before Alpha, yet Alpha is expected first: the list is ordered by
        // label, with Cancel appended last.
        installShareTarget(main, "Zeta");
        installShareTarget(main, "Alpha");
        menu.getOnItemLongClickListener().onItemLongClick(menu, menu.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.sharebutton).performClick();
        assertEquals(Arrays.asList("Alpha", "Zeta", "Cancel"), shareList());

        installShareTarget(main, "Mu");
        // A PACKAGE_ADDED broadcast while the list is open rebuilds it with Mu in its sorted
        // place. The receiver count then shows that exactly one receiver answers that action for
        // any package.
        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.mu")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Alpha", "Mu", "Zeta", "Cancel"), shareList());
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.nu"));
        assertEquals(1, shadowOf(main.getApplication()).getReceiversForIntent(added).size());

        // Tapping the first entry, Alpha, closes the list and sends the link as EXTRA_TEXT to that
        // app's component.
        Dialog list = ShadowDialog.getLatestDialog();
        ((ViewGroup) list.findViewById(R.id.dialogwvsharelistlinearlayout)).getChildAt(0).performClick();
        assertFalse(list.isShowing());
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("org.example.alpha", sent.getComponent().getPackageName());
        assertEquals("http://shop.membersite.example", sent.getStringExtra(Intent.EXTRA_TEXT));

        // A buttonplus built by hand checks that setTextViewText writes into buttonpluslabel.
        buttonplus entry = new buttonplus(main);
        entry.setTextViewText("Alpha");
        assertEquals("Alpha", text(entry, R.id.buttonpluslabel).getText().toString());
        // Destroying the activity must unregister the package receiver, which leaves no receivers
        // for the same intent.
        screen.destroy();
        assertEquals(0, shadowOf(main.getApplication()).getReceiversForIntent(added).size());
    }

    /**
     * An empty folder for each test, used by menus as the server's replacement data root.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A data folder of the test's own, for the server stand-in, holding WVmenu.ocxd for each language. */
    private void menus(String menu, String... languages) throws Exception {
        // Each language gets MENU with LANG replaced, so the first row's name equals the language
        // folder the data came from. The server is restarted because AppDataServer.start takes its
        // folder when it starts.
        for (String language : languages) MainScreen.write(folder.getRoot(), language + "/WVmenu.ocxd", menu.replace("LANG", language));
        server.stop();
        server = MainScreen.serve(folder.getRoot());
    }

    /**
     * A menu with one entry and an empty pictureurl, in which LANG stands for the language code.
     */
    private static final String MENU = "<WVmenulist><WVmenu><name>LANG</name><url>http://LANG.example</url><pictureurl/></WVmenu></WVmenulist>";

    /**
     * Waits for the menu list, then reads the first row's name, which with MENU is the language
     * code.
     */
    private static String firstName(Activity main) throws Exception {
        return text(MainScreen.listShown(main, R.id.menubuttonlist).getChildAt(0), R.id.menunametext).getText().toString();
    }

    @Test
    public void offlineShowsTheNetworkErrorAndTryAgainLoads() throws Exception {
        // The active network is saved so it can be restored later; setting it to null makes
        // CheckNet.checknet return false.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        Activity main = MainScreen.open("shop").get();
        assertEquals("Unable to connect to the network, please try again.", MainScreen.errorShown(main));

        shadowOf(network).setActiveNetworkInfo(online);
        // Try again must rerun the download once the network is back.
        main.findViewById(R.id.errorpaneltryagainbutton).performClick();
        assertEquals("Member site", firstName(main));
    }

    @Test
    public void aFileTheServerLacksShowsTheNetworkErrorAndRefreshLoads() throws Exception {
        // With only a fr folder, the English file is missing on the server, and the app shows the
        // same text as when offline rather than a data error.
        menus(MENU, "fr");
        Activity main = MainScreen.open("shop").get();
        assertEquals("Unable to connect to the network, please try again.", MainScreen.errorShown(main));

        // After en is written and refresh is tapped, the row name en shows that the data came from
        // the new folder.
        menus(MENU, "en");
        main.findViewById(R.id.refreshbutton).performClick();
        assertEquals("en", firstName(main));
    }

    @Test
    public void noFreeSpaceInTheCacheShowsTheSpaceError() throws Exception {
        // Zero free and available blocks on the cache directory make the app show the space error
        // instead of loading the menu.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getCacheDir(), 1000, 0, 0);
        assertEquals("Sorry, not enough space on device storage.", MainScreen.errorShown(MainScreen.open("shop").get()));
    }

    @Test
    public void malformedDataShowsTheDataError() throws Exception {
        // Truncated XML makes xmlparser.getDomElement throw, and the app shows that as the data
        // error.
        menus("<WVmenulist><WVmenu><name>LANG</name>", "en");
        assertEquals("Data error, please try again.", MainScreen.errorShown(MainScreen.open("shop").get()));
    }

    @Test
    public void dataComesFromTheLocalesLanguageOrElseEnglish() throws Exception {
        // fr has no folder and falls back to en, while zh-rCN and zh-rTW are separate folders, so
        // the region is kept in the path.
        menus(MENU, "en", "zh-rCN", "zh-rTW", "ms");
        for (String locale : new String[] {"zh-rCN", "zh-rTW", "ms", "fr"}) {
            // setQualifiers applies to the next activity built, and each pass opens a fresh
            // WVMain.
            RuntimeEnvironment.setQualifiers(locale);
            assertEquals(locale.equals("fr") ? "en" : locale, firstName(MainScreen.open("shop").get()));
        }
    }

    @Test
    public void comingBackAfterTheLanguageChangedReloadsTheOpenPanel() throws Exception {
        menus(MENU, "en", "ms");
        ActivityController<? extends Activity> controller = MainScreen.open("shop");
        assertEquals("en", firstName(controller.get()));
        RuntimeEnvironment.setQualifiers("ms");
        // Pause and resume keep the same activity, so the app has to notice the new locale on
        // resume and reload the open panel.
        controller.pause().resume();
        assertEquals("ms", firstName(controller.get()));
    }

    @Test
    public void backOnAnotherPanelGoesHomeAndOnHomeCloses() throws Exception {
        Activity main = MainScreen.open("shop").get();
        MainScreen.listShown(main, R.id.menubuttonlist);
        // About replaces Home. The first back press must be consumed without finishing, return to
        // Home and leave the home button disabled, since Home is the current panel.
        main.findViewById(R.id.aboutbutton).performClick();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(main.isFinishing());
        assertFalse(main.findViewById(R.id.homebutton).isEnabled());
        MainScreen.listShown(main, R.id.menubuttonlist);

        // Back on Home is also consumed, but it finishes the activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(main.isFinishing());
    }
}
