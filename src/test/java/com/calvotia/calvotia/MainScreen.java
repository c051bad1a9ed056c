package com.calvotia.calvotia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import appdataserver.AppDataServer;

/**
 * WVMain as a user reaches it: a domain saved by the welcome screen, free space as a device has,
 * the data server stand-in behind the JVM's proxy settings, then launcher and splash.
 */
class MainScreen {

    static AppDataServer serve(File folder) throws Exception {
        AppDataServer server = AppDataServer.start(folder);
        AppDataServer.trust();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.proxyPort()));
        return server;
    }

    /** The system file in which the app keeps the saved domain. */
    static File systemFile(Context context) {
        return new File(context.getApplicationInfo().dataDir + "/CalvoTia.systemdata/WVSystem.ocxd");
    }

    static ActivityController<? extends Activity> open(String domain) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File system = systemFile(app);
        system.getParentFile().mkdirs();
        Files.write(system.toPath(), ("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>\n<WVsystem>\n  <domain>"
                + domain + "</domain>\n</WVsystem>\n").getBytes(StandardCharsets.UTF_8));
        ShadowStatFs.registerStats(app.getApplicationInfo().dataDir, 1000, 1000, 1000);
        return WVStartTest.follow(WVStartTest.launch());
    }

    /** Runs the main looper until the condition holds, as the downloads finish on their own threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The text of the error panel once it shows. */
    static String errorShown(Activity main) throws InterruptedException {
        waitFor(() -> main.findViewById(R.id.errorlabel) != null);
        return ((TextView) main.findViewById(R.id.errorlabel)).getText().toString();
    }

    /** The list once it shows, its filter applied and its rows laid out. */
    static ListView listShown(Activity main, int id) throws InterruptedException {
        waitFor(() -> main.findViewById(id) != null && ((ListView) main.findViewById(id)).getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(id);
        shadowOf(list).populateItems();
        return list;
    }

    /** Writes a data file of the test's own under folder, at the path the app asks the server for. */
    static void write(File folder, String path, String content) throws Exception {
        File file = new File(folder, "calvotia/wvappdata/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    static void installBrowser(Activity main) throws Exception {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataType("text/html");
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, web);
    }

    static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.wvtoastlabel)).getText().toString();
    }
}
