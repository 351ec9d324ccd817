/*
 * Hosts every screen of the app as fragments swapped into several layout containers, and runs the
 * start-up work behind them: an app version check, downloading menu, sub-menu and brochure info,
 * and checking and fetching the membership calculation archive. At start-up, onCreate calls
 * startMainMenu, which starts the downloads. Their completion callbacks then call excuteMenu, and
 * that method routes each E_MENU value to a fragment through showFragment or to an external app.
 * mCurrentMenu names the fragment shown last and is also the back-stack name used to pop it. Alert
 * and download results come back through the listener interfaces this activity implements, and
 * onAlertViewListener tells them apart by alert name.
 */
package com.cymetra.kbrosher;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cymetra.kbrosher.define.DefineClass;
import com.cymetra.kbrosher.define.DefineClass.E_MENU;
import com.cymetra.kbrosher.util.JUnZip;
import com.cymetra.kbrosher.util.UtilDownload;
import com.cymetra.kbrosher.util.update.APKDownloadManager;
import com.cymetra.kbrosher.util.update.AppManager;
import com.cymetra.kbrosher.util.update.AppManager.E_VER_CHECK_STATE;
import com.cymetra.kbrosher.util.version.InstallAddress;
import com.cymetra.kbrosher.view.ebrosher.FragEBrosher;
import com.cymetra.kbrosher.view.login.FragLogin;
import com.cymetra.kbrosher.view.main_menu.FragMainMenu;
import com.cymetra.kbrosher.view.webview.FragWebView;
import com.cymetra.libbrosher.download.JDownloadAsync;
import com.cymetra.libbrosher.download.JDownloadDialog;
import com.cymetra.libbrosher.download.JDownloadDialog.E_DOWN_KEYS;
import com.cymetra.libbrosher.download.JDownloadDialog.E_DOWN_STATE;
import com.cymetra.libbrosher.util.JDate;
import com.cymetra.libbrosher.util.JFunc;
import com.cymetra.libbrosher.util.JFuncAnd;
import com.cymetra.libbrosher.util.JPreferences;
import com.cymetra.libbrosher.view.IndicatorAlertView;
import com.cymetra.libbrosher.view.JAlertView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 메인 액티비티.
 */
public class FragActMain extends AppCompatActivity implements JAlertView.OnAlertViewListener,
		AppManager.OnAppManagerListener, FragWebView.OnHistoryButtonListener, JDownloadDialog.OnDownloadResultListener{

	/**
	 * Web view fragment for the membership calculation screen. It is non-null only while that
	 * screen is open, and excuteMenu(EBrosher) checks this to decide whether to close it or build
	 * a new e-brochure.
	 */
	FragWebView mFragCalc = null;
	// 이브로셔 프래그 먼트
	FragEBrosher mFragEBrosher = null;
	/**
	 * Rebuilt on every MainMenu transition, so it always refers to the most recently shown main
	 * menu.
	 */
	FragMainMenu mFragMainMenu = null;
	/**
	 * Only the most recently shown indicator is kept, so closeIndicatorView dismisses only that
	 * one.
	 */
	IndicatorAlertView mIndicatorView = null;

	/**
	 * Counts the finished info downloads started by excuteBrosherInfo. It is reset to 0 there, and
	 * the screen switch happens only when it reaches 3.
	 */
	int m_nBrosherDown;

	/**
	 * Last configuration received, passed as the orientation to a newly built e-brochure. It stays
	 * null until the first configuration change, and then orientation 0 is sent.
	 */
	Configuration mConfig = null;
	/**
	 * Menu whose fragment was shown last. Login popups leave it unchanged, and the EBrosher and
	 * MainMenu cases pop the back stack by its name.
	 */
	E_MENU mCurrentMenu;
	Toolbar toolbar;

	AppManager mAppManager;

	/**
	 * Becomes true once a version-check result arrives, so onResume does not repeat the check on
	 * every resume. Confirming the install-source alert resets it, so the check runs again after
	 * returning from settings.
	 */
	boolean isUpdate = false;

	@Override
	protected void onDestroy() {
		// Cleared so that a late download callback refreshing the e-brochure does not reach a
		// fragment of a destroyed activity.
		mFragEBrosher = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The version check runs only until a result has been reported through
		// onAppManagerVersionCheck.
		if(!isUpdate) {
			// 버젼 체크를 한다.
			mAppManager = AppManager.getInstance(this);
		    // 외부 리스너 설정
			mAppManager.setOnAppManagerListener(this);
			mAppManager.isVersionCheck(false);
		}

		// 외부 앱 요청이 있으면 이브로셔 화면으로 간다.
		if(JPreferences.getBooleanPreference(this, DefineClass.TAG_CALL_APP_EBROSHER)) {
			JPreferences.removePreferences(this, DefineClass.TAG_CALL_APP_EBROSHER);
			mCurrentMenu = E_MENU.EBrosher;
			excuteBrosherInfo(true);
			excuteMemeberCSV(false);
		}
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle _bundle) {
		super.onCreate(_bundle);

		setContentView(R.layout.lay_main);

		// 로그아웃인지 체크하고 세션정보를 지운다.
		boolean isLOGOUT = JPreferences.getBooleanPreference(this, "LOGOUT");
		if(!isLOGOUT) {
			JPreferences.setPreferences(this, "LOGOUT", true);
			JPreferences.removePreferences(this, DefineClass.KEY_PREF_SESSION_DATE);
		}
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// 애니메이션 시작
		getSupportActionBar().setShowHideAnimationEnabled(true);
		// Cleared so that this new activity instance runs the version check in its first onResume.
		isUpdate = false;

		mFragMainMenu = null;
		mFragEBrosher = null;
		mFragCalc = null;

		initLayout();

		// 이브로셔 전환이 아니면 메뉴 화면으로 이동한다.
		if(!JPreferences.getBooleanPreference(this, DefineClass.TAG_CALL_APP_EBROSHER)) {
			startMainMenu();
		}
	}

	private void initLayout(){
		// The popup container starts hidden and takes all touches while visible, so the screens
		// underneath cannot be used.
		findViewById(R.id.ID_flay_login_popup_root).setVisibility(View.GONE);
		findViewById(R.id.ID_flay_login_popup_root).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// UI 뒤에 터치 이벤트 사용 불가 처리
				return true;
			}
		});

		// The settings button opens the login popup that can be closed, unlike the LoginPopup
		// variant used when a session has expired.
		findViewById(R.id.ID_BTNSetting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 닫기 가능한 로그인 Popup 화면을 띄운다.
				excuteMenu(E_MENU.LoginPopupClose);
			}
		});
	}
	
	public void startMainMenu(){
		mCurrentMenu = E_MENU.MainMenu;
		// The indicator is shown only for the info downloads. The membership check runs silently,
		// and its listener closes the indicator when it finishes.
		excuteBrosherInfo(true);
		excuteMemeberCSV(false);
	}

	public void dismissLoginPopup(final String menu){
		// Pops everything back to the entry with this name, including that entry. This works
		// because showFragment uses the menu name as the back-stack name.
		getSupportFragmentManager().popBackStack(menu, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		// 화면 전환 애니메이션이 끝난 뒤 팝업 영역을 숨긴다.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.ID_flay_login_popup_root).setVisibility(View.GONE);
				if(mCurrentMenu != E_MENU.MainMenu){
					getSupportActionBar().show();
				}
			}
		}, 310);
	}

	@Override
	public void onBackPressed() {
		// Back closes a visible login popup. Otherwise it asks for confirmation to exit, and
		// confirming is handled in onAlertViewListener.
		if(findViewById(R.id.ID_flay_login_popup_root).getVisibility() == View.VISIBLE){
			dismissLoginPopup(E_MENU.LoginPopup.name());
		}else{
			exitApplication();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(mFragEBrosher != null) {
			// The e-brochure relayouts itself for the new orientation, and the configuration is
			// stored for e-brochures created later.
			mFragEBrosher.changeLayout(newConfig);
		}
		mConfig  = newConfig;
		super.onConfigurationChanged(newConfig);
	}

	public void exitApplication(){
		JFunc.showAlertView(getSupportFragmentManager(),
				DefineClass.TAG_ALERT_MAIN_EXIT,
				JAlertView.G_ALERT_BUTTON_2, "종료하시겠습니까?", this);
	}

	private void clearFragment(){
		// The count is read once, and one pop is queued per entry present at that moment.
		int nFragCnt = getSupportFragmentManager().getBackStackEntryCount();
		for(int i = 0; i < nFragCnt; ++i) {
			getSupportFragmentManager().popBackStack();
		}
	}

	public void showIndicatorView(String message) {
		Bundle bundle = new Bundle();
		// A null message is sent as an empty string so the indicator always receives a string
		// argument.
		bundle.putString(DefineClass.KEY_BUNDLE_MESSAGE, message == null ? "" : message);
		mIndicatorView = new IndicatorAlertView();
		mIndicatorView.setArguments(bundle);
		mIndicatorView.show(getSupportFragmentManager(), null);
	}

	public void closeIndicatorView(){
		// Posted to the UI thread because the download listeners may call this from other threads.
		// It uses dismissAllowingStateLoss so it works even after the activity state is saved.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mIndicatorView!=null) {
					mIndicatorView.dismissAllowingStateLoss();
				}
			}
		});
	}

	public void showSettingButton(){
		findViewById(R.id.ID_BTNSetting).setVisibility(View.VISIBLE);
	}

	public void hideSettingButton(){
		findViewById(R.id.ID_BTNSetting).setVisibility(View.GONE);
	}

	public void callDiagnosis(){
		// 설치 되어 있는지 여부에 따라 다른 동작
		PackageManager manager = getPackageManager();
		// A null launch intent means the diagnosis app is not installed. The user is then offered
		// an install, or told only about the missing network when offline.
		Intent appLaunch = manager.getLaunchIntentForPackage(DefineClass.DIAGNOSIS_PKG);
		// 미설치 상태
		if (appLaunch == null) {
			if(!JFuncAnd.getNetworkConnectCheck(this)) {
				Snackbar snackbar = Snackbar
						.make(findViewById(R.id.ID_Main_Snack), DefineClass.MSG_INTERNET_ERROR, Snackbar.LENGTH_SHORT);

				snackbar.getView().setBackgroundColor(getResources().getColor(R.color.color_list_circle));
				snackbar.show();
			}else {
				JFunc.showAlertView(getSupportFragmentManager(),
						DefineClass.ALERT_KEY_DIOGNOSIS,
						JAlertView.G_ALERT_BUTTON_2,
						DefineClass.MSG_DIOGNOSIS_NONE, this);
			}
		}
		// 설치 상태
		else {
			StringBuffer sb = new StringBuffer();
			// The stored comma-separated key list is turned into a query of the stored values
			// joined with &. For example, the keys "a,b" give "a=<value of a>&b=<value of b>".
			// With one key or fewer, the query stays empty.
			String[] keys = JPreferences.getStringPreference(this, DefineClass.KEY_ALL).split(",");
			if(keys != null && keys.length > 1){
				int count = 0;
				for(String key : keys){
					if(count > 0){
						sb.append("&");
					}
					// key = value
					sb.append(key).append("=").append(JPreferences.getStringPreference(this, key));
					count++;
				}
			}

			// 진단검사 실행
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("wjevaluation" + "://" + sb.toString()));
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setFlags(1024);
			startActivity(intent);
		}
	}

	/**
	 * 디지털 브로셔 실행 .
	 */
	public void callDigitalBrosher(){
		PackageManager manager = getPackageManager();
		// Follows the same installed/not-installed split as callDiagnosis. Confirming the alert
		// leads to excuteDigitalBrosherInstall through onAlertViewListener.
		Intent appLaunch = manager.getLaunchIntentForPackage(DefineClass.DIGITALBROSHER_PKG);
		if (appLaunch == null) {
			if(!JFuncAnd.getNetworkConnectCheck(this)) {
				Snackbar snackbar = Snackbar
						.make(findViewById(R.id.ID_Main_Snack), DefineClass.MSG_INTERNET_ERROR, Snackbar.LENGTH_SHORT);

				snackbar.getView().setBackgroundColor(getResources().getColor(R.color.color_list_circle));
				snackbar.show();
			}else {
				JFunc.showAlertView(getSupportFragmentManager(),
						DefineClass.ALERT_KEY_DIGITAL,
						JAlertView.G_ALERT_BUTTON_2,
						DefineClass.MSG_DIGITALBROSHER_NONE, this);
			}
		} else {
			// NEW_TASK starts the other app in its own task rather than on top of this activity's
			// stack.
			appLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(appLaunch);
		}
	}

	/**
	 * 이브로셔 정보를 가져온다 .
	 * @param _isAlert 진행 표시창을 띄울지 여부
	 */
	public void excuteBrosherInfo(boolean _isAlert){

		if(_isAlert) {
			showIndicatorView(DefineClass.MSG_BROSHER_DOWNLOAD);
		}

		// All three downloads share brosherComplete and report to it, and this counter tells that
		// listener when the last one has finished.
		m_nBrosherDown = 0;

		UtilDownload.downMenuInfo(this, brosherComplete);
		UtilDownload.downSubMenuInfo(this, brosherComplete);
		UtilDownload.downBrosherInfo(this, brosherComplete);
	}

	JDownloadAsync.OnDownloadListener brosherComplete = new JDownloadAsync.OnDownloadListener() {
		@Override
		public void onDownloadUiUpdate(int _nLength, int _nMaxLength) {
		}

		@Override
		public void onDownloadComplete(String _strState) {
			// Counted whatever the state string says, so a failed download still counts toward the
			// three.
			m_nBrosherDown++;

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 메뉴, 서브메뉴, 브로셔 정보 세 가지가 모두 끝났을 때
					if(m_nBrosherDown == 3) {
						closeIndicatorView();

						// 이브로셔 화면이 있으면 새로고침, 없으면 현재 메뉴로 전환.
						if(mFragEBrosher != null){
							mFragEBrosher.refresh();
						}else {
							excuteMenu(mCurrentMenu);
						}
					}
				}
			});
		}
	};

	/**
	 * 회비 계산 변경 정보를 가져온다 .
	 * @param _isAlert 진행 표시창을 띄울지 여부
	 */
	public void excuteMemeberCSV(boolean _isAlert){

		if(_isAlert) {
			showIndicatorView(DefineClass.MSG_MEMBERSHIP_DOWNLOAD);
		}

		// 회원계산 변경버젼 파일 받는다.
		UtilDownload.downMemberShipCalc(this, membershipComplete);
	}

	JDownloadAsync.OnDownloadListener membershipComplete = new JDownloadAsync.OnDownloadListener() {
		@Override
		public void onDownloadUiUpdate(int _nLength, int _nMaxLength) {
		}

		@Override
		public void onDownloadComplete(String _strState) {
			// The indicator is closed for every state, which matches the silent call from
			// startMainMenu.
			closeIndicatorView();

			// For example, a stored version "3" and a CSV version "4" start the download, while
			// "4" against "4" returns early. An empty stored version always downloads, and a
			// non-numeric value is caught and nothing is downloaded.
			if(_strState.equals(E_DOWN_STATE.Success.name())) {
				// CSV 읽기
				// 버젼 정보 얻기.
				ArrayList<HashMap<String, String>> listInfos = UtilDownload
						.getCSVFileInfoList(FragActMain.this, DefineClass.STR_MEM_CSV_FILE_NAME);

				// 버젼 정보를 읽어서 다운로드 여부 판단 한다.
				if (listInfos != null && listInfos.size() == 1) {
					HashMap<String, String> mapTemp = listInfos.get(0);
					if (mapTemp != null && mapTemp.containsKey("VERSION")) {
						String strVersion = mapTemp.get("VERSION");

						String strSaveVersion = JPreferences.getStringPreference(FragActMain.this, DefineClass.STR_MEM_FILE_NAME);
						try {
							int version = 0;
							int saveVersion = 0;
							// 버젼 정보가 있으면 버젼 비교
							if (strSaveVersion.length() > 0) {
								version = Integer.parseInt(strVersion);
								saveVersion = Integer.parseInt(strSaveVersion);

								// 저장된 버젼보다 새롭지 않으면 받지 않는다.
								if (version <= saveVersion) {
									// This early return also skips the printing of the list below.
									return;
								}
							}
							excuteMemberShipFileDown(strVersion);
						} catch (NumberFormatException ex) {
						}
					}
				}

				System.out.println(listInfos);
			}
		}
	};


	/** 회비 계산 파일을 다운로드한다. */
	private void excuteMemberShipFileDown(final String _strFileVersion){

		String strDirectory = DefineClass.STR_MEMEBERSHIP_DIR;
		String strFileName = DefineClass.STR_MEM_FILE_NAME;
		// The archive goes to the temporary membership path. onDownloadResult later unzips it from
		// there into the membership path read by the Calc screen.
		String strFileUrl = "http://download.example/ITUTOR/KBROSHER/" + strDirectory + File.separator + strFileName;

		Bundle bundle = new Bundle();
		bundle.putString(E_DOWN_KEYS.SaveName.name(), strFileName);
		bundle.putString(E_DOWN_KEYS.DownDir.name(), UtilDownload.getMemberShipTempraryPath(this));
		bundle.putString(E_DOWN_KEYS.DownUrl.name(), strFileUrl);
		// The CSV version is handed to the download dialog along with the file details, and the
		// dialog reports back through onDownloadResult.
		bundle.putString(E_DOWN_KEYS.Version.name(), _strFileVersion);
		bundle.putString(E_DOWN_KEYS.ShowName.name(), DefineClass.MSG_MEMBERSHIP_FILE_DOWN);

		JDownloadDialog downDialog = new JDownloadDialog();
		downDialog.setArguments(bundle);
		downDialog.setOnDownloadResultListener(this);
		downDialog.show(getSupportFragmentManager(), DefineClass.TAG_DOWNLOAD);
	}

	/**
	 * 디지털 브로셔 설치 실행 체크
	 */
	private void excuteDigitalBrosherInstall(){

		final InstallAddress collectPlanInstall = new InstallAddress() {
			@Override
			public void resultData(String result) {
				/* result가 "" 이면 경로를 가져오지 못한 경우로 ERROR */
				if (result == null || result.length() == 0) {
					JFunc.showAlertView(getSupportFragmentManager(),
							DefineClass.ALERT_KEY_DIGITAL,
							JAlertView.G_ALERT_BUTTON_1,
							DefineClass.MSG_DIGITALBROSHER_FAIL,
							null);
				} else {
					APKDownloadManager apkDownMgr = new APKDownloadManager(FragActMain.this);
					// The last path segment becomes the saved file name. For example, "x/y/z.apk"
					// gives "z.apk".
					String[] strSplit = result.split("/");

					apkDownMgr.execute(new String[]{ strSplit != null ? strSplit[strSplit.length - 1] : ""
							, result
					});
				}
			}
		};
		collectPlanInstall.execute(new String[] {"http://down.example/bookclub/app2/xml/kyo_dib_update.xml"});
	}

	/**
	 * 진단검사 설치 실행 체크
	 */
	private void excuteDiognosisInstall(){

		// The file name is the part of the address after its last slash.
		String strAppName = "http://download.example/ITUTOR/KBROSHER/APP/WJEVALUATION.APK".substring("http://download.example/ITUTOR/KBROSHER/APP/WJEVALUATION.APK".lastIndexOf("/") + 1);
		APKDownloadManager apkDownMgr = new APKDownloadManager(this);
		apkDownMgr.execute(new String[]{strAppName, "http://download.example/ITUTOR/KBROSHER/APP/WJEVALUATION.APK" });
	}

	/** 메뉴에 따라 화면을 전환한다.
	 * @param _eMenu E_MENU 메뉴 enum */
	public void excuteMenu(E_MENU _eMenu){
		switch (_eMenu){

			case LoginPopup:
			case LoginPopupClose:
				// Both popup variants hide the action bar, show the touch-blocking container and
				// load the login fragment into it. The two differ only in the boolean argument
				// passed to the fragment.
				getSupportActionBar().hide();
				findViewById(R.id.ID_flay_login_popup_root).setVisibility(View.VISIBLE);
				FragLogin fragLogin = new FragLogin();
				Bundle bundle = new Bundle();
				if(_eMenu == E_MENU.LoginPopup) {
					bundle.putBoolean(DefineClass.TAG_LOGIN_POPUP, true);
				}else{
					// 로그인 Popup 화면의 닫기 버튼.
					bundle.putBoolean(DefineClass.TAG_LOGIN_POPUP_CLOSE, true);
				}
				fragLogin.setArguments(bundle);
				showFragment(R.id.ID_flay_login_popup, fragLogin, _eMenu);
				break;

			case MainMenu: // Main Menu 화면.
				showSettingButton();
				getSupportActionBar().hide();
				// 메인메뉴 화면으로 왔으면 이브로셔 삭제.
				if(mFragEBrosher != null){
					getSupportFragmentManager().popBackStack(mCurrentMenu.name(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
					mFragEBrosher = null;
					mCurrentMenu = _eMenu;
				}
				mFragMainMenu = null;
				mFragMainMenu = new FragMainMenu();
				showFragment(R.id.ID_flay_main_menu, mFragMainMenu, _eMenu);

				// 외부 앱 요청이 있으면 해당 화면이나 앱으로 전환.
				if(JPreferences.getBooleanPreference(this, DefineClass.TAG_CALL_APP_EBROSHER)) {
					JPreferences.removePreferences(this, DefineClass.TAG_CALL_APP_EBROSHER);
					excuteMenu(E_MENU.EBrosher);
				}else if(JPreferences.getBooleanPreference(this, DefineClass.TAG_CALL_APP_DIGITALBROSHER)) {
					JPreferences.removePreferences(this, DefineClass.TAG_CALL_APP_DIGITALBROSHER);
					callDigitalBrosher();
				}else{
					if(getIntent() != null && getIntent().hasExtra(DefineClass.TAG_CALL_APP_DIAGNOSIS)
							&& getIntent().getBooleanExtra(DefineClass.TAG_CALL_APP_DIAGNOSIS, false)){
						// The extra is removed from the activity's intent so later MainMenu
						// transitions do not run the check again.
						getIntent().removeExtra(DefineClass.TAG_CALL_APP_DIAGNOSIS);
						// 바로 진단검사로 가는 것이 아니라 체크한다.
						callDiagnosis();
					}
				}
				break;

			case Login: // 로그인 화면.
				getSupportActionBar().hide();
				FragLogin login = new FragLogin();
				showFragment(R.id.ID_flay_main_menu, login, _eMenu);
				break;

			case EBrosher: // 이브로셔 화면
				hideSettingButton();
				getSupportActionBar().setTitle(R.string.Brosher);

				// The home icon leads back to MainMenu, and that transition removes this
				// e-brochure.
				toolbar.setNavigationIcon(R.drawable.ic_home_white_48dp);
				toolbar.setNavigationOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						excuteMenu(E_MENU.MainMenu);
					}
				});

				// 계산 화면이면 계산 화면만 닫는다.
				if(mFragCalc != null){
					getSupportFragmentManager().popBackStack(mCurrentMenu.name(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
					mFragCalc = null;
					mCurrentMenu = _eMenu;
				}else {
					mFragEBrosher = null;
					mFragEBrosher = new FragEBrosher();
					bundle = new Bundle();
					// A new e-brochure gets the orientation of the last configuration, or 0 when
					// none has been received yet.
					bundle.putInt(DefineClass.KEY_BUNDLE_ORIENTATION, mConfig != null ? mConfig.orientation : 0);
					mFragEBrosher.setArguments(bundle);
					showFragment(R.id.ID_flay_ebrosher, mFragEBrosher, _eMenu);
				}
				break;

			case Calc: // 회원 계산 화면.
				getSupportActionBar().setTitle(R.string.Calc);
				toolbar.setNavigationIcon(R.drawable.ic_chevron_left_white_48dp);
				toolbar.setNavigationOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						excuteMenu(E_MENU.EBrosher);
					}
				});
				mFragCalc = null;

       			bundle = new Bundle();
       			// The page loads from the local copy unpacked by onDownloadResult, so the Calc
       			// screen depends on a successful earlier unzip.
       			bundle.putString(DefineClass.KEY_BUNDLE_URL, "file://"
									+ UtilDownload.getMemberShipPath(this)
									+ File.separator
									+ "Regist.html");
       			bundle.putString(DefineClass.KEY_BUNDLE_TAG, DefineClass.TAG_CARC);

       			mFragCalc = new FragWebView();
       			mFragCalc.setOnHistoryButtonListener(this);
       			mFragCalc.setArguments(bundle);
       			showFragment(R.id.ID_flay_calc, mFragCalc, _eMenu);
				break;

			// 진단검사 실행 전 로그인 세션을 확인한다.
			case Diagnosis:
				String sessionDate = JPreferences.getStringPreference(FragActMain.this,
						DefineClass.KEY_PREF_SESSION_DATE);
				String nowDate = JDate.getNowDatePlusDate(-7);
				// 세션 날짜가 오늘 - 7일 보다 이전이면 오래 사용하지 않은 것으로 인식한다.
				int nSessionDate = sessionDate.isEmpty() ? 0 : Integer.parseInt(sessionDate);
				int nNowDate = nowDate.isEmpty() ? 0 : Integer.parseInt(nowDate);
				if(nSessionDate >= nNowDate)
					callDiagnosis();
				// 오래 사용하지 않았으므로 로그인 화면으로 전환한다.
				else{
					int color = getResources().getColor(R.color.color_list_circle);
					Snackbar snackbar = Snackbar
							.make(findViewById(R.id.ID_Main_Snack),
									DefineClass.MSG_SESSION_ERROR,
									Snackbar.LENGTH_SHORT);

					// The snackbar text is resized and allowed two lines so the session message is
					// not cut off.
					TextView tv = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_textSize));
					tv.setSingleLine(false);
					tv.setLines(2);
					snackbar.getView().setBackgroundColor(color);
					snackbar.show();

					// 로그인 창을 팝업으로 띄운다.
					excuteMenu(E_MENU.LoginPopup);
				}
				break;

			case DigitalBrosher:
				callDigitalBrosher();
				break;
		}
	}

	/** Fragment 화면 전환
	 * @param _frag Fragment fragment 객체
	 * @param _eMenu E_MENU 메뉴 enum */
	private void showFragment(int layout, Fragment _frag, E_MENU _eMenu){

		// Login popups are drawn over the current screen without changing mCurrentMenu. After the
		// popup closes, the CSV download result and the MainMenu and EBrosher pops still refer to
		// the underlying screen.
		if(_eMenu != E_MENU.LoginPopup && _eMenu != E_MENU.LoginPopupClose)
			mCurrentMenu = _eMenu;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // go up animation
		if(_eMenu == E_MENU.Calc){
			ft.setCustomAnimations(R.anim.push_up_in, R.anim.push_down_out,
					R.anim.push_up_in, R.anim.fade_out);
		}else {
			ft.setCustomAnimations(R.anim.push_up_in, R.anim.push_down_out,
					R.anim.push_up_in, R.anim.push_down_out);
		}
        // The menu name is used both as the fragment tag and as the back-stack name. popBackStack
        // calls by name elsewhere in this class rely on that.
        ft.replace(layout, _frag, _eMenu.name());
        ft.addToBackStack(_eMenu.name());
        // Allowing state loss lets transitions started from delayed or download callbacks commit
        // even after the activity state is saved.
        ft.commitAllowingStateLoss();
	}

	@Override
	public void onAlertViewListener(String _strAlertName, String _tag) { // 종료 버튼.
		// Alerts are told apart by the name given when they were shown, and only the confirm
		// button acts.
		if (DefineClass.TAG_ALERT_MAIN_EXIT.equals(_strAlertName)) {
			// 확인 버튼
			if(JAlertView.G_ALERT_KEY_CONFIRM.equals(_tag)){
				// 프래그먼트 삭제
				clearFragment();
				mFragEBrosher = null;
				// 현재 액티비티 종료
				finish();
			}
		// 업데이트 확인창
		} else if (_strAlertName.equals(DefineClass.ALERT_KEY_UPDATE)) {
			if (_tag.equals(JAlertView.G_ALERT_KEY_CONFIRM)) {
	      				// Marked as updating before the download starts, so the next onResume does
	      				// not start another version check.
	      				isUpdate = true;
				mAppManager.applicationDownload("http://download.example/ITUTOR/KBROSHER/APP/MAIN_APP.APK");
						}
		// 스토어 통하지 않은 앱 설치
		} else if (_strAlertName.equals(DefineClass.ALERT_KEY_VERSION)) {
			if (_tag.equals(JAlertView.G_ALERT_KEY_CONFIRM)) {
				// Cleared so the version check runs again when the user comes back from the
				// security settings.
				isUpdate = false;
				Intent intent = new Intent("android.settings.SECURITY_SETTINGS");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				startActivity(intent);
	      	}
		// 디지털브로셔
		}else if (_strAlertName.equals(DefineClass.ALERT_KEY_DIGITAL)) {
			if (_tag.equals(JAlertView.G_ALERT_KEY_CONFIRM)) {
				excuteDigitalBrosherInstall();
			}
		// 진단검사
		}else if (_strAlertName.equals(DefineClass.ALERT_KEY_DIOGNOSIS)) {
			if (_tag.equals(JAlertView.G_ALERT_KEY_CONFIRM)) {
				excuteDiognosisInstall();
			}
		}
	}

	@Override
	public void onAppManagerVersionCheck(E_VER_CHECK_STATE _versionState) {
		// Any reported state counts as checked. Only SETTING_ERROR and UPDATE show an alert, and
		// it has one button and cannot be dismissed.
		isUpdate = true;
		switch (_versionState){
			case SETTING_ERROR: // 스토어 통하지 않은 앱 설치
				JFunc.showNoClose(getSupportFragmentManager(),
						DefineClass.ALERT_KEY_VERSION,
						"알 수 없는 출처의 앱 설치 허용을 체크해주세요.",
						JAlertView.G_ALERT_BUTTON_1, this);
				break;
			case UPDATE: // 업데이트 시작
				JFunc.showNoClose(getSupportFragmentManager(),
						DefineClass.ALERT_KEY_UPDATE,
						DefineClass.MSG_APP_UPDATE,
						JAlertView.G_ALERT_BUTTON_1, this);
				break;
		}
	}

	@Override
	public void onDownloadResult(final E_DOWN_STATE _eDownState, final ArrayList<HashMap<String, String>> _arrErrorInfo) {
		// Download results may arrive off the UI thread, so the alerts and the unzip start are
		// posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (_eDownState){
					case Success:
						showIndicatorView(DefineClass.MSG_MEMBERSHIP_UNZIP);
						try {
							String downPath = UtilDownload.getMemberShipTempraryPath(FragActMain.this)
									+ File.separator + DefineClass.STR_MEM_FILE_NAME;
							String savePath = UtilDownload.getMemberShipPath(FragActMain.this)
									+ File.separator;

							// Unzips the downloaded archive into the membership path. When it
							// finishes, an open Calc screen reloads so it shows the new files.
							JUnZip.upzipFile(downPath, savePath, new JUnZip.OnUnZipCompliteListener() {
								@Override
								public void onUnZipComplite() {
									closeIndicatorView();
									if(mCurrentMenu == E_MENU.Calc && mFragCalc != null){
										mFragCalc.reloadWebView();
									}
								}
							});
						}catch (Exception ex){
							// A failure during unzip setup only closes the indicator, and no error
							// alert is shown.
							closeIndicatorView();
						}
						break;
					case Error:
						JFunc.showAlertView(getSupportFragmentManager(),
								DefineClass.MSG_ERROR);
						break;

					case FileNotFound:
						JFunc.showAlertView(getSupportFragmentManager(),
								DefineClass.MSG_FILE_NOT_FOUND);
						break;

					case InternetError:
						JFunc.showAlertView(getSupportFragmentManager(),
								DefineClass.MSG_INTERNET_ERROR);
						break;

					case MemoryError:
						JFunc.showAlertView(getSupportFragmentManager(),
								DefineClass.MSG_MEMORY_ERROR);
						break;
				}
			}
		});
	}

	/**
	 * The web view's history state is received but not used here.
	 */
	@Override
	public void onHistoryButton(boolean isPrev, boolean isNext) {
	}
}
