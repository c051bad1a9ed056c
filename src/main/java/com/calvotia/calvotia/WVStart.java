/*
 * Shows a splash layout, waits one second, then opens WVMain if the saved system file exists in
 * the app's data directory, or WVWelcome if it does not. The activity finishes itself on either
 * route, so it is not left on the back stack. On KitKat and later the status and navigation bars
 * are made translucent and the root layout is fitted to the system windows. The back key is
 * swallowed, so the splash cannot be dismissed before the redirect.
 */
package com.calvotia.calvotia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.File;

public class WVStart extends Activity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wvstart);
        
        systembarcolor();   
        
        // The Handler is created on the main thread, so the runnable runs on the UI thread 1000 ms
        // later and can start activities directly.
        final Handler wvstarttimer = new Handler();
        final Runnable runnable =  new Runnable() {
                  @Override
                  public void run() {
                     
                	 // Only the file's presence is checked; its content is not read. WVWelcome
                	 // writes this same path when a domain name is saved.
                	 File wvsystemxmlfile = new File (getApplicationInfo().dataDir + "/CalvoTia.systemdata/WVSystem.ocxd");
                     if (wvsystemxmlfile.exists()) {
                          	Intent WVStartIntent = new Intent (WVStart.this,WVMain.class);
                          	startActivity(WVStartIntent);
                        	finish();	
                        	wvstarttimer.removeCallbacks(this);
                     }
                     else {
                    	    Intent WVStartIntent = new Intent (WVStart.this,WVWelcome.class);
                    	 	startActivity(WVStartIntent);
                    	 	finish();
                    	 	wvstarttimer.removeCallbacks(this);
                     }
                  }          
               };
        wvstarttimer.postDelayed(runnable, 1000L);    
    }
    
    @SuppressLint("NewApi")
    private void systembarcolor(){

      // Android KitKat Translucent Status bar   
        // Also makes the navigation bar (bottom) pane translucent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        
            // Add padding because of transparent status bar

            RelativeLayout wvstartactivity = (RelativeLayout) findViewById(R.id.wvstartactivity);
            wvstartactivity.setFitsSystemWindows(true);
            wvstartactivity.setClipToPadding(true);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the user cannot leave the splash early; other
		// keys return false and keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}
    
}
