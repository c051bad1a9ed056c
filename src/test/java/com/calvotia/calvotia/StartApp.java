package com.calvotia.calvotia;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import appdataserver.AppDataServer;

/**
 * Starts the app as Android does (the README's start command): the data server stand-in on a free
 * 127.0.0.1 port, then the manifest's launcher activity under Robolectric and the screens that it
 * routes to, whose texts are printed. On a first run the welcome screen saves the domain "shop".
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDataServer server = MainScreen.serve(new File("stubs/appdata"));
        Activity splash = WVStartTest.launch();
        ShadowStatFs.registerStats(splash.getApplicationInfo().dataDir, 1000, 1000, 1000);
        System.out.println("Started " + splash.getClass().getSimpleName());
        Activity screen = WVStartTest.follow(splash).get();
        print(screen);
        if (screen instanceof WVWelcome) {
            ((EditText) screen.findViewById(R.id.domainnametext)).setText("shop");
            screen.findViewById(R.id.domaindonebutton).performClick();
            screen = WVStartTest.follow(screen).get();
        }
        MainScreen.listShown(screen, R.id.menubuttonlist);
        print(screen);
        server.stop();
    }

    private static void print(Activity screen) {
        System.out.println("Shows " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
