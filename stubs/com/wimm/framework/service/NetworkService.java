/*
 * Stand-in for the watch's system network service, which no package serves: it reads the connection
 * from ConnectivityManager, and asks for Wi-Fi where the watch's system would bring it up.
 */
package com.wimm.framework.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetworkService
{
	Context mContext;

	public NetworkService(Context context)
	{
		mContext = context;
	}

	public boolean isNetworkAvailable()
	{
		NetworkInfo info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return (info != null) && info.isConnected();
	}

	/**
	 * Only asks: the connectivity broadcast that follows the connection does the rest.
	 */
	public void requestNetworkConnection()
	{
		((WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
	}
}
