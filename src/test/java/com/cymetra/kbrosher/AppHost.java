package com.cymetra.kbrosher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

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

	public static void proxy(int port) {
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(port));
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
