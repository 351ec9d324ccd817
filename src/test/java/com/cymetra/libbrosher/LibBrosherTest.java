/*
 * Exercises the library helpers under Robolectric: JDate's date strings and calendar arithmetic,
 * the JFunc alert and IndicatorAlertView dialogs, the two download tasks' cancel and error
 * reporting, and JFuncAnd's network and storage checks. Dialog checks go through shown(), which
 * idles the main looper so a dialog just shown has its view. The download test uses a raw socket
 * server that sends part of a body and holds the rest until the test releases it.
 */
package com.cymetra.libbrosher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.cymetra.kbrosher.AppHost;
import com.cymetra.libbrosher.download.JDownloadAsync;
import com.cymetra.libbrosher.download.JFileDownloadAsync;
import com.cymetra.libbrosher.util.JDate;
import com.cymetra.libbrosher.util.JFunc;
import com.cymetra.libbrosher.util.JFuncAnd;
import com.cymetra.libbrosher.view.IndicatorAlertView;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibBrosherTest {

	private static View shown(FragmentManager fm, String tag) {
		// Runs pending main-looper work so the show() transaction is committed and the dialog's
		// view exists.
		shadowOf(Looper.getMainLooper()).idle();
		return ((DialogFragment) fm.findFragmentByTag(tag)).getView();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void jDateStringsAndCalendarHelpers() {
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), JDate.getNowDateStr());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), JDate.getNowDateStr("-"));
		assertEquals("2020.01.15", JDate.getDateFormat("20200115", "."));
		// A seven-digit input is not turned into a date and gives an empty string.
		assertEquals("", JDate.getDateFormat("2020115", "."));
		assertArrayEquals(new int[] {2020, 1, 15}, JDate.getDateArr("2020-01-15"));
		assertArrayEquals(new int[] {9, 5}, JDate.getTimeArr("09:05"));
		// Months go in zero-based and come out one-based: 1 is February, so 2020-02-28 plus two
		// days passes the leap day and gives 2020, 3, 1. Only the first three values are compared.
		assertArrayEquals(new int[] {2020, 3, 1}, Arrays.copyOf(JDate.getDatePlusDateTime(2020, 1, 28, 2), 3));
		assertEquals(29, JDate.getLastDay(2020, 1, 1));
		assertEquals(29, JDate.getLastDay(2020, 1, 31)); // a day past February's end stays in February
		// Zero-based January 2020 begins on a Wednesday; its 31 days then span five weekly rows,
		// from the 1–4 to the 26–31.
		assertEquals(Calendar.WEDNESDAY, JDate.getFirstWeek(2020, 0));
		assertEquals(5, JDate.getTotalWeek(2020, 0, 1));
		assertEquals(4, JDate.getTotalWeek(2015, 1, 1)); // February 2015 fills four whole weeks
	}

	@Test
	public void alertsTellTheListenerTheirNameAndButton() throws Exception {
		FragmentManager fm = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
		List<String> heard = new ArrayList<>();
		// The listener gets the alert's name and the tapped button, so the cancel tap here records
		// "ASK ALERT_CANCEL".
		JFunc.showAlertView(fm, "ASK", "2", "예", null, "지울까요?", (name, tag) -> heard.add(name + " " + tag));
		View v = shown(fm, "CLALERTVIEW");
		assertEquals("지울까요?", text(v, R.id.ID_ALERT_TEXT));
		assertEquals("예", text(v, R.id.ID_ALERT_SELECT));
		v.findViewById(R.id.ID_ALERT_CANCEL).performClick();
		// The short form shows only the confirm button; the cancel button is GONE.
		JFunc.showAlertView(fm, "ONE", "알림", (name, tag) -> heard.add(name + " " + tag));
		v = shown(fm, "CLALERTVIEW");
		assertEquals(View.GONE, v.findViewById(R.id.ID_ALERT_CANCEL).getVisibility());
		v.findViewById(R.id.ID_ALERT_SELECT).performClick();
		assertEquals(Arrays.asList("ASK ALERT_CANCEL", "ONE ALERT_CONFIRM"), heard);
		shadowOf(Looper.getMainLooper()).idle();
		// After the taps and an idle, no alert fragment is left.
		assertNull(fm.findFragmentByTag("CLALERTVIEW"));

		IndicatorAlertView indicator = new IndicatorAlertView();
		Bundle args = new Bundle();
		// The indicator shows the message given under KEY_BUNDLE_MESSAGE.
		args.putString(IndicatorAlertView.KEY_BUNDLE_MESSAGE, "잠시만 기다려 주세요.");
		indicator.setArguments(args);
		indicator.show(fm, "INDICATOR");
		assertEquals("잠시만 기다려 주세요.", text(shown(fm, "INDICATOR"), R.id.TvRatingMsg));
		indicator.dismissAllowingStateLoss();
		// closed by dismiss(): its frame loop ends as well and posts no more frames
		indicator = new IndicatorAlertView();
		indicator.show(fm, "INDICATOR");
		shown(fm, "INDICATOR");
		// Idling twice with real pauses; the main looper must then hold no queued task, so nothing
		// is posted after dismiss().
		indicator.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	// what a download tells its listener, and whether on the main thread
	static class Heard implements JDownloadAsync.OnDownloadListener, JFileDownloadAsync.OnDownloadListener {
		/**
		 * Each completion as its state plus whether it came on the main thread, e.g.
		 * "InternetError true".
		 */
		final List<String> states = new ArrayList<>();
		/**
		 * Sum of the lengths reported by progress updates, i.e. the bytes read so far.
		 */
		int received;

		@Override
		public void onDownloadComplete(String _strState) {
			states.add(_strState + " " + (Looper.myLooper() == Looper.getMainLooper()));
		}

		@Override
		public void onDownloadUiUpdate(int _nLength, int _nMaxLength) {
			received += _nLength;
		}
	}

	@Test
	public void downloadsStopWhenCancelledAndTellErrorsOnTheMainThread() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Holds back the rest of the body until the test has cancelled the download.
		final CountDownLatch rest = new CountDownLatch(1);
		final ServerSocket server = new ServerSocket(0);
		new Thread(() -> {
			try (Socket socket = server.accept()) {
				OutputStream out = socket.getOutputStream();
				// Announces 8192 bytes but sends only 2048 at first; the other 6144 follow once
				// the latch opens.
				out.write("HTTP/1.0 200 OK\r\nContent-Length: 8192\r\n\r\n".getBytes());
				out.write(new byte[2048]);
				out.flush();
				rest.await();
				out.write(new byte[6144]);
			} catch (Exception e) {
			}
		}).start();
		String strUrl = "http://localhost:" + server.getLocalPort() + "/PART";
		// cancel() in the middle: the rest is not saved
		final Heard heard = new Heard();
		JFileDownloadAsync file = new JFileDownloadAsync(context);
		file.setOnDownloadCompleteListener(heard);
		file.execute(context.getFilesDir().getPath(), "PART", strUrl);
		// Waits until progress reports exactly the first 2048 bytes, so the cancel lands mid-body.
		AppHost.runUntil(() -> heard.received == 2048);
		// Cancelling before releasing the rest means the later bytes arrive only after the cancel.
		file.cancel(true);
		rest.countDown();
		final File part = new File(context.getFilesDir(), "PART");
		AppHost.runUntil(() -> part.length() > 0);
		// The saved file holds only the 2048 bytes read before cancel; the rest is not written.
		assertEquals(2048, part.length());
		// no server: both download classes report the error on the main thread
		server.close();
		file = new JFileDownloadAsync(context);
		file.setOnDownloadCompleteListener(heard);
		file.execute(context.getFilesDir().getPath(), "PART", strUrl);
		JDownloadAsync text = new JDownloadAsync(context);
		text.setOnDownloadCompleteListener(heard);
		text.execute(context.getFilesDir().getPath(), "TEXT", strUrl);
		AppHost.runUntil(() -> heard.states.size() == 2);
		assertEquals(Arrays.asList("InternetError true", "InternetError true"), heard.states);
	}

	@Test
	public void networkCheckAndPaths() {
		Context context = RuntimeEnvironment.getApplication();
		// Robolectric reports a connected network by default; with no active network info the
		// check is false.
		assertTrue(JFuncAnd.getNetworkConnectCheck(context));
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(JFuncAnd.getNetworkConnectCheck(context));
		assertEquals(context.getFilesDir().getAbsolutePath(), JFuncAnd.getInternalStoragePath(context));
		// External storage counts only when mounted for writing; a read-only mount gives false.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(JFuncAnd.isExternalPath());
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), JFuncAnd.getExternalPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertFalse(JFuncAnd.isExternalPath());
	}
}
