/*
 * Draws a watch face in one fixed pass: the current time is read, the subclass's before-hook runs,
 * then the two backgrounds, one icon and the extra icons are drawn, then the time and the bottom
 * line in outlined text, and last the after-hook. Backgrounds and extra icons stay empty until
 * reloadBackgroundsAndIcons has asked the subclass for them. One Paint is shared by every text
 * draw, so each draw sets its size, style and colour again. A tap, only when running as the app,
 * resets the draw counter and moves to the next background.
 */
package com.raltetia.wimm.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A 160 by 160 watch face: the subclass gives its pictures, colours and texts; this draws them with
 * the time, and redraws each second while the display is active.
 */
public abstract class RaltetiaWatchView extends View
{
	/**
	 * Side of the face in pixels. It also gives the centre x of 80 for text and the 152-pixel
	 * width the bottom line must fit.
	 */
	protected static final int SIZE = 160;

	/**
	 * While false, touches get View's default handling and never change the background.
	 */
	boolean mRunsAsApp = false;
	/**
	 * True only while takeScreenshot draws. It picks the screenshot icon, forces the active text
	 * colour and asks for the complete footer text.
	 */
	boolean mScreenshot = false;
	/**
	 * Counts draws since the last tap or since the view was built. Both hooks of one draw receive
	 * the same value, and it rises by one after the after-hook.
	 */
	int mTimeoutCount = 0;
	Time mTime = new Time();
	/**
	 * Null until reloadBackgroundsAndIcons runs; onDraw skips a null background.
	 */
	Drawable mBackgroundOne, mBackgroundTwo;
	ArrayList<Drawable> mIcons = new ArrayList<Drawable>();
	String mMessage;
	/**
	 * The end time is on the uptime clock, so changing the wall clock neither shortens nor
	 * lengthens a message.
	 */
	long mMessageEnd = 0;
	Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RaltetiaWatchView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Centre alignment is what lets every text be drawn at x = SIZE / 2.
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public abstract void beforeDrawWatchface(Canvas canvas, Time time, int currentTimeoutCount);
	public abstract void afterDrawWatchface(Canvas canvas, Time time, int currentTimeoutCount);
	public abstract String getFooterText(boolean alwaysShowCompleteText);
	public abstract Drawable getBackgroundOne();
	public abstract Drawable getBackgroundTwo();
	public abstract int getTextColor();
	public abstract int getTextOutlineColor();
	public abstract int getInactiveTextColor();
	public abstract String getMaxBottomString();
	public abstract void addIcons(ArrayList<Drawable> iconArrayList);
	public abstract Drawable getDefaultIcon();
	public abstract Drawable getScreenshotIcon();
	public abstract boolean nextBackground();
	public abstract void onUrlDataReceived(String url, String data);

	public void setRunsAsApp(boolean runsAsApp) {mRunsAsApp = runsAsApp;}
	public Time getTime() {return mTime;}
	public boolean getScreenshot() {return mScreenshot;}

	public SharedPreferences getPrefs()
	{
		return PreferenceManager.getDefaultSharedPreferences(getContext());
	}

	/**
	 * The list is cleared before addIcons, so calling this again replaces the icons instead of
	 * adding duplicates.
	 */
	public void reloadBackgroundsAndIcons()
	{
		mBackgroundOne = getBackgroundOne();
		mBackgroundTwo = getBackgroundTwo();
		mIcons.clear();
		addIcons(mIcons);
		invalidate();
	}

	/**
	 * Returns a fresh Time on each call, unlike mTime, which every draw overwrites.
	 */
	public Time getMyNowTime()
	{
		Time result = new Time();
		result.setToNow();
		return result;
	}

	/**
	 * Whether the screen is on; while it is, the face is redrawn a second from now.
	 */
	public boolean isDisplayActive()
	{
		boolean result = isScreenOn();
		if (result) postInvalidateDelayed(1000);
		return result;
	}

	boolean isScreenOn()
	{
		return ((PowerManager) getContext().getSystemService(Context.POWER_SERVICE)).isInteractive();
	}

	/**
	 * Shows the text on the bottom line, in place of the footer, for the given milliseconds.
	 */
	public void setMessage(String text, int millis)
	{
		mMessage = text;
		// For example, setMessage(text, 2000) at uptime 5000 shows the text until uptime 7000; at
		// exactly 7000 the strict comparison in onDraw brings the footer back.
		mMessageEnd = SystemClock.uptimeMillis() + millis;
		invalidate();
		// Without this delayed redraw the message would stay on screen past its end until
		// something else redraws.
		postInvalidateDelayed(millis);
	}

	/**
	 * Draws the face, as a screenshot, into a 160 by 160 bitmap.
	 */
	public Bitmap takeScreenshot()
	{
		Bitmap result = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		mScreenshot = true;
		// draw runs onDraw at once on this canvas, so the flag is set exactly for this one pass.
		draw(new Canvas(result));
		mScreenshot = false;
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (mRunsAsApp == false) return super.onTouchEvent(event);

		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// A tap restarts the count the hooks receive, then shows the next background.
			mTimeoutCount = 0;
			nextBackground();
			invalidate();
		}
		// Consuming every event while running as the app also keeps the later move and up events
		// coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		mTime.setToNow();
		beforeDrawWatchface(canvas, mTime, mTimeoutCount);

		if (mBackgroundOne != null) mBackgroundOne.draw(canvas);
		if (mBackgroundTwo != null) mBackgroundTwo.draw(canvas);
		Drawable icon = mScreenshot ? getScreenshotIcon() : getDefaultIcon();
		if (icon != null) icon.draw(canvas);
		for (Drawable each : mIcons) each.draw(canvas);

		// A screenshot uses the active colour even when the screen is off.
		int color = (mScreenshot || isScreenOn()) ? getTextColor() : getInactiveTextColor();
		// The time is drawn in 12-hour form without am or pm at size 48 on baseline 95, so
		// 10:00:05 shows as "10:00".
		drawText(canvas, DateFormat.format("h:mm", mTime.toMillis(false)).toString(), 48, 95, color);

		// The bottom line is sized so that the widest text it may hold fits the face.
		float size = 13;
		String max = getMaxBottomString();
		mPaint.setTextSize(size);
		// For example, if the widest text measures 190 pixels at size 13, the size becomes 13 ×
		// 152 / 190 = 10.4. If it measures 100, the result of 19.76 is capped back to 13. An empty
		// string keeps 13.
		if (max.length() > 0) size = Math.min(size, size * (SIZE - 8) / mPaint.measureText(max));
		boolean message = SystemClock.uptimeMillis() < mMessageEnd;
		drawText(canvas, message ? mMessage : getFooterText(mScreenshot), size, 150, color);

		// The post-increment passes the same count the before-hook got, then advances it for the
		// next draw.
		afterDrawWatchface(canvas, mTime, mTimeoutCount++);
	}

	/**
	 * Draws the text twice at the same spot: first a 3-pixel outline stroke, then the fill on top,
	 * which covers the stroke's inner half. mPaint is left in fill style with the given colour.
	 */
	void drawText(Canvas canvas, String text, float size, float y, int color)
	{
		mPaint.setTextSize(size);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3);
		mPaint.setColor(getTextOutlineColor());
		canvas.drawText(text, SIZE / 2, y, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(color);
		canvas.drawText(text, SIZE / 2, y, mPaint);
	}
}
