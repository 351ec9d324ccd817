package com.cymetra.kbrosher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does, with Robolectric as its host and the stand-ins of stubs/ as its
 * servers, and writes a PNG of the screen under target/. With -Dlink=kbrosher://otherAppCall?CALL_APP=...
 * another app's link starts ActCallApp instead. Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost.startStubs();
		Activity activity = null;
		Intent started = null;
		String link = System.getProperty("link");
		if (link != null) {
			activity = Robolectric.buildActivity(ActCallApp.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(activity).getNextStartedActivity();
			System.out.println("ActCallApp started: " + started);
		}
		if (link == null || (started != null && started.getComponent() != null
				&& FragActMain.class.getName().equals(started.getComponent().getClassName()))) {
			activity = AppHost.startMain(started).get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png.getAbsolutePath());
	}
}
