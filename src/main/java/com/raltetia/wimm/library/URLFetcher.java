package com.raltetia.wimm.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.wimm.framework.service.NetworkService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the text of a url for a watch face and keeps it in the face's preferences. On a
 * connectivity change or a minute tick it fetches again when there is a network and the text is
 * missing or older than the refresh interval.
 */
public class URLFetcher extends BroadcastReceiver
{
	private static final String TAG = URLFetcher.class.getSimpleName();

	String mUrl;
	int mRefreshMinutes;
	RaltetiaWatchView mListener;

	public URLFetcher(String url, int refreshMinutes, RaltetiaWatchView listener)
	{
		mUrl = url;
		mRefreshMinutes = refreshMinutes;
		mListener = listener;

		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_TIME_TICK);
		listener.getContext().registerReceiver(this, filter);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The text is kept under the url and its fetch time under url + "#time"; with no time
		// stored the age counts from 0, so it is always old.
		long age = mListener.getMyNowTime().toMillis(false) - mListener.getPrefs().getLong(mUrl + "#time", 0);
		// The 60000L keeps the product in long arithmetic. Only text strictly older than the
		// interval is fetched again.
		if (new NetworkService(context).isNetworkAvailable() && ((getPreviousData() == null) || (age > mRefreshMinutes * 60000L)))
		{
			refreshUrlData();
		}
	}

	public String getPreviousData()
	{
		return mListener.getPrefs().getString(mUrl, null);
	}

	/**
	 * Fetches the url on a background thread, then keeps the text and hands it to the listener on the
	 * main thread. A failed fetch keeps the old text.
	 */
	public void refreshUrlData()
	{
		// Results are posted to the main looper because prefs and the view are touched there, not
		// on the fetch thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(() ->
		{
			try
			{
				HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
				try
				{
					String data = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
					handler.post(() ->
					{
						// Text and time go in one commit, so they never disagree about which fetch
						// they come from.
						mListener.getPrefs().edit().putString(mUrl, data).putLong(mUrl + "#time", mListener.getMyNowTime().toMillis(false)).commit();
						mListener.onUrlDataReceived(mUrl, data);
					});
				}
				finally
				{
					connection.disconnect();
				}
			}
			catch (IOException e)
			{
				// HttpURLConnection throws IOException for an error status too, so any failed
				// request lands here.
				Log.w(TAG, "Fetching " + mUrl + " failed; the old data stays", e);
			}
		}).start();
	}
}
