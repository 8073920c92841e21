/*
 * Builds WelcomeAct and advances the main looper so its delayed start fires. It then builds
 * whichever activity that start names, using the same intent, so it works wherever WelcomeAct
 * routes. After idling against real time so replies from other threads get handled, it reads the
 * landed decor view for its texts and renders it into a bitmap.
 */
package com.dalvadex.popular;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dalvadex.popular.act.WelcomeAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: launches the LAUNCHER activity as Android does, lets its 1.5 s timer run,
 * prints the screen it lands on with the texts it shows and writes its screenshot to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(WelcomeAct.class).setup();
		// 1600 ms moves the looper just past the 1.5 s delay, so the posted start has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		Intent next = nextStarted();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Activity landed = Robolectric.buildActivity(cls, next).setup().get();
		long end = System.currentTimeMillis() + 3000;
		// Measured in real time, not looper time. Work on other threads posts back to the main
		// thread, and this loop runs that work every 50 ms.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		View root = landed.getWindow().getDecorView();
		System.out.println("Landed on: " + cls.getSimpleName());
		System.out.println("Texts: " + texts(root));
		// Sized from the decor view's laid-out size. Bitmap.createBitmap throws if either side is
		// zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
