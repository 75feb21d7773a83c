/*
 * Tests the sneaker face under Robolectric with native graphics and a wall clock fixed before each
 * test. start builds the activity and returns the face as the first child of the content frame.
 * texts draws the face on a canvas that records its text calls instead of painting them, so each
 * text appears twice: once for the outline and once for the fill. The tests cover the second tick,
 * taps and their timed release message, the shoe index kept in preferences across starts and its
 * clamping, and drawing with the screen off.
 */
package com.raltetia.watch.sneakers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceTest
{
	static void setClock(int second, int minute, int hour, int day)
	{
		Time time = new Time();
		// Time counts months from 0, so 11 is December; setUp therefore sets 10:00:05 on 12
		// December 2026.
		time.set(second, minute, hour, day, 11, 2026);
		SystemClock.setCurrentTimeMillis(time.toMillis(false));
	}

	static SneakersWatchView start()
	{
		SneakersActivity activity = Robolectric.buildActivity(SneakersActivity.class).setup().get();
		return (SneakersWatchView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Draws the face as the window does and returns the texts it drew. */
	static List<String> texts(SneakersWatchView face)
	{
		List<String> result = new ArrayList<String>();
		// Only the drawText overload that RaltetiaWatchView uses is overridden. Because draw runs
		// synchronously, the list is full when it returns.
		face.draw(new Canvas(Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888))
		{
			@Override
			public void drawText(String text, float x, float y, Paint paint)
			{
				result.add(text);
			}
		});
		return result;
	}

	static void saveShoe(int index)
	{
		// Writes the index into the same default preferences the face's getPrefs reads, ready for
		// the next start.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("mShoeIndex", index).commit();
	}

	static void tap(SneakersWatchView face)
	{
		// A down event at the face's centre, the only action onTouchEvent acts on.
		face.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 80, 80, 0));
	}

	@Before
	public void setUp()
	{
		setClock(5, 0, 10, 12);
	}

	@Test
	public void startShowsTheFaceAndTicksEachSecond()
	{
		SneakersWatchView face = start();
		assertEquals(160, face.getWidth());
		assertEquals(160, face.getHeight());
		// Time then footer, each twice because drawText strokes and then fills.
		assertEquals(List.of("10:00", "10:00", "Show Dates...", "Show Dates..."), texts(face));
		assertFalse(face.isDirty());
		// Idling one second runs the redraw posted a second ahead, which marks the view dirty
		// again.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(face.isDirty());
	}

	@Test
	public void tapShowsTheNextSneakerAndItsReleaseForTwoSeconds()
	{
		SneakersWatchView face = start();
		// A corner pixel of the screenshot, compared before and after the tap to show the
		// background changed.
		int before = face.takeScreenshot().getPixel(2, 2);
		tap(face);
		assertNotEquals(before, face.takeScreenshot().getPixel(2, 2));
		assertTrue(texts(face).contains("December, 2011 Release"));
		// The message lasts 2000 ms: it is still shown after 1999 ms and gives way to the footer
		// once uptime reaches its end.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1999));
		assertTrue(texts(face).contains("December, 2011 Release"));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue(texts(face).contains("Show Dates..."));
	}

	@Test
	public void theNextStartShowsTheSavedSneaker()
	{
		// Each start reads the saved index and each tap saves the next one, so two taps across two
		// starts leave index 2 for the third start.
		tap(start());
		tap(start());
		assertEquals(2, start().mShoeIndex);
	}

	@Test
	public void theLastSneakerWrapsToTheFirst()
	{
		// 22 is the highest index that the clamping test keeps, so one tap from it wraps to 0.
		saveShoe(22);
		SneakersWatchView face = start();
		tap(face);
		assertEquals(0, face.mShoeIndex);
		assertTrue(texts(face).contains("December, 2011 Release"));
	}

	@Test
	public void aSavedIndexOutOfRangeIsClamped()
	{
		saveShoe(99);
		assertEquals(22, start().mShoeIndex);
		saveShoe(-1);
		assertEquals(0, start().mShoeIndex);
	}

	@Test
	public void anInactiveDisplayStopsTheTicksAndAScreenshotStillDraws()
	{
		SneakersWatchView face = start();
		// Makes isScreenOn return false for the face.
		shadowOf(face.getContext().getSystemService(PowerManager.class)).setIsInteractive(false);
		// This draw posts no follow-up tick, so five idle seconds leave the view clean.
		texts(face);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(face.isDirty());

		Bitmap screenshot = face.takeScreenshot();
		assertEquals(160, screenshot.getWidth());
		// The screenshot still paints, because the centre pixel is not fully transparent.
		assertNotEquals(0, screenshot.getPixel(80, 80));
	}
}
