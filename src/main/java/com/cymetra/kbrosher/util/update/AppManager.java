/*
 * Checks whether a newer app version is published and can start downloading the new package.
 * getInstance stores the context and the version XML address in static fields shared by every
 * instance, so it must run before isVersionCheck. isVersionCheck fetches and parses the XML on a
 * worker thread, then passes the version text to VersionHandler. The handler compares it with the
 * installed versionName and reports through the listener. applicationDownload reuses that same
 * listener callback to report a disabled install setting.
 */
package com.cymetra.kbrosher.util.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 어플 설치관련 클래스
 */
public class AppManager {
	/*
	 * private 변수
	 */
	private static Context mContext;
	private static String mStrXmlUrl;

	ProgressDialog mProgressDialog;

	OnAppManagerListener mOnAppManagerListener;

	/**
	 * 어플 버전 체크 상태
	 * 	
	 */
	public enum E_VER_CHECK_STATE {
		/**
		 * ERROR covers a failed fetch, a missing installed version and any non-numeric part.
		 * UPDATE means the server version is higher, and SUCCESS means the installed one is equal
		 * or higher. SETTING_ERROR comes only from applicationDownload.
		 */
		ERROR,
		SUCCESS,
		UPDATE,
		SETTING_ERROR;
	}

	/**
	 * Created without a Looper, so the instance must be made on a thread that has one; the check
	 * result is handled on that thread.
	 */
	Handler VersionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			String strNowVersion,strServerVersion;
			try {
				strNowVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;

			} catch (PackageManager.NameNotFoundException e) {
				strNowVersion = null;
				e.printStackTrace();
			}

			strServerVersion = (String) msg.obj;

			E_VER_CHECK_STATE eCheckState = E_VER_CHECK_STATE.SUCCESS;
			// A server value of "0" is what the worker sends when the fetch or parse failed.
			if(strNowVersion == null || strServerVersion == null || strServerVersion.equals("0")){
				eCheckState = E_VER_CHECK_STATE.ERROR;

			}else{
				try{
					// part by part, a missing part counting as 0
					String[] arrNow = strNowVersion.split("\\.");
					String[] arrSer = strServerVersion.split("\\.");
					// The first unequal part decides. For installed 1.2 and server 1.10, the first
					// parts are equal and 2 < 10 gives UPDATE. For 1.2.0 against 1.2, the third
					// part compares as 0 to 0 and the result stays SUCCESS.
					for(int i = 0; i < Math.max(arrNow.length, arrSer.length); i++){
						float fNowVersion = i < arrNow.length ? Float.parseFloat(arrNow[i]) : 0;
						float fSerVersion = i < arrSer.length ? Float.parseFloat(arrSer[i]) : 0;
						if(fNowVersion != fSerVersion){
							if(fNowVersion < fSerVersion){
								eCheckState = E_VER_CHECK_STATE.UPDATE;
							}
							break;
						}
					}
				}catch (NumberFormatException e) {
					e.printStackTrace();
					eCheckState = E_VER_CHECK_STATE.ERROR;
				}
			}

			if(mOnAppManagerListener != null){
				mOnAppManagerListener.onAppManagerVersionCheck(eCheckState);
			}
		}
	};

	/**
	 * 리스너 등록
	 * @param _listener
	 */
	public void setOnAppManagerListener(OnAppManagerListener _listener){
		mOnAppManagerListener = _listener;
	}

	/**
	 * Each call overwrites the shared static context and returns a new instance; listeners and
	 * dialogs belong to each instance, while the context does not.
	 */
	public static AppManager getInstance(Context _context) {
		mContext = _context;
		mStrXmlUrl = String.format("%s%s", "http://files.vendor.example/ITUTOR/KBROSHER/APP/", "VERSION.XML");
		return new AppManager();
	}

	private AppManager() {
	}

	/**
	 * 버전 체크
	 * @param _isShowing		다이얼로그 유무
	 */
	public void isVersionCheck(boolean _isShowing) {
		// The progress dialog exists only when _isShowing is true, which is why the handler checks
		// it for null before dismissing.
		if (_isShowing) {
			mProgressDialog = ProgressDialog.show(mContext, "", "버젼 체크중입니다.");
			mProgressDialog.show();
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				String strVersion = null;
				try {
					URL url = new URL(mStrXmlUrl);
					URLConnection conn = url.openConnection();

					// Both timeouts are 60 seconds. Every outcome, including any exception, ends
					// in exactly one message to the handler.
					conn.setConnectTimeout(60000);
					conn.setReadTimeout(60000);
					InputStream is = conn.getInputStream();
					strVersion = versionXmlParser(is);
					is.close();
					if (strVersion == null) {
						strVersion = "0";
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();

				} catch (XmlPullParserException e) {
					e.printStackTrace();

				} catch (IOException e) {
					e.printStackTrace();

				} catch (Exception e) {
					e.printStackTrace();

				} finally {
					// a failed check is reported as version "0"
					if (strVersion == null) {
						strVersion = "0";
					}
					Message msg = new Message();
					msg.obj = strVersion;
					VersionHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Walks the tokens until a MANIFEST start tag, matched ignoring case, and inspects only that
	 * tag's last attribute. If that attribute's name is android:versionName ignoring case, its
	 * value is returned at once. Otherwise parsing continues, and "0" is returned when no match is
	 * found.
	 */
	private String versionXmlParser(InputStream _xmlStream)
			throws XmlPullParserException, IOException {
		XmlPullParserFactory xml = XmlPullParserFactory.newInstance();
		XmlPullParser parser = xml.newPullParser();

		parser.setInput(_xmlStream, "UTF-8");
		parser.next();

		String strVersion = "0";

		int parserEvent = parser.getEventType();
		while (parserEvent != XmlPullParser.END_DOCUMENT) {
			switch (parserEvent) {
				case XmlPullParser.START_TAG:
					String strTag = parser.getName();

					if (strTag.toUpperCase(Locale.getDefault()).equals(
							"MANIFEST")) {
						int nAttrCount = parser.getAttributeCount() - 1;
						String strAttr = parser.getAttributeName(nAttrCount);
						if (strAttr.toUpperCase(Locale.getDefault()).equals(
								"ANDROID:VERSIONNAME")) {
							strVersion = parser.getAttributeValue(nAttrCount);
							return strVersion;
						}
					}
					break;
			}
			parserEvent = parser.nextToken();
		}

		return strVersion;
	}

	/**
	 * 어플리케이션 다운로드
	 * @param _strApkUrl	어플 URL
	 */
	public void applicationDownload(String _strApkUrl) {
		APKDownloadManager apkDownMgr;

		if (isAppInstallPermissionsCheck()) {
			// The file name is the text after the last slash, so a/b/x.apk becomes x.apk.
			String strAppName = _strApkUrl.substring(_strApkUrl.lastIndexOf("/") + 1);

			apkDownMgr = new APKDownloadManager(mContext);
			apkDownMgr.execute(strAppName,_strApkUrl);

		} else {
			if(mOnAppManagerListener != null){
				mOnAppManagerListener.onAppManagerVersionCheck(E_VER_CHECK_STATE.SETTING_ERROR);
			}
		}
	}

	/**
	 * 앱을 설치하기 위한 권한이 있는지 확인한다.
	 * @return			false 일때 권한이 없습니다.
	 */
	private boolean isAppInstallPermissionsCheck(){
		boolean isCheck = false;
		int intISCheck;

		try {
			// Gives true only when the INSTALL_NON_MARKET_APPS setting reads 1; a missing setting
			// counts as not allowed.
			intISCheck = Settings.System.getInt(mContext.getContentResolver(), Settings.System.INSTALL_NON_MARKET_APPS);
			if (intISCheck == 1) {
				isCheck = true;
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		
		return isCheck;
	}
	
	/*
	* 리스너 인터페이스
	*/
	public interface OnAppManagerListener{
		void onAppManagerVersionCheck(E_VER_CHECK_STATE _eState);
	}

}
