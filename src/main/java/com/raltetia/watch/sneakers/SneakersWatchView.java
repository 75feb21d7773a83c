/*
 * Shows a watch face whose background is one of a fixed set of sneaker images, which the user
 * steps through, and whose footer lists upcoming show cities and dates fetched from a web address.
 * The constructor restores the saved image index, then either parses the last cached response or
 * starts a fetch or network request. onUrlDataReceived turns the response into two parallel lists
 * of dates and cities. getFooterText skips leading shows that are already past, via showBeforeNow,
 * and rotates through up to five of the rest by the second of the current minute.
 */
package com.raltetia.watch.sneakers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.format.Time;
import android.util.AttributeSet;

import com.raltetia.wimm.library.RaltetiaWatchView;
import com.raltetia.wimm.library.URLFetcher;
import com.wimm.framework.service.NetworkService;

import java.util.ArrayList;

public class SneakersWatchView extends RaltetiaWatchView
{	
	private static final String TAG = SneakersWatchView.class.getSimpleName();
					
	/**
	 * Entry i here pairs with shoeMessages[i], and mShoeIndex selects from both, so the two arrays
	 * must keep the same order and length (23 entries each).
	 */
	static int[] shoeResourceID = 
		new int[]{ R.drawable.shoe_2011_12_1, 	R.drawable.shoe_2011_12_2, 	R.drawable.shoe_2011_12_3, 	
		   		   R.drawable.shoe_2011_12_4, 	R.drawable.shoe_2011_12_5, 	R.drawable.shoe_2011_12_6, 	
		   		   R.drawable.shoe_2011_12_7, 	R.drawable.shoe_2011_12_8, 	R.drawable.shoe_2011_12_9, 	
		   		   R.drawable.shoe_2011_12_10, 	R.drawable.shoe_2011_12_11,	

		   		   R.drawable.shoe_2012_01_1, 	R.drawable.shoe_2012_01_2, 	R.drawable.shoe_2012_01_3, 	
		   		   R.drawable.shoe_2012_01_4,	R.drawable.shoe_2012_01_5,	R.drawable.shoe_2012_01_6,	
		   		   R.drawable.shoe_2012_01_7,	R.drawable.shoe_2012_01_8,	R.drawable.shoe_2012_01_9,	
		   		   R.drawable.shoe_2012_01_10,	R.drawable.shoe_2012_01_11,	R.drawable.shoe_2012_01_12	};		   		   
		   		   
	static String[] shoeMessages = 
		new String[]{ "December, 2011 Release",    "December, 2011 Release",  "December, 2011 Release",   "December, 2011 Release",  			
					  "December, 2011 Release",    "December, 2011 Release",  "December, 2011 Release",   "December, 2011 Release",  			
					  "December, 2011 Release",    "December, 2011 Release",  "December, 2011 Release",	
					  "January, 2012 Release",     "January, 2012 Release",   "January, 2012 Release",    "January, 2012 Release",	
					  "January, 2012 Release",     "January, 2012 Release",   "January, 2012 Release",    "January, 2012 Release",
					  "January, 2012 Release",     "January, 2012 Release",   "January, 2012 Release",    "January, 2012 Release", 		  
				
					};		   		   		   
	
	
	
	Drawable mDefaultIcon;

	URLFetcher mURLFetcher;
	
	/**
	 * Index of the current background, saved in the preferences under "mShoeIndex" so it survives
	 * restarts.
	 */
	int mShoeIndex = 0;
	int mShowIndex = 0;
	/**
	 * Parallel lists: city i belongs to date i. Only onUrlDataReceived fills them, and it always
	 * adds to both together.
	 */
	ArrayList<String> mShowCities, mShowDates;

	static final String EVENTS_URL = "http://watchmaker.example/scripts/shoeShow.php";

	public SneakersWatchView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);

		setRunsAsApp(true);

		mURLFetcher = new URLFetcher(EVENTS_URL, 60*6, this);

		// The lists must exist before the preferences block below, because onUrlDataReceived
		// clears and fills them.
		mShowCities = new ArrayList<String>();
		mShowDates  = new ArrayList<String>();

		SharedPreferences prefs = getPrefs();
		if (prefs != null) 
		{
			mShoeIndex = prefs.getInt("mShoeIndex", 0);
			
			// Clamps the stored value to 0..22 so a stale or bad preference cannot index past the
			// array; for example, a stored 40 becomes 22 and -3 becomes 0.
			mShoeIndex = Math.max(0, mShoeIndex);
			mShoeIndex = Math.min(shoeResourceID.length-1, mShoeIndex);
									
			reloadBackgroundsAndIcons();

			// A cached earlier response is parsed at once, so the footer has dates without waiting
			// on the network.
			String data = mURLFetcher.getPreviousData();
			if (data != null) 
			{
				onUrlDataReceived(EVENTS_URL, data);
			}

			else
			{
				NetworkService networkService = new NetworkService(context);

				if (networkService.isNetworkAvailable()) 
				{
					mURLFetcher.refreshUrlData();
				}
				else
				{
					networkService.requestNetworkConnection();
				}
			}
		}	   
	}

	@Override
	protected void onDetachedFromWindow() 
	{
		super.onDetachedFromWindow();

		if (mURLFetcher != null) 
		{
			// The fetcher is registered as a broadcast receiver elsewhere, so it is released here
			// when the view leaves the window.
			getContext().unregisterReceiver(mURLFetcher);
		}
	}

	@Override
	public void beforeDrawWatchface(Canvas canvas, Time time, int currentTimeoutCount) {}

	@Override
	public void afterDrawWatchface(Canvas canvas, Time time, int currentTimeoutCount) 
	{
		if (this.getScreenshot() == false) 
		{
			this.isDisplayActive();
		}
	}

	public String getMaxBottomString() 
	{
		return "";
	}
	/**
	 * Returns true only when the show at index lies wholly in the past; an index outside the list
	 * gives false.
	 */
	private boolean showBeforeNow(int index)
	{
		boolean result = false;
		
		if ((index >= 0) && (index < mShowDates.size()))
		{
			String[] fields = mShowDates.get(index).split("-");
			Time nowTime = getTime();
			Time showTime = new Time();
			// Dates are read as year-month-day; Time.set takes day, month, year, and months are
			// zero-based, so one is taken off the month field. The show is set to the start of the
			// next day, so that it is past only once its own day is over.
			showTime.set(Integer.valueOf(fields[2])+1, Integer.valueOf(fields[1])-1, Integer.valueOf(fields[0]));
			result = showTime.before(nowTime);			
		}

		return result;
	}
	
	@Override
	public String getFooterText(boolean alwaysShowCompleteText) 
	{
		String result = "Show Dates...";
		
		int index = 0;
		// Stops at the first show that is not yet past. Only the leading run of past shows is
		// skipped, so later entries are used in list order as given.
		while ((showBeforeNow(index)) && (index < mShowDates.size()))
		{
			index++;
		}
		
		if (index < mShowDates.size())
		{				
			Time currentMyTime = this.getMyNowTime();
			// cycle through up to five upcoming shows over the course of a minute
			int numberToIterate = Math.min(5, mShowDates.size()-index);
			// Each show gets an equal slot of the minute, with one spare slot. With three shows
			// left, a slot is 60/4 = 15 seconds: seconds 0–14 show index, 15–29 show index+1,
			// 30–44 show index+2, and 45–59 give index+3, which fails the check below and leaves
			// "Show Dates...".
			int iterator = index + (int) (currentMyTime.second / (60.0 / (numberToIterate+1)));
			if (iterator < index + numberToIterate)
			{
				if (iterator < mShowDates.size())
				{
					String date = mShowDates.get(iterator);						
					String[] fields = date.split("-");
					if (fields.length == 3)
					{
						Time showTime = new Time();
						// Unlike showBeforeNow there is no day offset here, so the comparison
						// below matches the show's own calendar day against today.
						showTime.set(Integer.valueOf(fields[2]), Integer.valueOf(fields[1])-1, Integer.valueOf(fields[0]));
						if ((showTime.year == currentMyTime.year) && (showTime.month == currentMyTime.month) && (showTime.monthDay == currentMyTime.monthDay))
						{
							result = mShowCities.get(iterator) + ", Today";
						}

						else
						{					
							// "%b %e" gives the abbreviated month name and the day of the month.
							result = mShowCities.get(iterator)  + ", " + showTime.format("%b %e");
						}															
					}
				}
			}
		}		
		return result;
	}

	public Drawable getBackgroundOne() 
	{
		Drawable result = null;
		
		Resources resources = getResources();
		if (resources != null) 
		{
			// An index past the end wraps to the first image instead of yielding no background.
			if (mShoeIndex >= shoeResourceID.length) mShoeIndex = 0;

			if ((mShoeIndex >= 0) && (mShoeIndex < shoeResourceID.length))
			{
				result = resources.getDrawable(shoeResourceID[mShoeIndex]);
			}
		}

		if (result != null) result.setBounds(0, 0, SIZE, SIZE);
		return result;
	}

	public Drawable getBackgroundTwo() 
	{
		// Every colour has alpha 0x80, so this gradient is half transparent.
		Drawable result = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int []{ 0x80e0e0e0, 0x80ffffff, 0x80f0f0f0, 0x80e0e0e0});
		result.setBounds(0, 0, SIZE, SIZE);
		return result;
	}


	public int getTextColor() {return Color.WHITE;}
	public int getTextOutlineColor() {return 0x80000000;}
	public int getInactiveTextColor() {return Color.WHITE;}
	@Override
	public void addIcons(ArrayList<Drawable> iconArrayList) 
	{
	}

	@Override
	public Drawable getDefaultIcon() 
	{
		return mDefaultIcon;
	}

	@Override
	public Drawable getScreenshotIcon() 
	{
		return mDefaultIcon;
	}

	@Override
	public boolean nextBackground() 
	{

		mShoeIndex++;
		// Wraps around, so after the last image (22) comes image 0.
		mShoeIndex %= shoeResourceID.length;
		
		reloadBackgroundsAndIcons();

		setMessage(shoeMessages[mShoeIndex], 2000);

		
		SharedPreferences prefs = getPrefs();
		if (prefs != null) 
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) 
			{
				// Saved so that the constructor restores this image next time.
				editor.putInt("mShoeIndex", mShoeIndex);
				
				editor.commit();
			}
		}
		
		return true;
	}


	public void onUrlDataReceived(String url, String data) 
	{

		// Responses for any other address are ignored, and null data leaves the current lists
		// untouched.
		if ((url == null) || (url.equals(EVENTS_URL) == false)) return;
		if (data == null) return;

		//clear the lists of show dates/cities from previous queries
		mShowCities.clear();
		mShowDates.clear();
		
		//split response by \n to get events
		String[] event_elements = data.split("\n");
		for (int i = 0; i < event_elements.length; i++) 
		{
			String event_element = event_elements[i];
			
			// Empty lines, such as the one after a trailing newline, are skipped.
			if (event_element.equals("")) continue;

			//separate columns of information by \t
			String[] event_info = event_element.split("\t");
			// Lines with fewer than two tab-separated fields, or whose first is not a year-month-day
			// date, are dropped, and extra columns are ignored.
			if ((event_info.length >= 2) && event_info[0].matches("\\d+-\\d+-\\d+")) 
			{
				String eventDate = event_info[0];
				String eventLocation  = event_info[1];										

				mShowCities.add(eventLocation);
				mShowDates.add(eventDate);
			}
		}


	}
}
