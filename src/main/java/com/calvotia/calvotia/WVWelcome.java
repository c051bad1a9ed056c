/*
 * First-run screen where the user enters a domain name that is written to an XML file in the app's
 * data directory. As the user types, a label previews the address, and the done button is enabled
 * only while the field is non-empty. Pressing done checks free space, writes the file, and hides
 * the keyboard. On success a greeting animates in, and one second later the activity routes to
 * WVMain, or back to WVStart if the file is missing. A banner ad loads, and a one-hand-mode button
 * is rebuilt on each configuration change. The back key finishes the activity.
 */
package com.calvotia.calvotia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Xml;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class WVWelcome extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The task's background step returns null and the task defines no result callback, so
		// nothing in onCreate waits on it.
		new startasync().execute();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wvwelcome);
		
        systembarcolor();    
        
        AdView mAdView = (AdView) findViewById(R.id.wvwelcomeadview);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest); 	
        
        // Also called from onConfigurationChanged, so the one-hand padding and button state are
        // reset whenever the orientation changes.
        onehandmodebuttonjava();
        
        domainnamefunction();    
	}
	
	@SuppressLint("NewApi")
    private void systembarcolor(){

      // Android KitKat Translucent Status bar   
        // Also makes the navigation bar (bottom) pane translucent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        
            // Add padding because of transparent status bar

            RelativeLayout wvwelcomeactivity = (RelativeLayout) findViewById(R.id.wvwelcomeactivity);
            wvwelcomeactivity.setFitsSystemWindows(true);
            wvwelcomeactivity.setClipToPadding(true);
        }
    }
	
	/**
	 * Wires the input, the preview label and the done button together; the watcher below is the
	 * only place the button is enabled or disabled.
	 */
	private void domainnamefunction () {

		final EditText domainnametext = (EditText) findViewById(R.id.domainnametext);
		final Button domaindonebutton = (Button) findViewById(R.id.domaindonebutton);
		final TextView menubizlabeltext = (TextView) findViewById(R.id.menubizlabeltext);
		
		// Shows a placeholder string in place of the domain until the user types; the watcher
		// rebuilds this same text on every change.
		menubizlabeltext.setText(getResources().getText(R.string.example).toString() + "\n" + "http://" + getResources().getText(R.string.domainnamebracket).toString() + ".membersite.example");
		
		domainnametext.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
					
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Pressing Enter inserts a newline, which is stripped here and turns into a move
				// of focus to the done button. setText fires onTextChanged again with the cleaned
				// text, so the checks below run once more on text without the newline.
				if (s.toString().contains("\n")) {
					domainnametext.setText(domainnametext.getText().toString().replace("\n", ""));
					domaindonebutton.setFocusableInTouchMode(true);
					domaindonebutton.requestFocus();
				}
				
				// An empty field restores the placeholder preview and disables the button, so the
				// button cannot save an empty domain.
				if (domainnametext.getText().toString().equals("")) {
					menubizlabeltext.setText(getResources().getText(R.string.example).toString() + "\n" + "http://" + getResources().getText(R.string.domainnamebracket).toString() + ".membersite.example");
					domaindonebutton.setEnabled(false);
				}
				else {
					menubizlabeltext.setText(getResources().getText(R.string.example).toString() + "\n" + "http://" + domainnametext.getText().toString() + ".membersite.example");
					domaindonebutton.setEnabled(true);
				}
			}
		});
		
		domaindonebutton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The write method schedules its own delayed navigation, so hiding the keyboard
				// here happens before the activity leaves.
				wvsystemxmlwtr(domainnametext.getText().toString());
				softkeyboardhidejava(domainnametext);
			}
		});
	}
	
	/**
	 * Runs only after a successful save. It shows a greeting and hides the hint and the input row.
	 */
	private void wvanimationlabeljava() {
		final TextView domainlabel = (TextView) findViewById(R.id.domainlabel);
        final Animation wvltr = AnimationUtils.loadAnimation(this, R.anim.wvltr);
         
        final LinearLayout domainlinear = (LinearLayout) findViewById(R.id.domainlinear);
        final TextView menubizlabeltext = (TextView) findViewById(R.id.menubizlabeltext);
        
 		wvltr.reset();
 		// Posting to the label's queue starts the animation after the current layout pass. The
 		// text change and hiding below take effect at once.
 		domainlabel.post(new Runnable() {
 			@Override
 			public void run() {
 				domainlabel.startAnimation(wvltr);
 			}
 		});	
 		domainlabel.setText(getResources().getText(R.string.hopingthatyouarealwayshappy));
 		menubizlabeltext.setVisibility(View.GONE);
 		domainlinear.setVisibility(View.GONE);
	}
	
	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		onehandmodebuttonjava();
	}
	
	/**
	 * One-hand mode. In portrait, the button slides the content down by a third of the screen so
	 * the top is within reach. In landscape the button is hidden. Both branches clear the padding
	 * and set the label to off, so the mode always restarts off.
	 */
	private void onehandmodebuttonjava() {
			// The width and height are compared to detect orientation, and the long side is kept
			// as devicescreensize. For example, a portrait screen 1920 pixels tall gives an offset
			// of 640.
			final Display display = getWindowManager().getDefaultDisplay ();
			
			final int devicescreensize;
			final LinearLayout wvwelcomecontent = (LinearLayout) findViewById(R.id.wvwelcomecontent);
			final Button onehandmodebuttonwelcome = (Button) findViewById(R.id.onehandmodebuttonwelcome);

	        if (display.getWidth() > display.getHeight())
	        { 
	        	devicescreensize = display.getWidth();
	            wvwelcomecontent.setPadding(0, 0, 0, 0);
	            onehandmodebuttonwelcome.setVisibility(View.GONE);
	            onehandmodebuttonwelcome.setText(getResources().getText(R.string.onehandmodeareswitched).toString() + " " + getResources().getText(R.string.off).toString());
	        } 
	        else {
	        	devicescreensize = display.getHeight();
	        	wvwelcomecontent.setPadding(0, 0, 0, 0);
	        	onehandmodebuttonwelcome.setVisibility(View.VISIBLE);
	        	onehandmodebuttonwelcome.setText(getResources().getText(R.string.onehandmodeareswitched).toString() + " " + getResources().getText(R.string.off).toString());
	        }
	        
			// A TranslateAnimation only moves the drawing, and the view jumps back when it ends.
			// The 700 ms timers apply real padding of the same third, so the content stays where
			// the animation left it.
			final TranslateAnimation animationonehandmodeon = new TranslateAnimation(0, 0, 0, devicescreensize/3 );
		    animationonehandmodeon.setDuration(700);
		    
		    // The off animation starts from the padded position and moves up by the same third;
		    // its timer then clears the padding.
		    final TranslateAnimation animationonehandmodeoff = new TranslateAnimation(0, 0, 0, 0 - devicescreensize/3 );
		    animationonehandmodeoff.setDuration(700);
		    
		    
			final Handler handleronehandmodeontimer = new Handler();
			final Runnable runnableonehandmodeontimer =  new Runnable() {	         
						  @Override
						  public void run() {
							  wvwelcomecontent.setPadding(0, devicescreensize/3, 0, 0);
							  onehandmodebuttonwelcome.setEnabled(true);
							  handleronehandmodeontimer.removeCallbacks(this);
						  }          
						};
			
			final Handler handleronehandmodeofftimer = new Handler();
			final Runnable runnableonehandmodeofftimer =  new Runnable() {
		         
						  @Override
						  public void run() {
							  wvwelcomecontent.setPadding(0, 0, 0, 0);
							  onehandmodebuttonwelcome.setEnabled(true);
							  handleronehandmodeofftimer.removeCallbacks(this);
						  }          
						};
			
	        onehandmodebuttonwelcome.setOnClickListener(new View.OnClickListener() {		
			
				@Override
				public void onClick(View view) {
					
					// The on or off state lives only in the button's label, so each branch
					// compares the label with the composed "on" or "off" string. Any other label
					// falls to the last branch and is treated as off.
					if (onehandmodebuttonwelcome.getText().equals(getResources().getText(R.string.onehandmodeareswitched) + " " + getResources().getText(R.string.off))) {
						onehandmodebuttonwelcome.setText(getResources().getText(R.string.onehandmodeareswitched).toString() + " " + getResources().getText(R.string.on).toString());
						
						wvwelcomecontent.post(new Runnable() {
							@Override
							public void run() {
								wvwelcomecontent.startAnimation(animationonehandmodeon);
							}
						});					
						// The button stays disabled while the 700 ms animation runs, and the timer
						// re-enables it, so a second tap cannot start another slide mid-animation.
						onehandmodebuttonwelcome.setEnabled(false);
						handleronehandmodeontimer.postDelayed(runnableonehandmodeontimer, 700L);

					}
					else if (onehandmodebuttonwelcome.getText().equals(getResources().getText(R.string.onehandmodeareswitched) + " " + getResources().getText(R.string.on))) {
						onehandmodebuttonwelcome.setText(getResources().getText(R.string.onehandmodeareswitched).toString() + " " + getResources().getText(R.string.off).toString());
						
						wvwelcomecontent.post(new Runnable() {
							@Override
							public void run() {
								wvwelcomecontent.startAnimation(animationonehandmodeoff);
							}
						});					
						onehandmodebuttonwelcome.setEnabled(false);
						handleronehandmodeofftimer.postDelayed(runnableonehandmodeofftimer, 700L);
						
					}
					else {
						onehandmodebuttonwelcome.setText(getResources().getText(R.string.onehandmodeareswitched).toString() + " " + getResources().getText(R.string.on).toString());	
						
						wvwelcomecontent.post(new Runnable() {
							@Override
							public void run() {
								wvwelcomecontent.startAnimation(animationonehandmodeon);
							}
						});
						onehandmodebuttonwelcome.setEnabled(false);
						handleronehandmodeontimer.postDelayed(runnableonehandmodeontimer, 700L);

					}
				}
			});
	}
	
	/**
	 * Serializes the domain to memory to measure its size, checks free space on the data
	 * directory's partition, then serializes the same document again straight into the file. The
	 * delayed navigation runnable is posted only after the file has been written and closed.
	 */
	private void wvsystemxmlwtr(String wvsystemxmlwtrdata) {
		final Handler wvwelcometimer = new Handler();
        final Runnable runnable =  new Runnable() {
                  @Override
                  public void run() {
                	    File wvsystemxmlfile = new File (getApplicationInfo().dataDir + "/CalvoTia.systemdata/WVSystem.ocxd");
                        // The file is checked again when the timer fires. If it is gone, the user
                        // returns to WVStart, which repeats the same check.
                        if (wvsystemxmlfile.exists()) {
                             Intent WVWelcomeIntent = new Intent (WVWelcome.this,WVMain.class);
                             startActivity(WVWelcomeIntent);
                             finish();
                             wvwelcometimer.removeCallbacks(this);
                        }
                        else {
                        	 Intent WVWelcomeIntent = new Intent (WVWelcome.this,WVStart.class);
                        	 startActivity(WVWelcomeIntent);
                        	 finish();
                        }
                  }                 
               };
	    try {
		    // mkdir creates only this one directory level, under the app's existing data
		    // directory.
		    if (!new File(getApplicationInfo().dataDir+"/CalvoTia.systemdata/").exists()) {
		    	   new File(getApplicationInfo().dataDir+"/CalvoTia.systemdata/").mkdir();
		    }
	    
		    // Serialize to memory first to measure the size of the data
		    StringWriter WVSystemxmlWtrSizestring = new StringWriter();
			XmlSerializer WVSystemxmlWtrSize = Xml.newSerializer();
			WVSystemxmlWtrSize.setOutput(WVSystemxmlWtrSizestring);

			// <WVsystem>
			WVSystemxmlWtrSize.startDocument(null, null);
			// Both serializers set the same features and write the same tags, so the measured
			// string is comparable in size to the file written later.
			WVSystemxmlWtrSize.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			WVSystemxmlWtrSize.startTag(null, "WVsystem");

			// <domain></domain>
			WVSystemxmlWtrSize.startTag(null, "domain");
			// XmlSerializer.text escapes markup characters such as < and &, so any typed text
			// yields well-formed XML.
			WVSystemxmlWtrSize.text(wvsystemxmlwtrdata);
			WVSystemxmlWtrSize.endTag(null, "domain");
			
			// </WVsystem>
            WVSystemxmlWtrSize.endTag(null, "WVsystem");
            WVSystemxmlWtrSize.endDocument();
            WVSystemxmlWtrSize.flush();
	
		    long minSizestoragedevice = 1024; //minimum free space in bytes
		    File path = new File(getApplicationInfo().dataDir+"/CalvoTia.systemdata/");
		    StatFs stat = new StatFs(path.getPath());
		    long blockSize = stat.getBlockSize();
		    // getAvailableBlocks returns an int, but blockSize is a long, so the product is
		    // computed in long. For example, 1000 blocks of 4096 bytes gives 4096000.
		    long devicestorageSize = stat.getAvailableBlocks() * blockSize;
		    
		    // Two checks must pass: more than 1024 bytes free, and more free space than the
		    // measured XML. For example, 900 free bytes fail the first check even for a 100-byte
		    // document.
		    if (devicestorageSize > minSizestoragedevice) {
		    	if ((devicestorageSize) > WVSystemxmlWtrSizestring.toString().getBytes().length) {
		    		File wvsystemxmlfile = new File (getApplicationInfo().dataDir + "/CalvoTia.systemdata/WVSystem.ocxd");
		    		// If the file already exists, createNewFile leaves it alone, and
		    		// FileOutputStream then truncates it, so an earlier value is overwritten.
		    		wvsystemxmlfile.createNewFile();
		    		FileOutputStream Output = new FileOutputStream (wvsystemxmlfile);
						
		    		
		    		XmlSerializer WVSystemxmlWtr = Xml.newSerializer();
		    		WVSystemxmlWtr.setOutput(Output,"UTF-8");

					// <WVsystem>
		    		WVSystemxmlWtr.startDocument(null, null);
		    		WVSystemxmlWtr.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		    		WVSystemxmlWtr.startTag(null, "WVsystem");

					// <domain></domain>
		    		WVSystemxmlWtr.startTag(null, "domain");
		    		WVSystemxmlWtr.text(wvsystemxmlwtrdata);
		    		WVSystemxmlWtr.endTag(null, "domain");
							
		    		// </WVsystem>
		    		WVSystemxmlWtr.endTag(null, "WVsystem");
		    		WVSystemxmlWtr.endDocument();
		    		WVSystemxmlWtr.flush();
		    		
		    		Output.close();
		    		
			    	// The navigation delay gives the greeting animation one second on screen
			    	// before the next activity starts.
			    	wvwelcometimer.postDelayed(runnable, 1000L);
					wvanimationlabeljava();
		    	}
		    	else {
					wvtoast(getResources().getText(R.string.sorrynotenoughspaceondevicestorage).toString(),R.drawable.wverroricontoast);
		    	}
		    }
		    else {
				wvtoast(getResources().getText(R.string.sorrynotenoughspaceondevicestorage).toString(),R.drawable.wverroricontoast);
		    }
	    } catch (Exception e) {
			// Any exception from the directory, storage query, serializer or stream shows the same
			// not-enough-space toast, and no navigation is scheduled.
			wvtoast(getResources().getText(R.string.sorrynotenoughspaceondevicestorage).toString(),R.drawable.wverroricontoast);
	    	}
	}
	
	/**
	 * Inflates the custom toast layout, sets its message and icon, and shows it briefly at the
	 * top-right corner.
	 */
	private void wvtoast(String wvtoastlabeltext, int wvtoastimageint) {

		LayoutInflater wvtoastinflater = getLayoutInflater();
		View wvtoastlayout = wvtoastinflater.inflate(R.layout.wvtoast,(ViewGroup) findViewById(R.id.wvtoast));

		TextView wvtoastlabel = (TextView) wvtoastlayout.findViewById(R.id.wvtoastlabel);
		ImageView wvtoastimage = (ImageView) wvtoastlayout.findViewById(R.id.wvtoastimage);
		wvtoastlabel.setText(wvtoastlabeltext);
		wvtoastimage.setImageResource(wvtoastimageint);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP|Gravity.RIGHT, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(wvtoastlayout);
		toast.show();
		}
	
	private void softkeyboardhidejava(View view){
		InputMethodManager softkeyboardhide = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
        if (softkeyboardhide.isActive()) {
        	softkeyboardhide.hideSoftInputFromWindow (view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean wvwelcomekeymessage = false;
		
		// Unlike WVStart, back is handled here by finishing the activity, and true is returned so
		// the key is consumed; other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish(); 			
			wvwelcomekeymessage = true;
		} 
		return wvwelcomekeymessage; 
	}
	
	private class startasync extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
	        return null;
	    }
	}
}
