/*
 * Runs the app's main screen, where four tab buttons swap one content panel between a home menu
 * list, a filterable video list, a domain setting editor and an about page. Home and video data
 * are downloaded by AsyncTasks into files in the cache folder. Each task records a code in
 * homeerrorcode or videoerrorcode, and the matching error-panel method uses that code to show
 * either the parsed list or an error with a try-again button. A disabled tab button marks the open
 * panel, and the loading flags stop a second download of the same panel while one runs. A domain
 * kept in a small XML file in the data folder is read at start, put into menu URLs and rewritten
 * from the setting panel.
 */
package com.calvotia.calvotia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Xml;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class WVMain extends Activity
{
    /**
     * Download addresses for the three data files. languagejava picks them from the datalanguage
     * resource, and they stay empty until its first call in onCreate.
     */
    private String WVmenuURL = "";
    private String WVvideotittleURL = "";
    private String WVvideoURL = "";
    /**
     * Data language captured once in onCreate. onResume compares the current resource value
     * against it to detect a language change. It is set only in onCreate, so once the language
     * differs, every later resume repeats the reload.
     */
    private String languageusing = "";
    /**
     * Domain read from the system XML file by parserwvsystemjava. It replaces the {Domain Name}
     * placeholder in menu URLs and is shown in the setting panel.
     */
    private String domainnamexml = "";
    /**
     * Filter text of the chosen video category, taken from a title's tittleandroid value. It is
     * cleared when a new video load starts. An empty value filters like the All entry, so a fresh
     * load lists every video.
     */
    private String videotittleselected = "";
    /**
     * Text shown on the category button. When empty, videopaneljava fills it from the first title
     * entry, which is always All.
     */
    private String videotittleliststring = "";
    /**
     * True while a download task for that panel runs. homefunctionjava and videofunctionjava then
     * show only the loading view and start no second task, and the running task's onPostExecute
     * fills the panel when it ends.
     */
    private boolean videoonloading = false;
    private boolean homeonloading = false;
    /**
     * These three flags record whether each dialog is showing. They let onConfigurationChanged
     * dismiss open dialogs and keep callers from opening a second copy of one.
     */
    private boolean wvvideotittledialogshow = false;
    private boolean wvsharedialogshow = false;
    private boolean dialogwvsharelistshow = false;
    /**
     * Set by onResume when the data language changed while a download was running. The error-panel
     * method that then sees success restarts the load once, so the panel is filled with data for
     * the new language.
     */
    private boolean aftersystemlanguagesettingdoubleloading = false;
    //Error codes: 0 = loaded, 1 = network error, 2 = not enough storage, 3 = data error
    private int homeerrorcode = 1;
    /**
     * Starts at 1, and menubuttonsetenabledtrue resets both codes to 1 on every tab switch. A
     * stale 0 from an earlier load therefore never counts as success for the next one.
     */
    private int videoerrorcode = 1;
    /**
     * Adapter for the home menu list, recreated by menubuttonlistjava each time the cached menu
     * file is parsed.
     */
    private menulistImageAndTextListAdapter wvappdatalistadapter;
    /**
     * Custom dialog wrappers for the category picker, the share prompt and the share-target list.
     * Each one is created anew every time it opens.
     */
    private dialog wvvideotittledialog;
    private dialog wvsharedialog;
    private dialog dialogwvsharelist;
    /**
     * Receiver for package changes, registered by wvsharedialogfunction. At most one is kept
     * registered, and onDestroy unregisters it.
     */
    private BroadcastReceiver packagebroadcastreceiver;

    /**
     * Builds the screen in a fixed order. setContentView comes first because every later step
     * looks views up by id. Then come the ad, the one-hand mode, the URLs and the domain, and
     * finally the tab wiring. homebuttonjava disables the home tab and homefunctionjava opens it,
     * so home is the first panel shown.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        // Started before super.onCreate. Its background step only returns null.
        new startasync().execute();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wvmain);
        systembarcolor();

        // Requests an ad for the banner each time the activity is created.
        AdView adView = (AdView) this.findViewById(R.id.wvmainadview);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        onehandmodebuttonjava();

        // Stored before any load so onResume can tell whether the language resource changed later.
        languageusing = getResources().getString(R.string.datalanguage);
        languagejava();
        // If the system file can't be read, this starts the welcome screen and finishes. The
        // remaining calls below still run on the finishing activity.
        parserwvsystemjava();
        homebuttonjava();
        homefunctionjava();
        videobuttonjava();
        settingbuttonjava();
        aboutbuttonjava();
    }

    /**
     * Refreshes the URLs on every resume, then reloads the open home or video panel if the data
     * language resource no longer matches languageusing. Settings and about are left as they are.
     */
    public void onResume()
    {
        super.onResume();
        languagejava();
        //Reload the open panel when the data language differs from the one used at start
        if (!languageusing.equals(getResources().getString(R.string.datalanguage)))
        {
            // If a download is still running, the reload below only shows the loading view,
            // because the loading flag blocks a new task. The flag set here makes the error-panel
            // method restart the load when the running one finishes. Example: home is downloading
            // when the language changes, so the flag becomes true, the download ends with code 0,
            // and homeerrorcodepaneljava calls homefunctionjava again instead of showing the list.
            if (homeonloading) aftersystemlanguagesettingdoubleloading = true;
            else if (videoonloading) aftersystemlanguagesettingdoubleloading = true;
            else aftersystemlanguagesettingdoubleloading = false;
            // A disabled tab button means its panel is open, so only the visible panel is
            // reloaded.
            Button homebutton = (Button) findViewById(R.id.homebutton);
            if (!homebutton.isEnabled()) homefunctionjava();
            Button videobutton = (Button) findViewById(R.id.videobutton);
            if (!videobutton.isEnabled()) videofunctionjava();
        }
    }

    protected void onDestroy()
    {
        // Unregisters the share-list receiver so it stops getting package broadcasts once the
        // activity is gone.
        if (packagebroadcastreceiver != null) unregisterReceiver(packagebroadcastreceiver);
        super.onDestroy();
    }

    /**
     * Back on any panel except home (home tab enabled) goes to home. Back on home closes the
     * activity. Back always returns true, which consumes it. Every other key returns false, so
     * this handler doesn't consume it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean wvmainkeymessage = false;
        Button homebutton = (Button) findViewById(R.id.homebutton);
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            if (homebutton.isEnabled())
            {
                homefunctionjava();
            }
            else finish();
            wvmainkeymessage = true;
        }
        return wvmainkeymessage;
    }

    /**
     * Maps the datalanguage resource to one of four language folders, and any other value falls
     * back to the English folder, so all three URLs are set after every call. Example: zh-rTW
     * selects the zh-rTW folder for the menu, title and video files alike.
     */
    private void languagejava()
    {
        if (getResources().getString(R.string.datalanguage).equals("en"))
        {
            WVmenuURL = "https://appdata.example/calvotia/wvappdata/en/WVmenu.ocxd";
            WVvideotittleURL = "https://appdata.example/calvotia/wvappdata/en/WVvideotittle.ocxd";
            WVvideoURL = "https://appdata.example/calvotia/wvappdata/en/WVvideo.ocxd";
        }
        else if (getResources().getString(R.string.datalanguage).equals("zh-rCN"))
        {
            WVmenuURL = "https://appdata.example/calvotia/wvappdata/zh-rCN/WVmenu.ocxd";
            WVvideotittleURL = "https://appdata.example/calvotia/wvappdata/zh-rCN/WVvideotittle.ocxd";
            WVvideoURL = "https://appdata.example/calvotia/wvappdata/zh-rCN/WVvideo.ocxd";
        }
        else if (getResources().getString(R.string.datalanguage).equals("zh-rTW"))
        {
            WVmenuURL = "https://appdata.example/calvotia/wvappdata/zh-rTW/WVmenu.ocxd";
            WVvideotittleURL = "https://appdata.example/calvotia/wvappdata/zh-rTW/WVvideotittle.ocxd";
            WVvideoURL = "https://appdata.example/calvotia/wvappdata/zh-rTW/WVvideo.ocxd";
        }
        else if (getResources().getString(R.string.datalanguage).equals("ms"))
        {
            WVmenuURL = "https://appdata.example/calvotia/wvappdata/ms/WVmenu.ocxd";
            WVvideotittleURL = "https://appdata.example/calvotia/wvappdata/ms/WVvideotittle.ocxd";
            WVvideoURL = "https://appdata.example/calvotia/wvappdata/ms/WVvideo.ocxd";
        }
        else
        {
            WVmenuURL = "https://appdata.example/calvotia/wvappdata/en/WVmenu.ocxd";
            WVvideotittleURL = "https://appdata.example/calvotia/wvappdata/en/WVvideotittle.ocxd";
            WVvideoURL = "https://appdata.example/calvotia/wvappdata/en/WVvideo.ocxd";
        }
    }

    /**
     * From KitKat on, makes the status and navigation bars translucent. setFitsSystemWindows pads
     * the root layout so content is not drawn beneath the bars, and setClipToPadding keeps
     * children inside that padding. Must run after setContentView because it finds the root by id.
     */
    @SuppressLint("NewApi")
    private void systembarcolor()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            RelativeLayout wvmainactivity = (RelativeLayout) findViewById(R.id.wvmainactivity);
            wvmainactivity.setFitsSystemWindows(true);
            wvmainactivity.setClipToPadding(true);
        }
    }

    /**
     * Reads the domain element of the first WVsystem element in the system data file into
     * domainnamexml. It runs at start and again after each write from the setting panel.
     */
    private void parserwvsystemjava()
    {
        try
        {
            File wvsystemxmlfile = new File(getApplicationInfo().dataDir + "/CalvoTia.systemdata/WVSystem.ocxd");
            xmlparser wvsystemxmlparser = new xmlparser();
            Document doc = wvsystemxmlparser.getDomElement(wvsystemxmlfile);
            NodeList WVsystemWVsystemNl = doc.getElementsByTagName("WVsystem");
            Element WVsystemWVsysteme = (Element) WVsystemWVsystemNl.item(0);
            domainnamexml = wvsystemxmlparser.getValue(WVsystemWVsysteme, "domain");
        }
        catch (Exception e)
        {
            //No readable system data yet: go to the welcome screen
            Intent WVMainIntent = new Intent(WVMain.this, WVWelcome.class);
            // wvsystemxmlwtr also calls this method, so a file that is unreadable after a setting
            // change also leads to the welcome screen.
            startActivity(WVMainIntent);
            finish();
        }
    }

    /**
     * Hides the soft keyboard tied to the window of the given view, but only if the input method
     * manager reports it active. HIDE_NOT_ALWAYS leaves a keyboard that was forced open.
     */
    private void softkeyboardhidejava(View view)
    {
        InputMethodManager softkeyboardhidemanager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (softkeyboardhidemanager.isActive()) softkeyboardhidemanager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Shows a short custom toast in the top right corner with the given text and drawable
     * resource. It is used for share, browser and storage failures.
     */
    private void wvtoast(String wvtoastlabeltext, int wvtoastimageint)
    {
        LayoutInflater wvtoastinflater = getLayoutInflater();
        // Inflates the toast layout, using the wvtoast view in the activity as parent if one
        // exists. The result becomes the toast's view.
        View wvtoastlayout = wvtoastinflater.inflate(R.layout.wvtoast, (ViewGroup) findViewById(R.id.wvtoast));
        TextView wvtoastlabel = (TextView) wvtoastlayout.findViewById(R.id.wvtoastlabel);
        ImageView wvtoastimage = (ImageView) wvtoastlayout.findViewById(R.id.wvtoastimage);
        wvtoastlabel.setText(wvtoastlabeltext);
        wvtoastimage.setImageResource(wvtoastimageint);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(wvtoastlayout);
        toast.show();
    }

    /**
     * Lists every app that accepts a plain-text ACTION_SEND as icon buttons in a dialog, sorted by
     * display name. Tapping one sends sharetext straight to that component. With no such app, a
     * toast is shown instead. In both cases it then registers a package receiver that rebuilds the
     * list while it is open, so apps installed or removed meanwhile appear without reopening.
     */
    private void wvsharedialogfunction(final String sharetext)
    {
        PackageManager packagemanager = getPackageManager();
        final Intent shareintent = new Intent(android.content.Intent.ACTION_SEND);
        shareintent.putExtra(android.content.Intent.EXTRA_TEXT, sharetext);
        shareintent.setType("text/plain");
        List<ResolveInfo> sharelist = packagemanager.queryIntentActivities(shareintent, 0);
        if (!sharelist.isEmpty())
        {
            // Sorts by the label each app shows. Example: apps labelled Mail and Chat are listed
            // as Chat, then Mail.
            Collections.sort(sharelist, new ResolveInfo.DisplayNameComparator(packagemanager));
            dialogwvsharelist = new dialog(WVMain.this, 0, 0, R.layout.wvdialog, R.style.ThemeDialog);
            // Touches outside don't close the dialog. The key listener below handles back, so the
            // shown flag is cleared together with the dismiss.
            dialogwvsharelist.setCancelable(false);
            dialogwvsharelist.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        dialogwvsharelist.dismiss();
                        dialogwvsharelistshow = false;
                    }
                    // Returning false lets the dialog process the key as well. It has already been
                    // dismissed above.
                    return false;
                }
            });
            LinearLayout dialogwvsharelistpanel = (LinearLayout) dialogwvsharelist.findViewById(R.id.wvdialogpanel);
            View dialogwvsharelistview = getLayoutInflater().inflate(R.layout.dialog_wvsharelist, null);
            dialogwvsharelistpanel.removeAllViews();
            dialogwvsharelistpanel.addView(dialogwvsharelistview);
            // Each spacer between buttons copies the layout params of the dialogtwentydp view in
            // the activity layout, so every spacer gets that view's size.
            LinearLayout dialogtwentydp = (LinearLayout) findViewById(R.id.dialogtwentydp);
            // Each target adds one button and one spacer to the list container. Three apps
            // therefore give six children, followed by the cancel button added after the loop.
            for (int s = 0; s < sharelist.size(); s++)
            {
                // Finds the container inside the dialog's content that was added just above.
                LinearLayout dialogwvsharelistlinearlayout = (LinearLayout) dialogwvsharelist.findViewById(R.id.dialogwvsharelistlinearlayout);
                View dialogwvsharelistview1 = getLayoutInflater().inflate(R.layout.dialog_wvsharelistbuttonplus, null);
                buttonplus dialogwvsharelistbuttonplus = (buttonplus) dialogwvsharelistview1.findViewById(R.id.dialogwvsharelistbuttonplus);
                View dialogwvsharelistviewnull = getLayoutInflater().inflate(R.layout.dialog_wvsharelistlinearlayout, null);
                LinearLayout dialogwvsharelistlinearlayoutnull = (LinearLayout) dialogwvsharelistviewnull.findViewById(R.id.dialogwvsharelistlinearlayoutnull);
                dialogwvsharelistlinearlayoutnull.setLayoutParams(dialogtwentydp.getLayoutParams());
                dialogwvsharelistbuttonplus.setScaleType(ImageView.ScaleType.FIT_CENTER);
                dialogwvsharelistbuttonplus.setImageDrawable(sharelist.get(s).loadIcon(packagemanager));
                dialogwvsharelistbuttonplus.setTextViewText(sharelist.get(s).loadLabel(packagemanager).toString());
                // Package and class names are copied into finals so each click handler keeps its
                // own target.
                final String sharecomponentpackgename = sharelist.get(s).activityInfo.packageName;
                final String sharecomponentname = sharelist.get(s).activityInfo.name;
                dialogwvsharelistbuttonplus.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        dialogwvsharelist.dismiss();
                        dialogwvsharelistshow = false;
                        try
                        {
                            // Setting the component skips the system chooser and opens the chosen
                            // app directly. The intent object is shared by all buttons, so each
                            // click overwrites the component before starting. If the app can no
                            // longer be started, startActivity throws and the catch shows the
                            // share-failed toast.
                            shareintent.setComponent(new ComponentName(sharecomponentpackgename, sharecomponentname));
                            startActivity(shareintent);
                        }
                        catch (Exception e)
                        {
                            wvtoast(getResources().getText(R.string.sharefailed).toString(), R.drawable.wverroricontoast);
                        }
                    }
                });
                dialogwvsharelistlinearlayout.addView(dialogwvsharelistbuttonplus);
                dialogwvsharelistlinearlayout.addView(dialogwvsharelistlinearlayoutnull);
            }
            // The cancel button is added after all targets and is sized to the home tab's laid-out
            // height, so the dialog's buttons match the tab bar.
            LinearLayout dialogwvsharelistlinearlayout = (LinearLayout) dialogwvsharelistview.findViewById(R.id.dialogwvsharelistlinearlayout);
            View dialogwvsharelistbuttonview = getLayoutInflater().inflate(R.layout.dialog_wvsharelistbutton, null);
            Button dialogwvsharerlistbutton = (Button) dialogwvsharelistbuttonview.findViewById(R.id.dialogwvsharelistbutton);
            View dialogwvsharelistviewnull = getLayoutInflater().inflate(R.layout.dialog_wvsharelistlinearlayout, null);
            LinearLayout dialogwvsharelistlinearlayoutnull = (LinearLayout) dialogwvsharelistviewnull.findViewById(R.id.dialogwvsharelistlinearlayoutnull);
            dialogwvsharelistlinearlayoutnull.setLayoutParams(dialogtwentydp.getLayoutParams());
            Button homebutton = (Button) findViewById(R.id.homebutton);
            dialogwvsharerlistbutton.setHeight(homebutton.getHeight());
            dialogwvsharerlistbutton.setText(getResources().getText(R.string.cancel).toString());
            dialogwvsharelistlinearlayout.addView(dialogwvsharerlistbutton);
            dialogwvsharerlistbutton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    dialogwvsharelist.dismiss();
                    dialogwvsharelistshow = false;
                }
            });
            // The flag is set right after show. The share prompt and the receiver both check it.
            dialogwvsharelist.show();
            dialogwvsharelistshow = true;
        }
        else wvtoast(getResources().getText(R.string.sorrysharetoolnotfound).toString(), R.drawable.wverroricontoast);
        //Rebuild the open share list when apps are installed, replaced or removed
        IntentFilter packageintentfilter = new IntentFilter();
        packageintentfilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageintentfilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageintentfilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so the filter needs this scheme to match them.
        packageintentfilter.addDataScheme("package");
        // Any earlier receiver is dropped first, so repeated shares never leave several receivers
        // registered.
        if (packagebroadcastreceiver != null) unregisterReceiver(packagebroadcastreceiver);
        packagebroadcastreceiver = new BroadcastReceiver()
        {
            public void onReceive(Context context, Intent intent)
            {
                // Only an open list is rebuilt, and a closed list ignores package changes. The
                // rebuild calls this method again, which also replaces this receiver with a new
                // one.
                if (dialogwvsharelistshow)
                {
                    dialogwvsharelist.dismiss();
                    dialogwvsharelistshow = false;
                    wvsharedialogfunction(sharetext);
                }
            }
        };
        registerReceiver(packagebroadcastreceiver, packageintentfilter);
    }

    /**
     * Shows a two-button prompt for a long-pressed link: Share opens the share-target list for
     * sharetext and Cancel closes it. Share first checks dialogwvsharelistshow so a second list
     * never opens over an existing one. Back is handled by the key listener so the shown flag
     * stays in step with the dialog.
     */
    private void wvsharedialogjava(final String sharetext)
    {
        wvsharedialog = new dialog(WVMain.this, 0, 0, R.layout.wvdialog, R.style.ThemeDialog);
        LinearLayout wvdialogpanel = (LinearLayout) wvsharedialog.findViewById(R.id.wvdialogpanel);
        View wvshare = getLayoutInflater().inflate(R.layout.wvshare, null);
        wvdialogpanel.removeAllViews();
        wvdialogpanel.addView(wvshare);
        Button sharebutton = (Button) wvsharedialog.findViewById(R.id.sharebutton);
        Button cancelbutton = (Button) wvsharedialog.findViewById(R.id.cancelbutton);
        cancelbutton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                wvsharedialog.dismiss();
                wvsharedialogshow = false;
            }
        });
        sharebutton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                wvsharedialog.dismiss();
                wvsharedialogshow = false;
                if (!dialogwvsharelistshow) wvsharedialogfunction(sharetext);
            }
        });
        wvsharedialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    wvsharedialog.dismiss();
                    wvsharedialogshow = false;
                }
                return false;
            }
        });
        wvsharedialog.show();
        wvsharedialogshow = true;
        // Applied after show, but it still takes effect: touches outside do nothing while the
        // dialog is up.
        wvsharedialog.setCancelable(false);
    }

    /**
     * Builds the home menu from the cached menu file. Each WVmenu element becomes a row with a
     * picture URL, a name and a link. homeerrorcodepaneljava calls it only after a download ends
     * with code 0. A parse failure sets code 3 and shows the data error panel.
     */
    private void menubuttonlistjava()
    {
        // Replaces the panel content with a fresh home panel so the list lookup below finds a view
        // that is in the activity.
        View homepanel = getLayoutInflater().inflate(R.layout.homepanel, null);
        LinearLayout panel = (LinearLayout) findViewById(R.id.panel);
        panel.removeAllViews();
        panel.addView(homepanel);
        final ListView menubuttonlist = (ListView) findViewById(R.id.menubuttonlist);
        try
        {
            String WVmenufile = "WVmenu.ocxd";
            File WVmenufiledir = new File(getCacheDir(), WVmenufile);
            List<menulistdata> WVmenuItems = new ArrayList<menulistdata>();
            xmlparser wvmenuxmlparser = new xmlparser();
            Document doc = wvmenuxmlparser.getDomElement(WVmenufiledir);
            NodeList nl = doc.getElementsByTagName("WVmenu");
            for (int i = 0; i < nl.getLength(); i++)
            {
                Element e = (Element) nl.item(i);
                String menulistname = wvmenuxmlparser.getValue(e, "name");
                String menulisturl = wvmenuxmlparser.getValue(e, "url");
                // Example: a url of {Domain Name}/news becomes the stored domain followed by
                // /news. URLs without the placeholder are kept unchanged.
                if (menulisturl.contains("{Domain Name}")) menulisturl = menulisturl.replace("{Domain Name}", domainnamexml);
                menulistdata data = new menulistdata(wvmenuxmlparser.getValue(e, "pictureurl"),
                        menulistname,
                        menulisturl);
                WVmenuItems.add(data);
                // The adapter is recreated on every pass over the same growing list, so after the
                // loop it holds all rows. With no WVmenu elements the loop never runs, and
                // setAdapter below receives whatever adapter the field already held.
                wvappdatalistadapter = new menulistImageAndTextListAdapter(this, WVmenuItems, menubuttonlist);
            }
        }
        catch (Exception e)
        {
            // Clearing the loading flag and setting code 3 makes the error panel show the data
            // error text with a try-again button.
            homeonloading = false;
            homeerrorcode = 3;
            homeerrorcodepaneljava();
        }
        // Rows are clicked by reading the URL back from the row's menuurltext view, not from the
        // data list, and opening it in a browser.
        menubuttonlist.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                TextView menuurltext = (TextView) view.findViewById(R.id.menuurltext);
                gotobrowser(menuurltext.getText().toString());
            }
        });
        menubuttonlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                TextView menuurltext = (TextView) view.findViewById(R.id.menuurltext);
                // A long press opens the share prompt unless a share list is already showing.
                // Returning true consumes the press, so no click follows it.
                if (!dialogwvsharelistshow) wvsharedialogjava(menuurltext.getText().toString());
                return true;
            }
        });
        menubuttonlist.setAdapter(wvappdatalistadapter);
    }

    /**
     * Opens weburl only if at least one activity handles a browsable VIEW intent for text/html.
     * Otherwise it shows the browser-not-found toast. FLAG_ACTIVITY_NEW_TASK starts the browser in
     * its own task.
     */
    private void gotobrowser(String weburl)
    {
        final PackageManager packagemanager = getPackageManager();
        final Intent browserintent = new Intent(Intent.ACTION_VIEW);
        browserintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        browserintent.setDataAndType(Uri.parse(weburl), "text/html");
        browserintent.addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> browserlist = packagemanager.queryIntentActivities(browserintent, 0);
        if (browserlist.isEmpty()) wvtoast(getResources().getText(R.string.sorrybrowsernotfound).toString(), R.drawable.wverroricontoast);
        else startActivity(browserintent);
    }

    /**
     * Resets the tab bar before a tab opens its panel. It hides refresh, enables all four tabs and
     * sets both error codes back to 1. The caller then disables its own tab, which is how the open
     * panel is marked.
     */
    private void menubuttonsetenabledtrue()
    {
        Button homebutton = (Button) findViewById(R.id.homebutton);
        Button videobutton = (Button) findViewById(R.id.videobutton);
        Button settingbutton = (Button) findViewById(R.id.settingbutton);
        Button aboutbutton = (Button) findViewById(R.id.aboutbutton);
        ImageButton refreshbutton = (ImageButton) findViewById(R.id.refreshbutton);
        refreshbutton.setVisibility(View.GONE);
        // A disabled setting tab means the setting panel is open, so its edit field exists. The
        // keyboard it may have raised is hidden before the panel is replaced.
        if (!settingbutton.isEnabled())
        {
            EditText domainnameedittext = (EditText) findViewById(R.id.domainnameedittext);
            softkeyboardhidejava(domainnameedittext);
        }
        homebutton.setEnabled(true);
        videobutton.setEnabled(true);
        settingbutton.setEnabled(true);
        aboutbutton.setEnabled(true);
        homeerrorcode = 1;
        videoerrorcode = 1;
    }

    /**
     * The home tab starts disabled because onCreate opens home right after. Clicks reload the home
     * panel.
     */
    private void homebuttonjava()
    {
        Button homebutton = (Button) findViewById(R.id.homebutton);
        homebutton.setEnabled(false);
        homebutton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                homefunctionjava();
            }
        });
    }

    /**
     * Opens the home panel. It marks the home tab active, shows a disabled refresh button and the
     * loading animation, then starts the menu download unless one is running. When offline it sets
     * code 1 at once and shows the network error. When a download is already running it only shows
     * the loading view, and menulistweb's onPostExecute fills the panel when it ends.
     */
    private void homefunctionjava()
    {
        ImageButton refreshbutton = (ImageButton) findViewById(R.id.refreshbutton);
        Button homebutton = (Button) findViewById(R.id.homebutton);
        LinearLayout panel = (LinearLayout) findViewById(R.id.panel);
        menubuttonsetenabledtrue();
        homebutton.setEnabled(false);
        // Points refresh at a home reload. Refresh stays disabled until the error-panel method
        // shows a result.
        homerefreshbuttonjava();
        refreshbutton.setVisibility(View.VISIBLE);
        refreshbutton.setEnabled(false);
        panel.removeAllViews();
        loading();
        if (!homeonloading)
        {
            if (!CheckNet.checknet(WVMain.this))
            {
                homeonloading = false;
                homeerrorcode = 1;
                homeerrorcodepaneljava();
            }
            else
            {
                homeonloading = true;
                new menulistweb().execute(WVmenuURL);
            }
        }
    }

    /**
     * Puts the loading layout into the panel and starts its frame animation. The start is posted
     * to the image view, so it runs after the view is attached to the window.
     */
    private void loading()
    {
        LinearLayout panel = (LinearLayout) findViewById(R.id.panel);
        View loadinglayout = getLayoutInflater().inflate(R.layout.loadinglayout, null);
        ImageView loadingimage = (ImageView) loadinglayout.findViewById(R.id.loadingimage);
        final AnimationDrawable animationDrawable = (AnimationDrawable) loadingimage.getBackground();
        loadingimage.post(new Runnable()
        {
            public void run()
            {
                animationDrawable.start();
            }
        });
        panel.removeAllViews();
        panel.addView(loadinglayout);
    }

    /**
     * Points the shared refresh button at a home reload and shows it. Each tab replaces the
     * listener, so refresh always reloads the tab that set it last.
     */
    private void homerefreshbuttonjava()
    {
        ImageButton refreshbutton = (ImageButton) findViewById(R.id.refreshbutton);
        refreshbutton.setVisibility(View.VISIBLE);
        refreshbutton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                homefunctionjava();
            }
        });
    }

    /**
     * Opens the video panel the same way as home, but loading takes two steps. videotittlelistweb
     * fetches the titles file and, on success, starts videolistweb for the videos. Starting a load
     * clears the chosen category and its label, so a fresh load lists every video under the All
     * label.
     */
    private void videofunctionjava()
    {
        ImageButton refreshbutton = (ImageButton) findViewById(R.id.refreshbutton);
        LinearLayout panel = (LinearLayout) findViewById(R.id.panel);
        Button videobutton = (Button) findViewById(R.id.videobutton);
        menubuttonsetenabledtrue();
        videobutton.setEnabled(false);
        videoerrorcode = 1;
        videorefreshbuttonjava();
        panel.removeAllViews();
        loading();
        refreshbutton.setVisibility(View.VISIBLE);
        refreshbutton.setEnabled(false);
        if (!videoonloading)
        {
            if (!CheckNet.checknet(WVMain.this))
            {
                videoonloading = false;
                videoerrorcode = 1;
                videoerrorcodepaneljava();
            }
            else
            {
                videoonloading = true;
                videotittleselected = "";
                videotittleliststring = "";
                new videotittlelistweb().execute(WVvideotittleURL);
            }
        }
    }

    /**
     * Points the shared refresh button at a video reload. Each tab replaces the listener.
     */
    private void videorefreshbuttonjava()
    {
        ImageButton refreshbutton = (ImageButton) findViewById(R.id.refreshbutton);
        refreshbutton.setVisibility(View.VISIBLE);
        refreshbutton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                videofunctionjava();
            }
        });
    }

    /**
     * Unlike home, the video tab is not disabled at start. Clicks open the video panel.
     */
    private void videobuttonjava()
    {
        Button videobutton = (Button) findViewById(R.id.videobutton);
        videobutton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                videofunctionjava();
            }
        });
    }

    /**
     * Decides what the video panel shows once a load ends, but only while the video tab is active;
     * otherwise nothing is drawn. Code 0 shows the list, or restarts the load once if the language
     * changed during the download. Codes 1, 2 and 3 show the network, storage and data error
     * texts. Every error branch clears the double-loading flag, enables refresh and points
     * try-again at videofunctionjava.
     */
    private void videoerrorcodepaneljava()
    {
        LinearLayout panel = (LinearLayout) findViewById(R.id.panel);
        // Both views are inflated on every call, and only the one the code selects is added.
        View videopanel = getLayoutInflater().inflate(R.layout.videopanel, null);
        View errorpanel = getLayoutInflater().inflate(R.layout.errorpanel, null);
        ImageButton refreshbutton = (ImageButton) findViewById(R.id.refreshbutton);
        Button videobutton = (Button) findViewById(R.id.videobutton);
        if (!videobutton.isEnabled())
        {
            if (videoerrorcode == 0)
            {
                if (aftersystemlanguagesettingdoubleloading)
                {
                    aftersystemlanguagesettingdoubleloading = false;
                    // The flag is cleared before the restart, so the next successful load shows
                    // the list instead of restarting again.
                    videofunctionjava();
                }
                else
                {
                    panel.removeAllViews();
                    // The video panel must be in the view tree before videopaneljava runs, because
                    // that method finds videolist and videotittlelist by id.
                    panel.addView(videopanel);
                    refreshbutton.setEnabled(true);
                    videopaneljava();
                }
            }
            else if (videoerrorcode == 1)
            {
                aftersystemlanguagesettingdoubleloading = false;
                panel.removeAllViews();
                panel.addView(errorpanel);
                refreshbutton.setEnabled(true);
                // These are looked up after the error panel is added, so the activity-wide
                // findViewById finds them.
                Button errorpaneltryagainbutton = (Button) findViewById(R.id.errorpaneltryagainbutton);
                TextView errorlabel = (TextView) findViewById(R.id.errorlabel);
                errorpaneltryagainbutton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        videofunctionjava();
                    }
                });
                errorlabel.setText(getResources().getText(R.string.unabletoconnecttothenetworkpleasetryagain));
            }
            else if (videoerrorcode == 2)
            {
                aftersystemlanguagesettingdoubleloading = false;
                panel.removeAllViews();
                panel.addView(errorpanel);
                refreshbutton.setEnabled(true);
                Button errorpaneltryagainbutton = (Button) findViewById(R.id.errorpaneltryagainbutton);
                TextView errorlabel = (TextView) findViewById(R.id.errorlabel);
                errorpaneltryagainbutton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        videofunctionjava();
                    }
                });
                errorlabel.setText(getResources().getText(R.string.sorrynotenoughspaceondevicestorage));
            }
            else if (videoerrorcode == 3)
            {
                aftersystemlanguagesettingdoubleloading = false;
                panel.removeAllViews();
                panel.addView(errorpanel);
                refreshbutton.setEnabled(true);
                Button errorpaneltryagainbutton = (Button) findViewById(R.id.errorpaneltryagainbutton);
                TextView errorlabel = (TextView) findViewById(R.id.errorlabel);
                errorpaneltryagainbutton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        videofunctionjava();
                    }
                });
                errorlabel.setText(getResources().getText(R.string.databaseerrorpleasetryagain));
            }
            else
            {
                aftersystemlanguagesettingdoubleloading = false;
                panel.removeAllViews();
                panel.addView(errorpanel);
                refreshbutton.setEnabled(true);
                Button errorpaneltryagainbutton = (Button) findViewById(R.id.errorpaneltryagainbutton);
                TextView errorlabel = (TextView) findViewById(R.id.errorlabel);
                errorpaneltryagainbutton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        videofunctionjava();
                    }
                });
                errorlabel.setText(getResources().getText(R.string.errorpleasetryagain));
            }
        }
    }

    /**
     * Home version of videoerrorcodepaneljava, driven by homeerrorcode and the home tab. Nothing
     * is drawn unless home is open. Code 0 builds the menu list, or restarts once after a language
     * change. Codes 1 to 3 and the fallback show error texts with try-again wired to
     * homefunctionjava.
     */
    private void homeerrorcodepaneljava()
    {
        LinearLayout panel = (LinearLayout) findViewById(R.id.panel);
        View homepanel = getLayoutInflater().inflate(R.layout.homepanel, null);
        View errorpanel = getLayoutInflater().inflate(R.layout.errorpanel, null);
        ImageButton refreshbutton = (ImageButton) findViewById(R.id.refreshbutton);
        Button homebutton = (Button) findViewById(R.id.homebutton);
        if (!homebutton.isEnabled())
        {
            if (homeerrorcode == 0)
            {
                if (aftersystemlanguagesettingdoubleloading)
                {
                    aftersystemlanguagesettingdoubleloading = false;
                    homefunctionjava();
                }
                else
                {
                    panel.removeAllViews();
                    // menubuttonlistjava clears the panel and adds its own home panel, which
                    // replaces this one.
                    panel.addView(homepanel);
                    refreshbutton.setEnabled(true);
                    menubuttonlistjava();
                }
            }
            else if (homeerrorcode == 1)
            {
                aftersystemlanguagesettingdoubleloading = false;
                panel.removeAllViews();
                panel.addView(errorpanel);
                refreshbutton.setEnabled(true);
                Button errorpaneltryagainbutton = (Button) findViewById(R.id.errorpaneltryagainbutton);
                TextView errorlabel = (TextView) findViewById(R.id.errorlabel);
                errorpaneltryagainbutton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        homefunctionjava();
                    }
                });
                errorlabel.setText(getResources().getText(R.string.unabletoconnecttothenetworkpleasetryagain));
            }
            else if (homeerrorcode == 2)
            {
                aftersystemlanguagesettingdoubleloading = false;
                panel.removeAllViews();
                panel.addView(errorpanel);
                refreshbutton.setEnabled(true);
                Button errorpaneltryagainbutton = (Button) findViewById(R.id.errorpaneltryagainbutton);
                TextView errorlabel = (TextView) findViewById(R.id.errorlabel);
                errorpaneltryagainbutton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        homefunctionjava();
                    }
                });
                errorlabel.setText(getResources().getText(R.string.sorrynotenoughspaceondevicestorage));
            }
            else if (homeerrorcode == 3)
            {
                aftersystemlanguagesettingdoubleloading = false;
                panel.removeAllViews();
                panel.addView(errorpanel);
                refreshbutton.setEnabled(true);
                Button errorpaneltryagainbutton = (Button) findViewById(R.id.errorpaneltryagainbutton);
                TextView errorlabel = (TextView) findViewById(R.id.errorlabel);
                errorpaneltryagainbutton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        homefunctionjava();
                    }
                });
                errorlabel.setText(getResources().getText(R.string.databaseerrorpleasetryagain));
            }
            else
            {
                aftersystemlanguagesettingdoubleloading = false;
                panel.removeAllViews();
                panel.addView(errorpanel);
                refreshbutton.setEnabled(true);
                Button errorpaneltryagainbutton = (Button) findViewById(R.id.errorpaneltryagainbutton);
                TextView errorlabel = (TextView) findViewById(R.id.errorlabel);
                errorpaneltryagainbutton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        homefunctionjava();
                    }
                });
                errorlabel.setText(getResources().getText(R.string.errorpleasetryagain));
            }
        }
    }

    /**
     * Called for configuration changes the activity handles itself, such as rotation. It rebuilds
     * the one-hand mode for the new orientation. If no video load is running it redraws the video
     * panel, though that method does nothing unless the video tab is open. It also dismisses all
     * three dialogs and clears their flags.
     */
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);
        onehandmodebuttonjava();
        // With code 0 this reparses the cached files and restores the chosen category and label,
        // because videopaneljava reuses videotittleselected and videotittleliststring.
        if (!videoonloading) videoerrorcodepaneljava();
        if (wvvideotittledialogshow)
        {
            wvvideotittledialog.dismiss();
            wvvideotittledialogshow = false;
        }
        if (wvsharedialogshow)
        {
            wvsharedialog.dismiss();
            wvsharedialogshow = false;
        }
        if (dialogwvsharelistshow)
        {
            dialogwvsharelist.dismiss();
            dialogwvsharelistshow = false;
        }
    }

    /**
     * Sets up one-hand mode, which slides the main content down by a third of the screen's longer
     * side. Every call resets the padding to zero and the label to off. In landscape the button is
     * hidden. Example: a portrait screen 1920 pixels tall gives a shift of 640 pixels, and 1920 /
     * 3 uses integer division.
     */
    @SuppressWarnings( "deprecation" )
    private void onehandmodebuttonjava()
    {
        Display display = getWindowManager().getDefaultDisplay();
        final int devicescreen;
        final LinearLayout wvmaincontent = (LinearLayout) findViewById(R.id.wvmaincontent);
        final Button onehandmodebutton = (Button) findViewById(R.id.onehandmodebutton);
        if (display.getWidth() > display.getHeight())
        {
            devicescreen = display.getWidth();
            wvmaincontent.setPadding(0, 0, 0, 0);
            onehandmodebutton.setVisibility(View.GONE);
            onehandmodebutton.setText(getResources().getText(R.string.onehandmodeareswitched) + " " + getResources().getText(R.string.off));
        }
        else
        {
            devicescreen = display.getHeight();
            wvmaincontent.setPadding(0, 0, 0, 0);
            onehandmodebutton.setVisibility(View.VISIBLE);
            onehandmodebutton.setText(getResources().getText(R.string.onehandmodeareswitched) + " " + getResources().getText(R.string.off));
        }
        // The translate animation only moves the drawn content. The timers below apply the same
        // offset as top padding after the 700 ms animation, so the layout stays in the moved
        // position.
        final TranslateAnimation animationonehandmodeon = new TranslateAnimation(0, 0, 0, devicescreen / 3);
        animationonehandmodeon.setDuration(700);
        final TranslateAnimation animationonehandmodeoff = new TranslateAnimation(0, 0, 0, 0 - devicescreen / 3);
        animationonehandmodeoff.setDuration(700);
        // The on and off moves each have their own handler and runnable. Each runnable re-enables
        // the button, which is disabled during the move so a second tap can't start another
        // animation.
        final Handler handleronehandmodeontimer = new Handler();
        final Runnable runnableonehandmodeontimer = new Runnable()
        {
            public void run()
            {
                wvmaincontent.setPadding(0, devicescreen / 3, 0, 0);
                onehandmodebutton.setEnabled(true);
                handleronehandmodeontimer.removeCallbacks(this);
            }
        };
        final Handler handleronehandmodeofftimer = new Handler();
        final Runnable runnableonehandmodeofftimer = new Runnable()
        {
            public void run()
            {
                wvmaincontent.setPadding(0, 0, 0, 0);
                onehandmodebutton.setEnabled(true);
                handleronehandmodeofftimer.removeCallbacks(this);
            }
        };
        onehandmodebutton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // The state is read from the button's label: off turns on, and on turns off. Any
                // other text is treated like off and turns on.
                if (onehandmodebutton.getText().equals(getResources().getText(R.string.onehandmodeareswitched) + " " + getResources().getText(R.string.off)))
                {
                    onehandmodebutton.setText(getResources().getText(R.string.onehandmodeareswitched) + " " + getResources().getText(R.string.on));
                    // The animation start is posted to the content view, so it begins on its next
                    // pass.
                    wvmaincontent.post(new Runnable()
                    {
                        public void run()
                        {
                            wvmaincontent.startAnimation(animationonehandmodeon);
                        }
                    });
                    onehandmodebutton.setEnabled(false);
                    handleronehandmodeontimer.postDelayed(runnableonehandmodeontimer, 700);
                }
                else if (onehandmodebutton.getText().equals(getResources().getText(R.string.onehandmodeareswitched) + " " + getResources().getText(R.string.on)))
                {
                    onehandmodebutton.setText(getResources().getText(R.string.onehandmodeareswitched) + " " + getResources().getText(R.string.off));
                    wvmaincontent.post(new Runnable()
                    {
                        public void run()
                        {
                            wvmaincontent.startAnimation(animationonehandmodeoff);
                        }
                    });
                    onehandmodebutton.setEnabled(false);
                    handleronehandmodeofftimer.postDelayed(runnableonehandmodeofftimer, 700);
                }
                else
                {
                    onehandmodebutton.setText(getResources().getText(R.string.onehandmodeareswitched) + " " + getResources().getText(R.string.on));
                    wvmaincontent.post(new Runnable()
                    {
                        public void run()
                        {
                            wvmaincontent.startAnimation(animationonehandmodeon);
                        }
                    });
                    onehandmodebutton.setEnabled(false);
                    handleronehandmodeontimer.postDelayed(runnableonehandmodeontimer, 700);
                }
            }
        });
    }

    /**
     * Fills the video panel from the two cached files. WVvideo elements become list rows with
     * name, title and url. WVvideotittle elements become the category choices, led by an All
     * entry. Choosing a category filters the SimpleAdapter by its tittleandroid value. Any
     * exception while parsing or binding sets code 3 and shows the data error panel.
     */
    private void videopaneljava()
    {
        try
        {
            String WVvideofile = "WVvideo.ocxd";
            File WVvideofiledir = new File(getCacheDir(), WVvideofile);
            final List<Map<String, Object>> getvideodata = new ArrayList<Map<String, Object>>();
            xmlparser wvvideoxmlparser = new xmlparser();
            Document wvvideodoc = wvvideoxmlparser.getDomElement(WVvideofiledir);
            NodeList wvvideonl = wvvideodoc.getElementsByTagName("WVvideo");
            for (int i = 0; i < wvvideonl.getLength(); i++)
            {
                Map<String, Object> map = new HashMap<String, Object>();
                Element e = (Element) wvvideonl.item(i);
                map.put("tittleandroid", wvvideoxmlparser.getValue(e, "tittleandroid"));
                map.put("name", wvvideoxmlparser.getValue(e, "name"));
                map.put("url", wvvideoxmlparser.getValue(e, "url"));
                getvideodata.add(map);
            }
            String WVvideotittlefile = "WVvideotittle.ocxd";
            File WVvideotittlefiledir = new File(getCacheDir(), WVvideotittlefile);
            final List<Map<String, Object>> getvideotittledata = new ArrayList<Map<String, Object>>();
            xmlparser wvvideotittlexmlparser = new xmlparser();
            Document wvvideotittledoc = wvvideotittlexmlparser.getDomElement(WVvideotittlefiledir);
            NodeList wvvideotittlenl = wvvideotittledoc.getElementsByTagName("WVvideotittle");
            // All goes first, so index 0 is All and the category label defaults to it. Its
            // tittleandroid is the All string, which is handled below as no filter.
            Map<String, Object> allmap = new HashMap<String, Object>();
            allmap.put("tittle", getResources().getText(R.string.all).toString());
            allmap.put("tittleandroid", getResources().getText(R.string.all).toString());
            getvideotittledata.add(allmap);
            for (int i = 0; i < wvvideotittlenl.getLength(); i++)
            {
                Map<String, Object> map = new HashMap<String, Object>();
                Element e = (Element) wvvideotittlenl.item(i);
                map.put("tittle", wvvideotittlexmlparser.getValue(e, "tittle"));
                map.put("tittleandroid", wvvideotittlexmlparser.getValue(e, "tittleandroid"));
                getvideotittledata.add(map);
            }
            // Each row binds name, title and url to three text views. A click reads the url back
            // from its view.
            final SimpleAdapter WVvideoadapter = new SimpleAdapter(this,
                    getvideodata,
                    R.layout.videolistlayout,
                    new String[]{"name", "tittleandroid", "url"},
                    new int[]{R.id.videolistnametext, R.id.videolisttittletext, R.id.videolisturltext});
            final ListView videolist = (ListView) findViewById(R.id.videolist);
            videolist.setAdapter(WVvideoadapter);
            // SimpleAdapter's filter keeps a row if its name, title or url, or any space-separated
            // word in them, starts with the text, ignoring case. Example: the filter news keeps a
            // row titled News Daily. An empty text keeps all rows, so both All and an empty
            // selection list everything. The list is scrolled back to the top after filtering.
            if (videotittleselected.equals(getResources().getText(R.string.all).toString()))
            {
                WVvideoadapter.getFilter().filter("");
                videolist.setSelection(0);
            }
            else
            {
                WVvideoadapter.getFilter().filter(videotittleselected);
                videolist.setSelection(0);
            }
            videolist.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
                {
                    TextView videolisturltext = (TextView) view.findViewById(R.id.videolisturltext);
                    gotobrowser(videolisturltext.getText().toString());
                }
            });
            videolist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
            {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
                {
                    TextView videolisturltext = (TextView) view.findViewById(R.id.videolisturltext);
                    if (!dialogwvsharelistshow) wvsharedialogjava(videolisturltext.getText().toString());
                    return true;
                }
            });
            final Button videotittlelist = (Button) findViewById(R.id.videotittlelist);
            // The label from an earlier selection survives redraws. It is empty only after a new
            // load has started.
            if (videotittleliststring.equals(""))
            {
                videotittleliststring = getvideotittledata.get(0).get("tittle").toString();
                videotittlelist.setText(videotittleliststring);
            }
            else videotittlelist.setText(videotittleliststring);
            videotittlelist.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    // Blocks a second picker if the button is tapped again while one is showing.
                    if (!wvvideotittledialogshow)
                    {
                        wvvideotittledialog = new dialog(WVMain.this, 0, 0, R.layout.wvdialog, R.style.ThemeDialog);
                        wvvideotittledialog.setCancelable(false);
                        wvvideotittledialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                        {
                            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
                            {
                                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
                                {
                                    wvvideotittledialog.dismiss();
                                    wvvideotittledialogshow = false;
                                }
                                return false;
                            }
                        });
                        LinearLayout wvvideotittlepanel = (LinearLayout) wvvideotittledialog.findViewById(R.id.wvdialogpanel);
                        final View wvvideotittlelistview = getLayoutInflater().inflate(R.layout.dialog_wvvideotittlelist, null);
                        wvvideotittlepanel.removeAllViews();
                        wvvideotittlepanel.addView(wvvideotittlelistview);
                        // Adds one button and one spacer for each category in list order, starting
                        // with All. Cancel comes last.
                        for (int i = 0; i < getvideotittledata.size(); i++)
                        {
                            LinearLayout dialogwvvideotittlelistlinearlayout = (LinearLayout) wvvideotittlelistview.findViewById(R.id.dialogwvvideotittlelistlinearlayout);
                            final View wvvideotittlelistbuttonview = getLayoutInflater().inflate(R.layout.dialog_wvvideotittlelistbutton, null);
                            Button wvvideotittlelistbutton = (Button) wvvideotittlelistbuttonview.findViewById(R.id.wvvideotittlelistbutton);
                            final View wvvideotittledialogviewnull = getLayoutInflater().inflate(R.layout.dialog_wvvideotittlelistlinearlayout, null);
                            final LinearLayout dialogwvvideotittlelistlinearlayoutnull = (LinearLayout) wvvideotittledialogviewnull.findViewById(R.id.dialogwvvideotittlelistlinearlayoutnull);
                            final LinearLayout dialogtwentydp = (LinearLayout) findViewById(R.id.dialogtwentydp);
                            dialogwvvideotittlelistlinearlayoutnull.setLayoutParams(dialogtwentydp.getLayoutParams());
                            Button homebutton = (Button) findViewById(R.id.homebutton);
                            wvvideotittlelistbutton.setHeight(homebutton.getHeight());
                            wvvideotittlelistbutton.setText(getvideotittledata.get(i).get("tittle").toString());
                            // The index is copied into a final so each button's handler reads its
                            // own entry.
                            final int getvideotittleDataitem = i;
                            wvvideotittlelistbutton.setOnClickListener(new View.OnClickListener()
                            {
                                public void onClick(View view)
                                {
                                    // The filter uses tittleandroid while the label uses tittle,
                                    // so a category can show one text and filter by another.
                                    videotittleselected = getvideotittledata.get(getvideotittleDataitem).get("tittleandroid").toString();
                                    if (videotittleselected.equals(getResources().getText(R.string.all).toString()))
                                    {
                                        WVvideoadapter.getFilter().filter("");
                                        videolist.setSelection(0);
                                    }
                                    else
                                    {
                                        WVvideoadapter.getFilter().filter(videotittleselected);
                                        videolist.setSelection(0);
                                    }
                                    videotittleliststring = getvideotittledata.get(getvideotittleDataitem).get("tittle").toString();
                                    videotittlelist.setText(videotittleliststring);
                                    wvvideotittledialog.dismiss();
                                    wvvideotittledialogshow = false;
                                }
                            });
                            dialogwvvideotittlelistlinearlayout.addView(wvvideotittlelistbutton);
                            dialogwvvideotittlelistlinearlayout.addView(dialogwvvideotittlelistlinearlayoutnull);
                        }
                        LinearLayout dialogwvvideotittlelistlinearlayout = (LinearLayout) wvvideotittlelistview.findViewById(R.id.dialogwvvideotittlelistlinearlayout);
                        View wvvideotittlelistbuttonview = getLayoutInflater().inflate(R.layout.dialog_wvvideotittlelistbutton, null);
                        Button wvvideotittlelistbutton = (Button) wvvideotittlelistbuttonview.findViewById(R.id.wvvideotittlelistbutton);
                        Button homebutton = (Button) findViewById(R.id.homebutton);
                        wvvideotittlelistbutton.setHeight(homebutton.getHeight());
                        wvvideotittlelistbutton.setText(getResources().getText(R.string.cancel).toString());
                        wvvideotittlelistbutton.setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View view)
                            {
                                wvvideotittledialog.dismiss();
                                wvvideotittledialogshow = false;
                            }
                        });
                        dialogwvvideotittlelistlinearlayout.addView(wvvideotittlelistbutton);
                        wvvideotittledialog.show();
                        wvvideotittledialogshow = true;
                    }
                }
            });
        }
        catch (Exception e)
        {
            videoonloading = false;
            videoerrorcode = 3;
            videoerrorcodepaneljava();
        }
    }

    /**
     * Opens the setting panel. The panel is added to the view tree before settingpaneljava so its
     * views can be found by id.
     */
    private void settingbuttonjava()
    {
        final Button settingbutton = (Button) findViewById(R.id.settingbutton);
        settingbutton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                menubuttonsetenabledtrue();
                LinearLayout panel = (LinearLayout) findViewById(R.id.panel);
                View settingpanel = getLayoutInflater().inflate(R.layout.settingpanel, null);
                panel.removeAllViews();
                panel.addView(settingpanel);
                settingbutton.setEnabled(false);
                settingpaneljava();
            }
        });
    }

    /**
     * Switches the domain between a label and an edit field using one button whose text reads Edit
     * or Done. Done saves the typed domain through wvsystemxmlwtr, which re-reads the file and
     * updates the label. The text watcher turns the Enter key into leaving the field, and it
     * disables Done while the field is empty.
     */
    private void settingpaneljava()
    {
        final Button settingeditdonebutton = (Button) findViewById(R.id.settingeditdonebutton);
        final TextView domainnameeditlabel = (TextView) findViewById(R.id.domainnameeditlabel);
        final EditText domainnameedittext = (EditText) findViewById(R.id.domainnameedittext);
        domainnameeditlabel.setText(domainnamexml);
        settingeditdonebutton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The button's current text holds the state: Edit enters edit mode and Done saves.
                if (settingeditdonebutton.getText().equals(getResources().getText(R.string.edit)))
                {
                    settingeditdonebutton.setText(getResources().getText(R.string.done));
                    domainnameeditlabel.setVisibility(TextView.GONE);
                    domainnameedittext.setVisibility(EditText.VISIBLE);
                    domainnameedittext.setText(domainnamexml);
                    // Puts the cursor after the last character of the current domain.
                    domainnameedittext.setSelection(domainnameedittext.getText().length());
                }
                else if (settingeditdonebutton.getText().equals(getResources().getText(R.string.done)))
                {
                    settingeditdonebutton.setText(getResources().getText(R.string.edit));
                    domainnameeditlabel.setVisibility(TextView.VISIBLE);
                    domainnameedittext.setVisibility(EditText.GONE);
                    wvsystemxmlwtr(domainnameedittext.getText().toString());
                    softkeyboardhidejava(domainnameedittext);
                }
            }
        });
        domainnameedittext.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                //Enter key ends the edit instead of adding a line break
                if (s.toString().contains("\n"))
                {
                    // This setText fires onTextChanged again with the newline gone, and that
                    // nested call only updates Done. Moving focus to Done takes focus out of the
                    // field; saving still needs a tap on Done.
                    domainnameedittext.setText(domainnameedittext.getText().toString().replace("\n", ""));
                    settingeditdonebutton.setFocusableInTouchMode(true);
                    settingeditdonebutton.requestFocus();
                }
                if (domainnameedittext.getText().toString().equals("")) settingeditdonebutton.setEnabled(false);
                else settingeditdonebutton.setEnabled(true);
            }

            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    /**
     * Wires the about tab to open the about panel.
     */
    private void aboutbuttonjava()
    {
        Button aboutbutton = (Button) findViewById(R.id.aboutbutton);
        aboutbutton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                aboutbuttonfunctionjava();
            }
        });
    }

    /**
     * Marks the about tab active and adds the about panel before aboutpaneljava looks up its
     * version label.
     */
    private void aboutbuttonfunctionjava()
    {
        Button aboutbutton = (Button) findViewById(R.id.aboutbutton);
        menubuttonsetenabledtrue();
        LinearLayout panel = (LinearLayout) findViewById(R.id.panel);
        View aboutpanel = getLayoutInflater().inflate(R.layout.aboutpanel, null);
        panel.removeAllViews();
        panel.addView(aboutpanel);
        aboutbutton.setEnabled(false);
        aboutpaneljava();
    }

    /**
     * Shows the version text followed by the installed package's versionName. If the package info
     * can't be read, the label is hidden.
     */
    private void aboutpaneljava()
    {
        TextView wvappversion = (TextView) findViewById(R.id.wvappversion);
        try
        {
            wvappversion.setText(getResources().getText(R.string.version) + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        }
        catch (Exception e)
        {
            wvappversion.setVisibility(TextView.GONE);
        }
    }

    /**
     * Saves a domain as the system XML file. It creates the folder if needed, serializes the
     * document once in memory to learn its size and checks free space. It then writes the same
     * document to the file in UTF-8. Any failure shows the storage toast. Afterwards it re-reads
     * the file and shows the result, so the label reflects what was stored.
     */
    private void wvsystemxmlwtr(String wvsystemxmlwtrdata)
    {
        TextView domainnameeditlabel = (TextView) findViewById(R.id.domainnameeditlabel);
        try
        {
            // The data folder may not exist on first save, and the file can't be created without
            // it.
            if (!new File(getApplicationInfo().dataDir + "/CalvoTia.systemdata/").exists()) new File(getApplicationInfo().dataDir + "/CalvoTia.systemdata/").mkdir();
            File wvsystemxmlfile = new File(getApplicationInfo().dataDir + "/CalvoTia.systemdata/WVSystem.ocxd");
            //Serialize to memory first to measure the size before writing the file
            StringWriter WVSystemxmlWtrSizestring = new StringWriter();
            XmlSerializer WVSystemxmlWtrSize = Xml.newSerializer();
            WVSystemxmlWtrSize.setOutput(WVSystemxmlWtrSizestring);
            WVSystemxmlWtrSize.startDocument(null, null);
            WVSystemxmlWtrSize.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            WVSystemxmlWtrSize.startTag(null, "WVsystem");
            WVSystemxmlWtrSize.startTag(null, "domain");
            WVSystemxmlWtrSize.text(wvsystemxmlwtrdata);
            WVSystemxmlWtrSize.endTag(null, "domain");
            WVSystemxmlWtrSize.endTag(null, "WVsystem");
            WVSystemxmlWtrSize.endDocument();
            WVSystemxmlWtrSize.flush();
            // Writing needs more than 1024 free bytes and more than the XML's byte length.
            // Example: 3 free blocks of 4096 bytes give 12288 bytes, so a 100-byte document is
            // written.
            long minSizestoragedevice = 1024;
            File path = new File(getApplicationInfo().dataDir + "/CalvoTia.systemdata/");
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long devicestorageSize = stat.getAvailableBlocks() * blockSize;
            if (devicestorageSize > minSizestoragedevice)
            {
                if (devicestorageSize > WVSystemxmlWtrSizestring.toString().getBytes().length)
                {
                    // createNewFile leaves an existing file in place, and FileOutputStream then
                    // truncates it, so the old domain is replaced.
                    wvsystemxmlfile.createNewFile();
                    FileOutputStream Output = new FileOutputStream(wvsystemxmlfile);
                    XmlSerializer WVSystemxmlWtr = Xml.newSerializer();
                    WVSystemxmlWtr.setOutput(Output, "UTF-8");
                    WVSystemxmlWtr.startDocument(null, null);
                    WVSystemxmlWtr.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                    WVSystemxmlWtr.startTag(null, "WVsystem");
                    WVSystemxmlWtr.startTag(null, "domain");
                    WVSystemxmlWtr.text(wvsystemxmlwtrdata);
                    WVSystemxmlWtr.endTag(null, "domain");
                    WVSystemxmlWtr.endTag(null, "WVsystem");
                    WVSystemxmlWtr.endDocument();
                    WVSystemxmlWtr.flush();
                    Output.close();
                }
                else wvtoast(getResources().getText(R.string.sorrynotenoughspaceondevicestorage).toString(), R.drawable.wverroricontoast);
            }
            else wvtoast(getResources().getText(R.string.sorrynotenoughspaceondevicestorage).toString(), R.drawable.wverroricontoast);
        }
        catch (Exception e)
        {
            wvtoast(getResources().getText(R.string.sorrynotenoughspaceondevicestorage).toString(), R.drawable.wverroricontoast);
        }
        parserwvsystemjava();
        domainnameeditlabel.setText(domainnamexml);
    }

    /**
     * Holds one home menu row: picture URL, name and link, as read by menubuttonlistjava.
     */
    private class menulistdata
    {
        private String menuicon;
        private String menunametext;
        private String menuurltext;

        private menulistdata(String menuicon, String menunametext, String menuurltext)
        {
            this.menuicon = menuicon;
            this.menunametext = menunametext;
            this.menuurltext = menuurltext;
        }

        private String menulistgetmenuicon()
        {
            return menuicon;
        }

        private String menulistgetmenunametext()
        {
            return menunametext;
        }

        private String menulistgetmenuurltext()
        {
            return menuurltext;
        }
    }

    /**
     * Stored as a row view's tag. Each getter looks up its child view once and then reuses it, so
     * recycled rows skip repeated findViewById.
     */
    private class menulistViewCache
    {
        private WebView menuiconView;
        private TextView menunametextView;
        private TextView menuurltextView;
        private View baseView;

        private menulistViewCache(View baseView)
        {
            this.baseView = baseView;
        }

        private WebView menulistgetdatapictureView()
        {
            if (menuiconView == null) menuiconView = (WebView) baseView.findViewById(R.id.menuicon);
            return menuiconView;
        }

        private TextView menulistgetdatanametextView()
        {
            if (menunametextView == null) menunametextView = (TextView) baseView.findViewById(R.id.menunametext);
            return menunametextView;
        }

        private TextView menulistgetdataurltextView()
        {
            if (menuurltextView == null) menuurltextView = (TextView) baseView.findViewById(R.id.menuurltext);
            return menuurltextView;
        }
    }

    /**
     * ArrayAdapter over menulistdata that builds its own rows. Resource 0 is passed because
     * getView inflates menubuttonlistlayout itself.
     */
    private class menulistImageAndTextListAdapter extends ArrayAdapter<menulistdata>
    {
        private menulistImageAndTextListAdapter(Activity activity, List<menulistdata> imageAndTexts, ListView listview)
        {
            super(activity, 0, imageAndTexts);
        }

        /**
         * Reuses convertView and its cached child views when given. Otherwise it inflates a row
         * and tags it with a new cache. The icon is shown by loading a small HTML page containing
         * the picture into the row's WebView.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Activity activity = (Activity) getContext();
            View rowView = convertView;
            menulistViewCache menulistviewCache;
            if (rowView == null)
            {
                LayoutInflater wvmainlayoutinflater = activity.getLayoutInflater();
                rowView = wvmainlayoutinflater.inflate(R.layout.menubuttonlistlayout, null);
                menulistviewCache = new menulistViewCache(rowView);
                rowView.setTag(menulistviewCache);
            }
            else menulistviewCache = (menulistViewCache) rowView.getTag();
            menulistdata menulistimageAndText = getItem(position);
            //The menu icon is shown in a WebView, centered and cropped to fill it
            String menuiconsrc = menulistimageAndText.menulistgetmenuicon() == null ? "" : TextUtils.htmlEncode(menulistimageAndText.menulistgetmenuicon());
            // Negative offsets with auto margins center the image. Minimum width and height of
            // 100% make it cover the whole view.
            String html = "<!DOCTYPE html><html><head><style>html{width:100%;height:100%;background-color:#74eaff;}.cssclass {position:absolute;left:-100%;right:-100%;top:-100%;bottom:-100%;margin:auto;min-height:100%;min-width:100%;}</style></head><body><img class='cssclass' src='" + menuiconsrc + "'></body></html>";
            WebView datamenuiconView = menulistviewCache.menulistgetdatapictureView();
            datamenuiconView.setHorizontalScrollBarEnabled(false);
            datamenuiconView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // Not focusable, so the WebView doesn't take focus from the list row that handles
            // clicks.
            datamenuiconView.setFocusable(false);
            datamenuiconView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            TextView datamenunametextView = menulistviewCache.menulistgetdatanametextView();
            datamenunametextView.setText(menulistimageAndText.menulistgetmenunametext());
            TextView datamenuurltextView = menulistviewCache.menulistgetdataurltextView();
            datamenuurltextView.setText(menulistimageAndText.menulistgetmenuurltext());
            return rowView;
        }
    }

    /**
     * Downloads the menu file into the cache on a background thread and sets homeerrorcode. The
     * code is 0 after a full copy and 2 when the free cache space is 1024 bytes or less or not
     * above the announced length. It is 1 on any exception, such as no connection. onPostExecute
     * runs on the UI thread and hands the result to homeerrorcodepaneljava.
     */
    private class menulistweb extends AsyncTask<String, String, Boolean>
    {
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        protected Boolean doInBackground(String... aurl)
        {
            try
            {
                String WVmenufile = "WVmenu.ocxd";
                File WVmenufilendir = new File(getCacheDir(), WVmenufile);
                URL url = new URL(aurl[0]);
                // This first connection is used only to read the content length. url.openStream
                // opens a second connection for the data.
                URLConnection conexion = url.openConnection();
                conexion.connect();
                // getContentLength returns -1 when no length is sent. The size check then compares
                // free space against -1.
                int lenghtOfFile = conexion.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream());
                // Opening this stream creates or truncates the cache file before the space check
                // runs.
                OutputStream output = new FileOutputStream(WVmenufilendir);
                byte[] data = new byte[1024];
                long minSizestoragedevice = 1024;
                File path = new File(getCacheDir().toString());
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                // Free bytes are available blocks times block size, computed as a long. Example:
                // 10 blocks of 4096 bytes give 40960 bytes.
                long devicestorageSize = stat.getAvailableBlocks() * blockSize;
                if (devicestorageSize > minSizestoragedevice)
                {
                    if (devicestorageSize > lenghtOfFile)
                    {
                        int count;
                        // Copies in chunks of up to 1024 bytes until read returns -1 at the end of
                        // the stream. The last chunk may be shorter.
                        while ((count = input.read(data)) != -1)
                        {
                            output.write(data, 0, count);
                        }
                        output.flush();
                        output.close();
                        input.close();
                        // Written on the background thread. AsyncTask makes it visible to
                        // onPostExecute on the UI thread.
                        homeerrorcode = 0;
                        return true;
                    }
                    else
                    {
                        output.close();
                        input.close();
                        homeerrorcode = 2;
                        return false;
                    }
                }
                else
                {
                    output.close();
                    input.close();
                    homeerrorcode = 2;
                    return false;
                }
            }
            catch (Exception e)
            {
                homeerrorcode = 1;
                return false;
            }
        }

        /**
         * If the user left home during the download, the double-loading flag is cleared because
         * there is nothing to reload. homeerrorcodepaneljava then draws nothing, since home is not
         * the open tab.
         */
        protected void onPostExecute(Boolean downloaded)
        {
            if (downloaded) homeerrorcode = 0;
            Button homebutton = (Button) findViewById(R.id.homebutton);
            if (homebutton.isEnabled()) aftersystemlanguagesettingdoubleloading = false;
            homeonloading = false;
            homeerrorcodepaneljava();
        }
    }

    /**
     * First of the two video downloads. It saves the titles file with the same space checks and
     * codes as menulistweb. On success it starts videolistweb if the video tab is still open.
     */
    private class videotittlelistweb extends AsyncTask<String, String, Boolean>
    {
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        protected Boolean doInBackground(String... aurl)
        {
            try
            {
                String WVvideotittlefile = "WVvideotittle.ocxd";
                File WVvideotittlefiledir = new File(getCacheDir(), WVvideotittlefile);
                URL url = new URL(aurl[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();
                int lenghtOfFile = conexion.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(WVvideotittlefiledir);
                byte[] data = new byte[1024];
                long minSizestoragedevice = 1024;
                File path = new File(getCacheDir().toString());
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long devicestorageSize = stat.getAvailableBlocks() * blockSize;
                if (devicestorageSize > minSizestoragedevice)
                {
                    if (devicestorageSize > lenghtOfFile)
                    {
                        int count;
                        while ((count = input.read(data)) != -1)
                        {
                            output.write(data, 0, count);
                        }
                        output.flush();
                        output.close();
                        input.close();
                        videoerrorcode = 0;
                        return true;
                    }
                    else
                    {
                        output.close();
                        input.close();
                        videoerrorcode = 2;
                        return false;
                    }
                }
                else
                {
                    output.close();
                    input.close();
                    videoerrorcode = 2;
                    return false;
                }
            }
            catch (Exception e)
            {
                videoerrorcode = 1;
                return false;
            }
        }

        protected void onPostExecute(Boolean downloaded)
        {
            if (downloaded) videoerrorcode = 0;
            Button videobutton = (Button) findViewById(R.id.videobutton);
            //Titles loaded: go on with the video list while the video panel is still open
            if (videoerrorcode == 0)
            {
                // If the user has left the video tab, loading ends here with code 0 and the video
                // file is not fetched. Reopening the tab starts both downloads again.
                videoonloading = false;
                if (!videobutton.isEnabled())
                {
                    // Loading stays true across the chained task, so reopening the tab meanwhile
                    // doesn't start a parallel download.
                    videoonloading = true;
                    new videolistweb().execute(WVvideoURL);
                }
            }
            else
            {
                // On failure the chain stops, and the panel method shows the error if the video
                // tab is open.
                videoonloading = false;
                videoerrorcodepaneljava();
            }
        }
    }

    //Empty task started when the activity is created
    private class startasync extends AsyncTask<Void, Void, Boolean>
    {
        protected Boolean doInBackground(Void... params)
        {
            return null;
        }
    }

    /**
     * Second video download. It saves the videos file with the same space checks and codes, then
     * hands videoerrorcode to videoerrorcodepaneljava, which parses both video files when the code
     * is 0.
     */
    private class videolistweb extends AsyncTask<String, String, Boolean>
    {
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        protected Boolean doInBackground(String... aurl)
        {
            try
            {
                String WVvideofile = "WVvideo.ocxd";
                File WVvideofiledir = new File(getCacheDir(), WVvideofile);
                URL url = new URL(aurl[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();
                int lenghtOfFile = conexion.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(WVvideofiledir);
                byte[] data = new byte[1024];
                long minSizestoragedevice = 1024;
                File path = new File(getCacheDir().toString());
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long devicestorageSize = stat.getAvailableBlocks() * blockSize;
                if (devicestorageSize > minSizestoragedevice)
                {
                    if (devicestorageSize > lenghtOfFile)
                    {
                        int count;
                        while ((count = input.read(data)) != -1)
                        {
                            output.write(data, 0, count);
                        }
                        output.flush();
                        output.close();
                        input.close();
                        videoerrorcode = 0;
                        return true;
                    }
                    else
                    {
                        output.close();
                        input.close();
                        videoerrorcode = 2;
                        return false;
                    }
                }
                else
                {
                    output.close();
                    input.close();
                    videoerrorcode = 2;
                    return false;
                }
            }
            catch (Exception e)
            {
                videoerrorcode = 1;
                return false;
            }
        }

        protected void onPostExecute(Boolean downloaded)
        {
            if (downloaded) videoerrorcode = 0;
            Button videobutton = (Button) findViewById(R.id.videobutton);
            // As with home, leaving the video tab during the download clears the double-loading
            // flag, and the panel method then draws nothing.
            if (videobutton.isEnabled()) aftersystemlanguagesettingdoubleloading = false;
            videoonloading = false;
            videoerrorcodepaneljava();
        }
    }
}
