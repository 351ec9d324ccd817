/*
 * Drives FragActMain under Robolectric against the stub file and middleware servers. The tests tap
 * gallery cards and toolbar items, press alert buttons, and wait with AppHost.runUntil for a
 * fragment, an alert or a started intent to appear. Card tests end either in the installer,
 * checked against the served APK bytes, or in a launch of an app already registered. Link tests go
 * through ActCallApp and check the preference flags it leaves for FragActMain.
 */
package com.cymetra.kbrosher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.Gallery;
import android.widget.ImageButton;

import com.cymetra.kbrosher.define.DefineClass;
import com.cymetra.kbrosher.define.DefineClass.E_MENU;
import com.cymetra.kbrosher.view.ebrosher.FragEBrosher;
import com.cymetra.libbrosher.util.JPreferences;
import com.cymetra.libbrosher.view.JAlertView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 7, 9 (install), 10 and 14: the e-brochure menu and the other apps, with the stand-ins serving. */
@RunWith(RobolectricTestRunner.class)
public class OtherAppsTest {

	/**
	 * Package name of the digital brochure app; installDigitalBrochure registers an activity under
	 * it, and launches are expected to target it.
	 */
	private static final String DIBK = "com.esangsang.woongjinbook";

	private FragActMain startMain(Intent intent) throws Exception {
		AppHost.startStubs();
		return AppHost.startMain(intent).get();
	}

	private static void tapCard(FragActMain main, int position) {
		Gallery gallery = (Gallery) main.findViewById(R.id.ID_Gallery);
		// getChildAt takes an index among the attached children, so the adapter position is
		// shifted by the first visible position; the position is also passed as the row id.
		gallery.performItemClick(gallery.getChildAt(position - gallery.getFirstVisiblePosition()), position, position);
	}

	/** Waits for the alert of that name (and message, when given) and returns it. */
	private static JAlertView alert(FragActMain main, String name, String message) throws Exception {
		// One tag, CLALERTVIEW, is used for every alert, so the wait also matches ALERT_NAME and,
		// when given, ALERT_MESSAGE. It also needs the view to exist before a button can be
		// clicked.
		AppHost.runUntil(() -> {
			JAlertView view = (JAlertView) main.getSupportFragmentManager().findFragmentByTag("CLALERTVIEW");
			return view != null && view.getView() != null && name.equals(view.getArguments().getString("ALERT_NAME"))
					&& (message == null || message.equals(view.getArguments().getString("ALERT_MESSAGE")));
		});
		return (JAlertView) main.getSupportFragmentManager().findFragmentByTag("CLALERTVIEW");
	}

	private static Intent nextStarted() throws Exception {
		// A one-element array lets the lambda keep the intent it takes, because
		// getNextStartedActivity removes it from the queue and a second call would return the next
		// one.
		final Intent[] started = new Intent[1];
		AppHost.runUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	/** The installer is started on the APK downloaded from the file server under DefineClass.APK_DOWNLOAD_PATH. */
	private static void assertInstaller(String served) throws Exception {
		Intent installer = nextStarted();
		// The expected file is the served path's last name under the download folder; for example,
		// ITUTOR/KBROSHER/APP/WJEVALUATION.APK is expected at APK_DOWNLOAD_PATH +
		// WJEVALUATION.APK.
		File apk = new File(DefineClass.APK_DOWNLOAD_PATH + new File(served).getName());
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertArrayEquals(Files.readAllBytes(new File("stubs/data", served).toPath()), Files.readAllBytes(apk.toPath()));
	}

	/** Makes the digital brochure launchable. */
	private static void installDigitalBrochure() {
		ComponentName component = new ComponentName(DIBK, DIBK + ".Main");
		// A MAIN/LAUNCHER filter is added as well, because a package's launch intent is resolved
		// through that filter.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	private static Intent callApp(String link) throws Exception {
		Robolectric.buildActivity(ActCallApp.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
		return nextStarted();
	}

	@Test
	public void eBrochureMenuRefreshesAndExitsAndHomeReturnsToTheMainMenu() throws Exception {
		final FragActMain main = startMain(null);
		// Card 0 opens the e-brochure; the wait also needs the toolbar menu's four items, so the
		// actions below exist.
		tapCard(main, 0);
		AppHost.runUntil(() -> main.mFragEBrosher != null && main.mFragEBrosher.getView() != null && main.toolbar.getMenu().size() == 4);
		File menu = new File(main.getFilesDir(), "MENU.CSV");
		// MENU.CSV is deleted first, so its reappearance proves that the refresh downloaded it
		// again.
		assertTrue(menu.delete());
		main.toolbar.getMenu().performIdentifierAction(R.id.action_refresh, 0);
		AppHost.runUntil(() -> main.m_nBrosherDown == 3 && menu.exists());
		main.toolbar.getMenu().performIdentifierAction(R.id.action_exit, 0);
		alert(main, "EXIT", null).getView().findViewById(R.id.ID_ALERT_CANCEL).performClick();
		// The home button is reached as the toolbar's ImageButton child; every such child is
		// clicked.
		for (int i = 0; i < main.toolbar.getChildCount(); i++) {
			if (main.toolbar.getChildAt(i) instanceof ImageButton) {
				main.toolbar.getChildAt(i).performClick();
			}
		}
		AppHost.runUntil(() -> main.mFragMainMenu.getView() != null && main.getSupportFragmentManager().findFragmentByTag("EBrosher") == null);
		assertEquals(E_MENU.MainMenu, main.mCurrentMenu);
		assertNull(main.mFragEBrosher);
		assertFalse(main.isFinishing());
	}

	@Test
	public void diagnosisCardWithoutTheAppDownloadsItsApk() throws Exception {
		FragActMain main = startMain(null);
		JPreferences.setPreferences(main, "SESSION_DATE", new SimpleDateFormat("yyyyMMdd").format(new Date()));
		// The fee-calculator version is saved once its start-up check ends. Waiting for it keeps
		// that download from running into the empty folder served below.
		AppHost.runUntil(() -> JPreferences.getStringPreference(main, "MEMBERSHIP_CALC.ZIP").length() > 0);
		// the APK missing on the server: the failure alert, no installer
		try {
			AppHost.serve(Files.createTempDirectory("empty").toFile());
			tapCard(main, 1);
			alert(main, "KEY_DIOGNOSIS", null).getView().findViewById(R.id.ID_ALERT_SELECT).performClick();
			// The failure appears as a platform AlertDialog titled 설치 실패, not as a JAlertView, and
			// no activity is started.
			AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "설치 실패".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			// The finally block restores stubs/data, so a failed assertion does not leave the
			// later steps with the empty folder.
			AppHost.serve(new File("stubs/data"));
		}
		tapCard(main, 1);
		alert(main, "KEY_DIOGNOSIS", null).getView().findViewById(R.id.ID_ALERT_SELECT).performClick();
		assertInstaller("ITUTOR/KBROSHER/APP/WJEVALUATION.APK");
	}

	@Test
	public void digitalBrochureCardInstallsOrLaunchesTheApp() throws Exception {
		FragActMain main = startMain(null);
		tapCard(main, 2);
		alert(main, "KEY_DIGITAL", null).getView().findViewById(R.id.ID_ALERT_SELECT).performClick();
		assertInstaller("bookclub/app2/apk/DIGITAL_BROSHER.APK");
		installDigitalBrochure();
		tapCard(main, 2);
		assertEquals(DIBK, nextStarted().getComponent().getPackageName());
	}

	@Test
	public void digitalBrochureWithoutDownloadAddressShowsTheAlert() throws Exception {
		FragActMain main = startMain(null);
		AppHost.runUntil(() -> JPreferences.getStringPreference(main, "MEMBERSHIP_CALC.ZIP").length() > 0);
		File root = Files.createTempDirectory("dib").toFile();
		File xml = new File(root, "bookclub/app2/xml/kyo_dib_update.xml");
		xml.getParentFile().mkdirs();
		// The served update XML has a VERSION but no download address; the second alert below
		// reports this with MSG_DIGITALBROSHER_FAIL.
		Files.write(xml.toPath(), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<UPDATE>\n<VERSION>1</VERSION>\n</UPDATE>\n".getBytes("UTF-8"));
		try {
			AppHost.serve(root);
			tapCard(main, 2);
			alert(main, "KEY_DIGITAL", null).getView().findViewById(R.id.ID_ALERT_SELECT).performClick();
			// This second wait matches the message too, since the first KEY_DIGITAL alert has the
			// same tag and name.
			alert(main, "KEY_DIGITAL", DefineClass.MSG_DIGITALBROSHER_FAIL);
		} finally {
			AppHost.serve(new File("stubs/data"));
		}
	}

	@Test
	public void linkOpensThisAppOrItsEBrochure() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// resolveActivity proves the manifest routes a browsable kbrosher link to ActCallApp;
		// CALL_APP=LOTH is then forwarded to FragActMain.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("kbrosher://otherAppCall?CALL_APP=LOTH")).addCategory(Intent.CATEGORY_BROWSABLE);
		assertEquals(ActCallApp.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		assertEquals(FragActMain.class.getName(), callApp("kbrosher://otherAppCall?CALL_APP=LOTH").getComponent().getClassName());

		// CALL_APP=EBR arrives as an extra, not a link, and leaves CALL_APP_EBROSHER true.
		// FragActMain turns it false after opening the e-brochure.
		Robolectric.buildActivity(ActCallApp.class, new Intent(app, ActCallApp.class).putExtra("CALL_APP", "EBR")).setup();
		Intent started = nextStarted();
		assertTrue(JPreferences.getBooleanPreference(app, "CALL_APP_EBROSHER"));
		FragActMain main = startMain(started);
		assertEquals(E_MENU.EBrosher, main.mCurrentMenu);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("EBrosher") instanceof FragEBrosher);
		assertFalse(JPreferences.getBooleanPreference(app, "CALL_APP_EBROSHER"));
	}

	@Test
	public void linkOpensTheDigitalBrochureOrItsInstallAlert() throws Exception {
		// A DIBK link while the app is missing still reaches FragActMain, which shows the install
		// alert over the main menu and leaves CALL_APP_DIGITALBROSHER false.
		FragActMain main = startMain(callApp("kbrosher://otherAppCall?CALL_APP=DIBK"));
		alert(main, "KEY_DIGITAL", null);
		assertEquals(E_MENU.MainMenu, main.mCurrentMenu);
		assertFalse(JPreferences.getBooleanPreference(main, "CALL_APP_DIGITALBROSHER"));
		installDigitalBrochure();
		assertEquals(DIBK, callApp("kbrosher://otherAppCall?CALL_APP=DIBK").getComponent().getPackageName());
	}
}
