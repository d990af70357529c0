/*
 * Reports whether the Wi-Fi, mobile or active network is connected, and returns false whenever the
 * check throws.
 */
package de.dorravia.bordkasse;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Helfer klasse ob Netzwerk gerade verfuegbar ist.
 * 
 */ 
public class CheckConnectivity {
	/**
	 * These static fields are overwritten on every call, so all callers share them.
	 */
	static NetworkInfo network;

	static ConnectivityManager connectivityManager;

	static NetworkInfo wifiInfo;
	static NetworkInfo mobileInfo;

	public static Boolean checkNow(Context con) {
		Boolean status = false;
		try {
			connectivityManager = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
			wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			network = connectivityManager.getActiveNetworkInfo();

			// Short-circuit evaluation consults the active network only when neither Wi-Fi nor
			// mobile is connected; a null NetworkInfo throws, which is logged, and false is
			// returned.
			if (wifiInfo.isConnected() || mobileInfo.isConnected() || network.isConnected()) {
				status = true;
			}
		} catch (Exception e) {
			Log.d(con.getString(R.string.logTag), "CheckConnectivity Exception: " + e.getMessage());
		}
		return status;
	}

}
