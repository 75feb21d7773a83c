/*
 * Tests the show dates in the footer, which come from a url fetch. Each test serves a temporary
 * tab-separated file from ShoeShowServer on a free local port. It sets that server as the HTTP
 * proxy, so the face's plain http request for EVENTS_URL reaches it. Fetches run on a background
 * thread and post their results to the main looper, so the tests either poll with await or sleep
 * and then idle the looper. The cached text and its fetch time live in default preferences, which
 * is how a second start can show shows without fetching.
 */
package com.raltetia.watch.sneakers;

import static android.os.Looper.getMainLooper;
import static com.raltetia.watch.sneakers.FaceTest.setClock;
import static com.raltetia.watch.sneakers.FaceTest.start;
import static com.raltetia.watch.sneakers.FaceTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ShoeShowServer;

@RunWith(RobolectricTestRunner.class)
public class ShowsTest
{
	/**
	 * Holds a header, a past date, today's date with an extra column, a line without a tab, and
	 * two later dates. The expected footers show only today's and the later shows.
	 */
	static final String SHOWS = "Date\tCity\n2026-12-11\tPast City\n2026-12-12\tToday City\textra\nno tab\n2026-12-20\tLater City\n2027-01-15\tJanuary City\n";

	Path mFile;
	HttpServer mServer;
	Application mApp = RuntimeEnvironment.getApplication();
	ConnectivityManager mConnectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);

	@Before
	public void setUp() throws Exception
	{
		setClock(5, 0, 10, 12);
		mFile = Files.createTempFile("shows", ".tsv");
		Files.writeString(mFile, SHOWS);
		// Port 0 lets the system pick a free port, which is read back for the proxy setting.
		mServer = ShoeShowServer.start(0, mFile);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
	}

	@After
	public void tearDown() throws Exception
	{
		mServer.stop(0);
		Files.deleteIfExists(mFile);
	}

	static void await(BooleanSupplier condition) throws InterruptedException
	{
		// Polls up to 200 times, 25 ms apart (about 5 seconds), running posted main-thread work
		// each round, then fails if the condition never held.
		for (int i = 0; (i < 200) && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(25);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	static String footer(SneakersWatchView face)
	{
		// Index 3 is the footer's fill pass, after the two time draws and the footer's outline.
		return texts(face).get(3);
	}

	/** Sends the broadcast and gives a fetch that it starts half a second. */
	void broadcast(String action) throws InterruptedException
	{
		mApp.sendBroadcast(new Intent(action));
		shadowOf(getMainLooper()).idle();
		// The broadcast is delivered by the first idle. The sleep gives a fetch thread time to
		// finish, and the second idle runs the store it posted.
		Thread.sleep(500);
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void upcomingShowsAreFetchedAndCycleOverTheMinute() throws Exception
	{
		SneakersWatchView face = start();
		await(() -> footer(face).equals("Today City, Today"));
		// At 5, 20, 35 and 50 seconds past the minute the footer shows today's show, the next two,
		// then the default text.
		setClock(20, 0, 10, 12);
		assertEquals("Later City, Dec 20", footer(face));
		setClock(35, 0, 10, 12);
		assertEquals("January City, Jan 15", footer(face));
		setClock(50, 0, 10, 12);
		assertEquals("Show Dates...", footer(face));

		setClock(5, 0, 10, 16);
		// On 16 December the only show, on the 15th, is past, so the default text is shown.
		face.onUrlDataReceived(SneakersWatchView.EVENTS_URL, "2026-12-15\tGone City\n");
		assertEquals("Show Dates...", footer(face));
	}

	@Test
	public void cachedShowsShowAtOnceAndAreFetchedAgainWhenOld() throws Exception
	{
		SneakersWatchView first = start();
		// The first face must have stored the text before the file goes, so the second start can
		// only use the cache.
		await(() -> first.mURLFetcher.getPreviousData() != null);
		Files.delete(mFile);
		SneakersWatchView face = start();
		assertEquals("Today City, Today", footer(face));

		Files.writeString(mFile, "2026-12-13\tNew City\n");
		// The first fetch was stored at 10:00:05, so its age here is 5 h 59 min; the test expects
		// this tick to fetch nothing.
		setClock(5, 59, 15, 12);
		broadcast(Intent.ACTION_TIME_TICK);
		assertEquals(SHOWS, face.mURLFetcher.getPreviousData());

		Files.delete(mFile);
		// The age is now 6 h 01 min, so the tick fetches, but the missing file makes the fetch
		// fail and the stored text stays.
		setClock(5, 1, 16, 12);
		broadcast(Intent.ACTION_TIME_TICK);
		assertEquals(SHOWS, face.mURLFetcher.getPreviousData());

		Files.writeString(mFile, "2026-12-13\tNew City\n");
		// The failed fetch stored no new time, so the data is still old and this tick fetches the
		// rewritten file.
		broadcast(Intent.ACTION_TIME_TICK);
		await(() -> footer(face).equals("New City, Dec 13"));
	}

	@Test
	public void withoutANetworkItAsksForOneAndFetchesWhenItComes() throws Exception
	{
		NetworkInfo connected = mConnectivity.getActiveNetworkInfo();
		WifiManager wifi = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi off and no active network, starting the face is expected to switch Wi-Fi on
		// through requestNetworkConnection.
		wifi.setWifiEnabled(false);
		shadowOf(mConnectivity).setActiveNetworkInfo(null);
		SneakersWatchView face = start();
		assertTrue(wifi.isWifiEnabled());
		broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
		// Without a network the connectivity broadcast starts no fetch, so nothing is stored.
		assertNull(face.mURLFetcher.getPreviousData());

		shadowOf(mConnectivity).setActiveNetworkInfo(connected);
		// The network is back and nothing is stored yet, so this broadcast fetches.
		broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
		await(() -> footer(face).equals("Today City, Today"));
	}

	@Test
	public void leavingTheWindowEndsTheFetching() throws Exception
	{
		// Running the whole lifecycle to destroy must leave no receiver registered, so the later
		// broadcast reaches no fetcher.
		Robolectric.buildActivity(SneakersActivity.class).setup().pause().stop().destroy();
		assertTrue(shadowOf(mApp).getRegisteredReceivers().isEmpty());
		broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
	}
}
