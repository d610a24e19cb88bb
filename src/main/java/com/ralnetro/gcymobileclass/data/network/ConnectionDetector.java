/*
 * Both checks ask ConnectivityManager for the active network; a missing service or no active
 * network reads as not connected.
 */
package com.ralnetro.gcymobileclass.data.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection, and whether it is Wi-Fi.
 */
public class ConnectionDetector {
	private Context context;

	public ConnectionDetector(Context context) {
		this.context = context;
	}

	private NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public boolean isConnectingToInternet() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	public boolean isConnectingToWifi() {
		NetworkInfo info = activeNetwork();
		// Mobile data or any other non-Wi-Fi type gives false here, even while
		// isConnectingToInternet is true.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
