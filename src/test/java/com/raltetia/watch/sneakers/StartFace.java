package com.raltetia.watch.sneakers;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.SystemClock;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example, not one of the tests: starts SneakersActivity at the machine's time, lets it run
 * for three seconds and saves the face's screenshot as target/face.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartFace
{
	@Test
	public void start() throws Exception
	{
		// Robolectric's clock otherwise starts at a fixed time.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		SneakersWatchView face = FaceTest.start();
		// 30 × 100 ms gives three seconds; the real sleep lets fetch threads finish while the
		// looper advances.
		for (int i = 0; i < 30; i++)
		{
			Thread.sleep(100);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// The target folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/face.png"))
		{
			face.takeScreenshot().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
