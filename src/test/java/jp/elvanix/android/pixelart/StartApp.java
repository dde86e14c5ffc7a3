/*
 * Starts the local game server, then SplashHome. It polls in real time until the splash starts its
 * next activity, and builds Home from that intent. Home's decor view is then measured, laid out
 * and drawn at the display size into a bitmap, which is saved as a PNG. NATIVE graphics mode makes
 * Robolectric draw real pixels, so the PNG shows the screen as it would appear.
 */
package jp.elvanix.android.pixelart;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as its host would: SplashHome, then, after the splash, Home, whose screen is written
 * to target/home.png. Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Started before the splash so that the server is running and its URL is set in the
		// pixelart.server property.
		TestServer.ensureStarted();
		SplashHome splash = Robolectric.buildActivity(SplashHome.class).setup().get();
		Intent next = null;
		// Tries up to 50 times, 100 ms each, so it waits at most about 5 s. If the splash has
		// started nothing by then, next stays null.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		// visible() attaches the window, so Home's views are in a window before they are drawn.
		Home home = Robolectric.buildActivity(Home.class, next).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();

		DisplayMetrics metrics = home.getResources().getDisplayMetrics();
		View screen = home.getWindow().getDecorView();
		// Exact measure specs at the display size give the decor view full-screen bounds, so the
		// bitmap shows the whole screen.
		screen.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist
		// or the write throws.
		FileOutputStream out = new FileOutputStream("target/home.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Home is on screen: target/home.png");
	}
}
