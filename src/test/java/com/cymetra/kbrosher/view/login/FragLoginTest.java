/*
 * Tests the login popup and the diagnosis-app launch against stub services started by AppHost.
 * Covered are field validation, a wrong password, a successful login that saves ENAME, STEXT01,
 * PERNR and SESSION_DATE, and a logout that clears them. Also covered are an unreachable
 * middleware, the diagnosis card and ActCallApp both needing a login before opening the diagnosis
 * link, and the back button. busy() treats any IndicatorAlertView fragment as a request in flight,
 * and startMain() and login() wait for it to go away. alert() returns the CLALERTVIEW message
 * after confirming it, and pref() reads the preferences where the session is observed.
 */
package com.cymetra.kbrosher.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.cymetra.kbrosher.ActCallApp;
import com.cymetra.kbrosher.AppHost;
import com.cymetra.kbrosher.FragActMain;
import com.cymetra.kbrosher.R;
import com.cymetra.libbrosher.util.JPreferences;
import com.cymetra.libbrosher.view.IndicatorAlertView;

import java.net.ServerSocket;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class FragLoginTest {

	private static final String KEYS = "ENAME=홍길동&STEXT01=서울지사&PERNR=10001";

	private FragActMain startMain() throws Exception {
		// The stubs must be running before the activity starts.
		AppHost.startStubs();
		final FragActMain main = AppHost.startMain(null).get();
		// Waits until no indicator is showing, so the tests start with no request in flight.
		AppHost.runUntil(() -> !busy(main));
		return main;
	}

	private static FragLogin popup(FragActMain main, String tag) throws Exception {
		// The popup's tag depends on how it was opened: "LoginPopupClose" from the settings
		// button, "LoginPopup" from the diagnosis card.
		AppHost.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ID_flay_login_popup_root).getVisibility());
		return (FragLogin) main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Types the id and password and taps login; the indicator shows while the middleware answers. */
	private static void login(FragLogin login, String id, String pw) throws Exception {
		// Taken before the click, because the checks below still use the activity after a
		// successful login may take the popup away.
		FragmentActivity act = login.getActivity();
		((EditText) login.getView().findViewById(R.id.etLoginID)).setText(id);
		((EditText) login.getView().findViewById(R.id.etLoginPW)).setText(pw);
		login.getView().findViewById(R.id.btnLogin).performClick();
		// Commits the indicator fragment the click adds, so busy() can see it right away.
		login.getFragmentManager().executePendingTransactions();
		// With an empty field the popup sets an error on it and sends nothing, so the indicator is
		// expected only when both fields are filled.
		if (!id.isEmpty() && !pw.isEmpty()) {
			assertTrue(busy(act));
			AppHost.runUntil(() -> !busy(act));
		}
	}

	private static boolean busy(FragmentActivity act) {
		for (Fragment f : act.getSupportFragmentManager().getFragments()) {
			if (f instanceof IndicatorAlertView) return true;
		}
		return false;
	}

	/** The message of the alert shown, after which its confirm button is tapped. */
	private static String alert(FragmentActivity act) throws Exception {
		// The view is kept before the confirm tap so its message can still be read once the alert
		// is dismissed; executePendingTransactions finishes that dismissal before returning.
		AppHost.runUntil(() -> act.getSupportFragmentManager().findFragmentByTag("CLALERTVIEW") != null);
		View view = act.getSupportFragmentManager().findFragmentByTag("CLALERTVIEW").getView();
		view.findViewById(com.cymetra.libbrosher.R.id.ID_ALERT_SELECT).performClick();
		act.getSupportFragmentManager().executePendingTransactions();
		return ((TextView) view.findViewById(com.cymetra.libbrosher.R.id.ID_ALERT_TEXT)).getText().toString();
	}

	private static String pref(String key) {
		return JPreferences.getStringPreference(RuntimeEnvironment.getApplication(), key);
	}

	private static String text(FragLogin login, int id) {
		return ((TextView) login.getView().findViewById(id)).getText().toString();
	}

	private static void installDiagnosis() throws Exception {
		// Registers an activity with a MAIN/LAUNCHER filter for the diagnosis package, which is
		// what a launch intent for that package resolves to.
		ComponentName app = new ComponentName("air.com.wjthinkbig.evaluation", "air.com.wjthinkbig.evaluation.AppEntry");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(app);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(app, filter);
	}

	private static String diagnosisLink() {
		// Consumes the next started intent, so each call sees a new launch.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return started.getDataString();
	}

	@Test
	public void loginChecksTheFieldsAndTheMiddlewareAnswerThenLogsOut() throws Exception {
		FragActMain main = startMain();
		main.findViewById(R.id.ID_BTNSetting).performClick();
		FragLogin login = popup(main, "LoginPopupClose");

		// Empty id: the id field gets its error. Id but no password: the password field gets its
		// error. Neither sends a request or starts a session.
		login(login, "", "");
		assertEquals(main.getString(R.string.error_login_id), ((EditText) login.getView().findViewById(R.id.etLoginID)).getError());
		login(login, "10001", "");
		assertEquals(main.getString(R.string.error_login_pw), ((EditText) login.getView().findViewById(R.id.etLoginPW)).getError());
		assertFalse(busy(main));
		assertEquals("", pref("SESSION_DATE"));

		// A wrong password shows the alert and leaves SESSION_DATE empty.
		login(login, "10001", "wrong");
		assertEquals("비밀번호가 일치하지 않습니다.", alert(main));
		assertEquals("", pref("SESSION_DATE"));

		login(login, "10001", "pass1234");
		assertEquals("홍길동", pref("ENAME"));
		assertEquals("서울지사", pref("STEXT01"));
		assertEquals("10001", pref("PERNR"));
		// The session date is today in BASIC_ISO_DATE form, e.g. 20200115.
		assertEquals(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), pref("SESSION_DATE"));
		assertEquals("ENAME,STEXT01,PERNR", pref("ALL_KEYS"));
		assertEquals(View.VISIBLE, login.getView().findViewById(R.id.layLogout).getVisibility());
		assertEquals("홍길동", text(login, R.id.etLoginName));
		assertEquals("10001", text(login, R.id.etLoginKunnr));
		assertEquals("서울지사", text(login, R.id.etLoginCmp));

		// Confirming the logout alert clears all four keys and swaps the logged-out layout back
		// in.
		login.getView().findViewById(R.id.btnLogout).performClick();
		assertEquals("로그아웃 하시겠습니까?", alert(main));
		for (String key : new String[] {"ENAME", "STEXT01", "PERNR", "SESSION_DATE"}) {
			assertEquals("", pref(key));
		}
		assertEquals(View.VISIBLE, login.getView().findViewById(R.id.layLogin).getVisibility());
		assertEquals(View.GONE, login.getView().findViewById(R.id.layLogout).getVisibility());
	}

	@Test
	public void loginShowsTheFailureWhenTheMiddlewareCannotBeReached() throws Exception {
		FragActMain main = startMain();
		main.findViewById(R.id.ID_BTNSetting).performClick();
		FragLogin login = popup(main, "LoginPopupClose");
		// The app's own socket goes through a SOCKS proxy that nobody serves, so its connect fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("socksProxyPort", String.valueOf(socket.getLocalPort()));
		}
		System.setProperty("socksProxyHost", "localhost");
		System.setProperty("socksNonProxyHosts", "");
		// login() waits for the request while the properties are set; finally removes them so
		// later connections go direct even if login() fails.
		try {
			login(login, "10001", "pass1234");
		} finally {
			System.clearProperty("socksProxyHost");
			System.clearProperty("socksProxyPort");
			System.clearProperty("socksNonProxyHosts");
		}
		assertEquals("서버 연결 실패. 재시도 하거나 관리자에게 문의하세요.", alert(main));
		assertEquals("", pref("SESSION_DATE"));
	}

	@Test
	public void diagnosisCardAsksForLoginWhenTheSessionIsOverThenOpensTheApp() throws Exception {
		installDiagnosis();
		FragActMain main = startMain();
		AdapterView<?> gallery = (AdapterView<?>) main.findViewById(R.id.ID_Gallery);
		// The second gallery card without a session opens the login popup and the snackbar.
		gallery.performItemClick(null, 1, 1);
		FragLogin login = popup(main, "LoginPopup");
		AppHost.runUntil(() -> main.findViewById(R.id.snackbar_text) != null);
		assertTrue(((TextView) main.findViewById(R.id.snackbar_text)).getText().toString().startsWith("로그인 세션이 끝났습니다."));

		// After login, the diagnosis link is started with the stored keys and the popup is hidden.
		login(login, "10001", "pass1234");
		AppHost.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals("wjevaluation://" + KEYS, diagnosisLink());
		assertEquals(View.GONE, main.findViewById(R.id.ID_flay_login_popup_root).getVisibility());

		// The session is now valid, so the same tap starts the link at once, with no popup.
		gallery.performItemClick(null, 1, 1);
		assertEquals("wjevaluation://" + KEYS, diagnosisLink());
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void callAppDiagnosisLogsInFirstThenOpensTheApp() throws Exception {
		AppHost.startStubs();
		installDiagnosis();
		// Opened the way another app would call it, with CALL_APP=DIAG in the kbrosher URI.
		ActCallApp act = Robolectric.buildActivity(ActCallApp.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("kbrosher://otherAppCall?CALL_APP=DIAG"))).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// the session-over snackbar's text at its set size, not scaled by the density once more
		TextView text = act.findViewById(R.id.snackbar_text);
		assertEquals(act.getResources().getDimension(R.dimen.snackbar_textSize), text.getTextSize(), 0.01f);
		FragLogin login = (FragLogin) act.getSupportFragmentManager().findFragmentById(R.id.ID_flay_act_call);
		// Nothing is started before the login succeeds.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null);

		login(login, "10001", "pass1234");
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("wjevaluation://" + KEYS, started.getDataString());
		// The started intent names the diagnosis package explicitly, besides the link.
		assertEquals("air.com.wjthinkbig.evaluation", started.getPackage());
	}

	@Test
	public void backClosesTheLoginPopupThenAsksAndExits() throws Exception {
		FragActMain main = startMain();
		main.findViewById(R.id.ID_BTNSetting).performClick();
		popup(main, "LoginPopupClose");
		// The first back only hides the login popup; the activity keeps running, and the action
		// bar stays hidden.
		main.onBackPressed();
		AppHost.runUntil(() -> main.findViewById(R.id.ID_flay_login_popup_root).getVisibility() == View.GONE);
		assertFalse(main.isFinishing());
		assertFalse(main.getSupportActionBar().isShowing());

		// The second back asks, and confirming it finishes the activity.
		main.onBackPressed();
		assertEquals("종료하시겠습니까?", alert(main));
		assertTrue(main.isFinishing());
	}
}
