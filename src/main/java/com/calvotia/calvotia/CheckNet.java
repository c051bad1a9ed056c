package com.calvotia.calvotia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network check before a download.
 */
public class CheckNet {

	/**
	 * True when the device has a connected network.
	 */
	public static boolean checknet(Context context) {
		ConnectivityManager connectivitymanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
		return networkinfo != null && networkinfo.isConnected();
	}

}
