package com.cymetra.kbrosher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.FileServer;
import stubs.MiddlewareServer;

/** Joins the stand-ins in stubs/ to the app under Robolectric, and runs its main looper. */
public class AppHost {

	/** Starts the file server and the sign-in stand-in; the JVM's proxy points the app's hosts at the first. */
	public static void startStubs() throws Exception {
		proxy(FileServer.start(new File("stubs/data")));
		MiddlewareServer.start(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.phos_port),
				new File("stubs/users.csv"));
	}

	/** Has the file server serve another folder from now on (stubs/data puts it back). */
	public static void serve(File root) throws Exception {
		FileServer.stop();
		proxy(FileServer.start(root));
	}

	public static void proxy(int port) {
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Starts FragActMain as Android does, and runs it until the start-up downloads have ended and its menu is shown. */
	public static ActivityController<FragActMain> startMain(Intent intent) throws Exception {
		ActivityController<FragActMain> controller = Robolectric.buildActivity(FragActMain.class, intent).setup();
		final FragActMain main = controller.get();
		runUntil(() -> {
			Fragment menu = main.mCurrentMenu == null ? null : main.getSupportFragmentManager().findFragmentByTag(main.mCurrentMenu.name());
			return main.m_nBrosherDown == 3 && menu != null && menu.getView() != null;
		});
		return controller;
	}

	/** Runs the main looper, its clock going forward, until the condition holds (20 s at most). */
	public static void runUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}
}
