/*
 * Robolectric tests of the update checks FragActMain runs at start-up and of the fee-calculator
 * screen. Before each test, the file server is switched to a copy of stubs/data in a temporary
 * folder, so a test may rewrite VERSION.XML, the calculator version CSV or the zip. After each
 * test, stubs/data is served again. The tests find alerts by name, wrap membershipComplete to
 * learn when a check ends, and inspect the WebView through its shadow.
 */
package com.cymetra.kbrosher;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;

import com.cymetra.kbrosher.define.DefineClass;
import com.cymetra.kbrosher.define.DefineClass.E_MENU;
import com.cymetra.kbrosher.util.UtilDownload;
import com.cymetra.kbrosher.view.webview.NonLeakingWebView;
import com.cymetra.libbrosher.download.JDownloadAsync;
import com.cymetra.libbrosher.util.JPreferences;
import com.cymetra.libbrosher.view.JAlertView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2, 3 and 8: app update, fee-calculator update and fee-calculator screen, from FragActMain's start. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndCalcTest {

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();
	/**
	 * Root of the served copy; set in serveCopy and used by the tests to edit served files.
	 */
	File m_root;

	// The file server serves a copy of stubs/data that a test may change.
	@Before
	public void serveCopy() throws Exception {
		m_root = m_tmp.getRoot();
		Path from = new File("stubs/data").toPath();
		try (Stream<Path> paths = Files.walk(from)) {
			// Files.walk yields parents before children, so each directory exists before its files
			// are copied. REPLACE_EXISTING lets the walk's first path, the root, be copied onto
			// the empty temporary root.
			for (Path path : (Iterable<Path>) paths::iterator) {
				Files.copy(path, m_root.toPath().resolve(from.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		AppHost.serve(m_root);
	}

	@After
	public void serveStubs() throws Exception {
		AppHost.serve(new File("stubs/data"));
	}

	// the alert named _strName once it is shown
	private JAlertView alert(final FragActMain _main, final String _strName) throws Exception {
		final JAlertView[] alert = new JAlertView[1];
		// The fragment is kept while waiting, so it is returned without a second lookup; only the
		// name is matched.
		AppHost.runUntil(() -> {
			alert[0] = (JAlertView) _main.getSupportFragmentManager().findFragmentByTag("CLALERTVIEW");
			return alert[0] != null && alert[0].getView() != null && _strName.equals(alert[0].getArguments().getString("ALERT_NAME"));
		});
		return alert[0];
	}

	private void confirm(JAlertView _alert) {
		_alert.getView().findViewById(R.id.ID_ALERT_SELECT).performClick();
	}

	@Test
	public void newerAppVersionAsksForUnknownSourcesThenDownloadsAndStartsTheInstaller() throws Exception {
		// 1.1 has a part fewer than the app's 1.0.0 and is newer all the same
		File xml = new File(m_root, "ITUTOR/KBROSHER/APP/VERSION.XML");
		// Only the quoted text "1.0.0" is replaced, so the rest of the served XML keeps its form;
		// "1.1" must count as newer than "1.0.0" even though it has two parts.
		Files.write(xml.toPath(), new String(Files.readAllBytes(xml.toPath()), UTF_8).replace("\"1.0.0\"", "\"1.1\"").getBytes(UTF_8));
		ActivityController<FragActMain> controller = AppHost.startMain(null);
		final FragActMain main = controller.get();
		// Back leaves the update alert shown; its confirm goes on
		JAlertView update = alert(main, "KEY_UPDATE");
		// Back is sent to the dialog directly; the alert must stay added and showing, so it cannot
		// be dismissed that way.
		update.getDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(update.isAdded() && update.getDialog().isShowing());
		// unknown sources not allowed: the second alert, then the security settings
		confirm(update);
		confirm(alert(main, "KEY_VERSION"));
		assertEquals("android.settings.SECURITY_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
		// allowed there and back: checked again, the APK downloaded and the installer started
		Settings.System.putInt(main.getContentResolver(), Settings.System.INSTALL_NON_MARKET_APPS, 1);
		// Pause then resume stands for the return from settings; on resume the app checks the
		// setting again and shows KEY_UPDATE anew.
		controller.pause().resume();
		confirm(alert(main, "KEY_UPDATE"));
		final Intent[] started = new Intent[1];
		AppHost.runUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
		// The APK keeps its served name under APK_DOWNLOAD_PATH, and its bytes must equal the
		// served file.
		File apk = new File(DefineClass.APK_DOWNLOAD_PATH, "MAIN_APP.APK");
		assertEquals(Intent.ACTION_VIEW, started[0].getAction());
		assertEquals("application/vnd.android.package-archive", started[0].getType());
		assertEquals(Uri.fromFile(apk), started[0].getData());
		assertArrayEquals(Files.readAllBytes(new File(m_root, "ITUTOR/KBROSHER/APP/MAIN_APP.APK").toPath()), Files.readAllBytes(apk.toPath()));
	}

	// the fee-calculator check as the e-brochure's refresh runs it, until the app has read the version
	private void checkCalc(final FragActMain _main) throws Exception {
		// The app's own listener is kept and called first, so the app still handles the result.
		// The wrapper only adds a done flag, and the original is put back at the end.
		final JDownloadAsync.OnDownloadListener app = _main.membershipComplete;
		final boolean[] done = new boolean[1];
		_main.membershipComplete = new JDownloadAsync.OnDownloadListener() {
			@Override
			public void onDownloadUiUpdate(int _nLength, int _nMaxLength) {
			}

			@Override
			public void onDownloadComplete(String _strState) {
				app.onDownloadComplete(_strState);
				done[0] = true;
			}
		};
		_main.excuteMemeberCSV(false);
		AppHost.runUntil(() -> done[0]);
		// One more idle lets anything the completion posted to the main looper, such as an alert
		// or a download fragment, run before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
		_main.membershipComplete = app;
	}

	@Test
	public void newerCalcVersionIsDownloadedAndUnzippedTheSameIsNotAndAMissingZipIsTold() throws Exception {
		File csv = new File(m_root, "ITUTOR/KBROSHER/MEM_CALC/MEM_CALC_VERSION.CSV");
		File served = new File(m_root, "ITUTOR/KBROSHER/MEM_CALC/MEMBERSHIP_CALC.ZIP");
		// Server version 2 against saved version 1 makes the start-up check download and unzip the
		// calculator and then save 2.
		Files.write(csv.toPath(), "VERSION\n2\n".getBytes(UTF_8));
		JPreferences.setPreferences(RuntimeEnvironment.getApplication(), "MEMBERSHIP_CALC.ZIP", "1");
		final FragActMain main = AppHost.startMain(null).get();
		final File html = new File(UtilDownload.getMemberShipPath(main), "Regist.html");
		// Regist.html appearing under the membership path marks the unzip as done.
		AppHost.runUntil(() -> html.isFile());
		assertEquals("2", JPreferences.getStringPreference(main, "MEMBERSHIP_CALC.ZIP"));
		try (ZipFile zip = new ZipFile(served)) {
			assertArrayEquals(zip.getInputStream(zip.getEntry("Regist.html")).readAllBytes(), Files.readAllBytes(html.toPath()));
		}
		// the same version saved: nothing downloaded
		File downloaded = new File(UtilDownload.getMemberShipTempraryPath(main), "MEMBERSHIP_CALC.ZIP");
		// Deleting the downloaded zip makes any new download visible: with equal versions the
		// check must neither fetch it again nor show the DOWNLOAD fragment.
		assertTrue(downloaded.delete());
		checkCalc(main);
		assertNull(main.getSupportFragmentManager().findFragmentByTag("DOWNLOAD"));
		assertFalse(downloaded.exists());
		// a newer version whose zip is missing: its message, the saved version kept
		Files.write(csv.toPath(), "VERSION\n3\n".getBytes(UTF_8));
		assertTrue(served.delete());
		checkCalc(main);
		// The missing-file message comes in an alert whose ALERT_NAME is CLALERTVIEW, the same as
		// its tag.
		assertEquals("다운로드 할 파일을 찾을 수 없습니다.\n관리자에게 문의바랍니다.",
				alert(main, "CLALERTVIEW").getArguments().getString("ALERT_MESSAGE"));
		assertEquals("2", JPreferences.getStringPreference(main, "MEMBERSHIP_CALC.ZIP"));
	}

	private NonLeakingWebView openCalc(final FragActMain _main) throws Exception {
		// The e-brochure view must exist before its all-download button can be found; the button
		// opens the calculator fragment, whose WebView is returned.
		AppHost.runUntil(() -> _main.mFragEBrosher != null && _main.mFragEBrosher.getView() != null);
		_main.mFragEBrosher.getView().findViewById(R.id.ID_BtnAllDown).performClick();
		AppHost.runUntil(() -> _main.mFragCalc != null && _main.mFragCalc.getView() != null);
		return (NonLeakingWebView) _main.mFragCalc.getView().findViewById(R.id.ID_WebView);
	}

	@Test
	public void calcButtonShowsTheCalculatorAtItsLastPageAndBackReturnsToTheEBrochure() throws Exception {
		final FragActMain main = AppHost.startMain(null).get();
		// Waiting for a saved calculator version means the calculator files are unpacked before
		// the screen opens.
		AppHost.runUntil(() -> JPreferences.getStringPreference(main, "MEMBERSHIP_CALC.ZIP").length() > 0);
		main.excuteMenu(E_MENU.EBrosher);
		NonLeakingWebView wv = openCalc(main);
		String strUrl = "file://" + UtilDownload.getMemberShipPath(main) + File.separator + "Regist.html";
		assertEquals(strUrl, shadowOf(wv).getLastLoadedUrl());
		// a link followed in the page is remembered under "CALC" and loaded the next time
		String strNext = strUrl.replace("Regist", "Result");
		// The client is called directly, as a tapped link would call it.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, strNext);
		// a download is named by its content-disposition, further parameters (and below, quotes) aside
		String strFile = "http://download.example/ITUTOR/KBROSHER/FILE";
		// The name is cut from the content-disposition: "attachment; filename=요금표.pdf; size=3"
		// gives 요금표.pdf, which the toast reports.
		shadowOf(wv).getDownloadListener().onDownloadStart(strFile, "", "attachment; filename=요금표.pdf; size=3", "application/pdf", 3);
		assertEquals("요금표.pdf\n다운로드를 시작합니다.", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < main.toolbar.getChildCount(); i++) {
			View child = main.toolbar.getChildAt(i);
			if (child instanceof ImageButton) {
				child.performClick();
			}
		}
		// Home from the calculator clears mFragCalc and returns to the e-brochure, not to the main
		// menu.
		assertNull(main.mFragCalc);
		assertEquals(E_MENU.EBrosher, main.mCurrentMenu);
		// a download completed after the screen was left: the downloads view
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(main).getNextStartedActivity().getAction());
		wv = openCalc(main);
		// Reopening loads the URL remembered from the followed link instead of Regist.html.
		assertEquals(strNext, shadowOf(wv).getLastLoadedUrl());
		// A quoted file name loses its quotes: filename="안내.pdf" becomes 안내.pdf.
		shadowOf(wv).getDownloadListener().onDownloadStart(strFile, "", "attachment; filename=\"안내.pdf\"", "application/pdf", 3);
		assertEquals("안내.pdf\n다운로드를 시작합니다.", ShadowToast.getTextOfLatestToast());
	}
}
