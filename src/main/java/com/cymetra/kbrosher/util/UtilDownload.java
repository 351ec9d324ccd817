/*
 * Fetches the app's remote data files into internal storage, reads downloaded CSV files back as
 * lists or grouped maps of header-keyed rows, finds PDF files on shared or removable storage, and
 * starts the viewer package download. The down methods only start a JDownloadAsync task and return
 * at once. Callers must wait for the listener before reading a file with getCSVFileInfoList or
 * getCSVFileInfoMap, which read from the same internal storage path the downloads save to.
 * downloadViewer does its lookup on its own thread, then hands the returned address to
 * APKDownloadManager on the UI thread.
 */
package com.cymetra.kbrosher.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.cymetra.kbrosher.define.DefineClass;
import com.cymetra.kbrosher.util.update.APKDownloadManager;
import au.com.bytecode.opencsv.CSVReader;
import com.cymetra.libbrosher.download.JDownloadAsync;
import com.cymetra.libbrosher.util.JFunc;
import com.cymetra.libbrosher.util.JFuncAnd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class UtilDownload {

	/**
	 * 브로셔정보 다운로드
	 * 
	 * @param _context
	 * @param _listener
	 * @return
	 */
	public static boolean downBrosherInfo(Context _context,
			JDownloadAsync.OnDownloadListener _listener) {

		// Each download builds the same triple: the save directory, the file name, and the remote
		// folder plus that name. It passes them in that order to JDownloadAsync. The returned true
		// only means the task was started, not that the file arrived.
		String strSavePath = JFuncAnd.getInternalStoragePath(_context);
		String strFileName = DefineClass.STR_BROSHER_FILE_NAME;
		String strFileUrl = "http://files.vendor.example/ITUTOR/KBROSHER/INFO"
				+ File.separator + strFileName;

		JDownloadAsync downAsync = new JDownloadAsync(_context);
		downAsync.setOnDownloadCompleteListener(_listener);
		downAsync.execute(strSavePath, strFileName, strFileUrl);
		return true;
	}
	
	/**
	 * Fetches the same file from the same address as downBrosherInfo, but gives no return value.
	 */
	static public void downCollectPlan(Context _context,
			JDownloadAsync.OnDownloadListener _listener) {

		String strSavePath = JFuncAnd.getInternalStoragePath(_context);
		String strFileName = DefineClass.STR_BROSHER_FILE_NAME;
		String strFileUrl = "http://files.vendor.example/ITUTOR/KBROSHER/INFO"
				+ File.separator + strFileName;

		JDownloadAsync downAsync = new JDownloadAsync(_context);
		downAsync.setOnDownloadCompleteListener(_listener);
		downAsync.execute(strSavePath, strFileName, strFileUrl);
	}

	/**
	 * 메뉴정보 다운로드
	 * 
	 * @param _context
	 * @param _listener
	 * @return
	 */
	public static boolean downMenuInfo(Context _context,
			JDownloadAsync.OnDownloadListener _listener) {

		String strSavePath = JFuncAnd.getInternalStoragePath(_context);
		String strFileName = DefineClass.STR_BROSHER_FOLDER_NAME;
		String strFileUrl = "http://files.vendor.example/ITUTOR/KBROSHER/INFO"
				+ File.separator + strFileName;

		JDownloadAsync downAsync = new JDownloadAsync(_context);
		downAsync.setOnDownloadCompleteListener(_listener);
		downAsync.execute(strSavePath, strFileName, strFileUrl);
		return true;
	}

	/**
	 * 서브메뉴정보 다운로드
	 * 
	 * @param _context
	 * @param _listener
	 * @return
	 */
	public static boolean downSubMenuInfo(Context _context,
			JDownloadAsync.OnDownloadListener _listener) {

		String strSavePath = JFuncAnd.getInternalStoragePath(_context);
		String strFileName = DefineClass.STR_BROSHER_LIST_NAME;
		String strFileUrl = "http://files.vendor.example/ITUTOR/KBROSHER/INFO"
				+ File.separator + strFileName;

		JDownloadAsync downAsync = new JDownloadAsync(_context);
		downAsync.setOnDownloadCompleteListener(_listener);
		downAsync.execute(strSavePath, strFileName, strFileUrl);
		return true;
	}

	/**
	 * 멤버쉽 정보 다운로드
	 * 
	 * @param _context
	 * @param _listener
	 * @return
	 */
	public static boolean downMemberShipCalc(Context _context,
			JDownloadAsync.OnDownloadListener _listener) {

		String strSavePath = JFuncAnd.getInternalStoragePath(_context);
		String strFileName = DefineClass.STR_MEM_CSV_FILE_NAME;
		// Unlike the other downloads, this one reads from the MEM_CALC folder, while still saving
		// into internal storage.
		String strFileUrl = "http://files.vendor.example/ITUTOR/KBROSHER/MEM_CALC"
				+ File.separator + strFileName;

		JDownloadAsync downAsync = new JDownloadAsync(_context);
		downAsync.setOnDownloadCompleteListener(_listener);
		downAsync.execute(strSavePath, strFileName, strFileUrl);
		return true;
	}

	/**
	 * 멤버쉽파일 저장 디렉토리 가져오기
	 * 
	 * @param _context
	 * @return
	 */
	public static String getMemberShipTempraryPath(Context _context) {
		// Builds a path under internal storage using STR_MEMBERSHIP_SAVE_DIR; the directory itself
		// is not created here.
		String strSavePath = JFuncAnd.getInternalStoragePath(_context);
		String strDirectory = DefineClass.STR_MEMBERSHIP_SAVE_DIR;
		return strSavePath + File.separator + strDirectory;
	}

	/**
	 * 멤버쉽파일 저장 디렉토리 가져오기
	 * 
	 * @param _context
	 * @return
	 */
	public static String getMemberShipPath(Context _context) {
		// Same as getMemberShipTempraryPath but with STR_MEMBERSHIP_UNZIP_DIR; the directory is
		// not created here either.
		String strSavePath = JFuncAnd.getInternalStoragePath(_context);
		String strDirectory = DefineClass.STR_MEMBERSHIP_UNZIP_DIR;
		return strSavePath + File.separator + strDirectory;
	}

	/**
	 * Looks for _fileName under STR_SAVE_DIR on each storage volume and returns the first file
	 * that exists. When none is found it still returns the file under the primary external path,
	 * so the result is never null but may not exist.
	 */
	public static File getPdfDirPath(Context _context, String _fileName) {
		File checkFile = null;

		File[] files = new File[0];
		// getExternalFilesDirs is only called on KitKat and later; older systems keep the empty
		// array and go straight to the fallback.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			files = _context.getExternalFilesDirs(DefineClass.STR_SAVE_DIR);
		}

		// With fewer than two entries the scan is skipped and only the fallback path below is
		// used.
		if (files == null || files.length < 2) {
			// pass
		} else {
			String path = null;
			for (int i = 0; i < files.length; i++) {
				if (files[i] == null) {
					continue;
				}

				path = files[i].getAbsolutePath();
				if (path == null) {
					continue;
				}

				// For a path containing "emulated", the file is checked in STR_SAVE_DIR under the
				// primary external path rather than in the returned directory.
				if (path.indexOf("emulated") > -1) {
					File fileTemp = new File(JFuncAnd.getExternalPath()
							+ File.separator + DefineClass.STR_SAVE_DIR,
							_fileName);
					if (fileTemp.isFile()) {
						checkFile = fileTemp;
						break;
					}
				} else {
					// /mnt/sdcard/ExternalSdCard/........
					File fileTemp = new File(path, _fileName);
					if (fileTemp.isFile()) {
						checkFile = fileTemp;
						break;
					}

				}
			}

		}

		if (checkFile == null) {
			checkFile = new File(JFuncAnd.getExternalPath() + File.separator
					+ DefineClass.STR_SAVE_DIR, _fileName);

		}

		return checkFile;
	}

	/**
	 * CSV 파일데이터 가져오기
	 * 
	 * @param _context
	 * @return
	 */
	public static ArrayList<HashMap<String, String>> getCSVFileInfoList(
			Context _context, String _fileName) {
		// The first CSV row is the header and supplies the keys; each later row becomes one map
		// from header key to cell. Only the first min(row length, header length) columns are kept,
		// so header A,B,C with row 1,2 gives {A=1, B=2} and no C. A missing file yields an empty
		// list, and a read error yields the rows read so far.
		ArrayList<HashMap<String, String>> arrCSVInfo = new ArrayList<HashMap<String, String>>();

		try {
			String strSavePath = JFuncAnd.getInternalStoragePath(_context);
			File csvPath = new File(strSavePath, _fileName);

			FileReader fileReader = new FileReader(csvPath);
			CSVReader csv = new CSVReader(fileReader);

			boolean isSaveKey = false;
			String[] arrDatas = null;
			String[] arrKeys = null;
			while ((arrDatas = csv.readNext()) != null) {
				int nCount = arrDatas.length;
				HashMap<String, String> mapTemp = null;

				// isSaveKey is false only while the header row is read; after that, arrKeys stays
				// fixed for the rest of the file.
				if (isSaveKey == false) {
					arrKeys = new String[nCount];
				} else {
					mapTemp = new HashMap<String, String>();
				}

				for (int i = 0; i < arrDatas.length && i < arrKeys.length; i++) {
					if (isSaveKey == false) {
						arrKeys[i] = arrDatas[i];
					} else {
						mapTemp.put(arrKeys[i], arrDatas[i]);
					}
				}

				if (isSaveKey == false) {
					isSaveKey = true;
				} else {
					arrCSVInfo.add(mapTemp);
				}
			}
			csv.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return arrCSVInfo;
	}

	/**
	 * CSV 파일데이터 가져오기
	 * 
	 * @param _context
	 * @return
	 */
	public static HashMap<String, ArrayList<HashMap<String, String>>> getCSVFileInfoMap(
			Context _context, String _fileName) {
		// Reads the same header-then-rows format as getCSVFileInfoList, but groups row maps by
		// their MenuTag cell and keeps file order within each group. Every header key is present
		// in each map: short rows are padded with empty strings and cells past the header are
		// dropped. Header MenuTag,DATE with rows A,5 / B,7 / A,9 gives {A=[row 5, row 9], B=[row
		// 7]} before any sorting.
		HashMap<String, ArrayList<HashMap<String, String>>> mapCSVInfo = new HashMap<String, ArrayList<HashMap<String, String>>>();

		try {
			String strSavePath = JFuncAnd.getInternalStoragePath(_context);
			File csvPath = new File(strSavePath, _fileName);

			FileReader fileReader = new FileReader(csvPath);
			System.out.println("Encoding = " + fileReader.getEncoding());
			CSVReader csv = new CSVReader(fileReader);

			boolean isSaveKey = false;
			String[] arrDatas = null;
			String[] arrKeys = null;
			while ((arrDatas = csv.readNext()) != null) {
				int nCount = arrDatas.length;
				HashMap<String, String> mapTemp = null;

				if (isSaveKey == false) {
					arrKeys = new String[nCount];
				} else {
					mapTemp = new HashMap<String, String>();
				}

				String strType = null;
				for (int i = 0; i < arrKeys.length; i++) {
					if (isSaveKey == false) {
						arrKeys[i] = arrDatas[i];
					} else {

						// a row may leave out its empty trailing columns
						mapTemp.put(arrKeys[i], i < arrDatas.length ? arrDatas[i] : "");

					}

					// When the header has no MenuTag column, strType stays null and all rows are
					// grouped under the null key.
					if ("MenuTag".equals(arrKeys[i])) {
						strType = i < arrDatas.length ? arrDatas[i] : "";
					}
				}

				if (isSaveKey == false) {
					isSaveKey = true;
				} else {
					if (mapCSVInfo.containsKey(strType) == false) {
						ArrayList<HashMap<String, String>> arrTemp = new ArrayList<HashMap<String, String>>();
						arrTemp.add(mapTemp);
						mapCSVInfo.put(strType, arrTemp);
					} else {
						mapCSVInfo.get(strType).add(mapTemp);
					}
				}
			}
			csv.close();

			// Only the brochure info file has its groups sorted, by DATE. Every row in that file
			// needs a DATE value, since the comparator calls compareTo on it.
			if (DefineClass.STR_BROSHER_FILE_NAME.equals(_fileName)) {
				Iterator<String> keys = mapCSVInfo.keySet().iterator();
				while (keys.hasNext()) {
					String key = keys.next();
					sortInfo(mapCSVInfo.get(key));
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return mapCSVInfo;
	}

	/**
	 * PDFInfo 데이터를 정렬함
	 * 
	 * @param _arrListInfo
	 */
	public static void sortInfo(ArrayList<HashMap<String, String>> _arrListInfo) {
		// A null list is ignored; otherwise the list is sorted in place.
		if (_arrListInfo == null) {
			return;
		}
		Collections.sort(_arrListInfo, new NameAscCompare());
	}

	/**
	 * 카탈로그 뷰어 다운로드
	 * 
	 * @param _ctx
	 */
	public static void downloadViewer(final Context _ctx, final String _strTye) {
		// The lookup does network I/O on a new thread with 2 second connect and read timeouts. Any
		// failure there only prints a stack trace, and nothing is shown to the user.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String strResult = null;
				try {
					URL url = new URL("http://apps.viewer.example/admin/viewerpath.aspx?vtype="
							+ _strTye);
					HttpURLConnection httpUrlCon = (HttpURLConnection) url
							.openConnection();
					httpUrlCon.setDoInput(true);
					httpUrlCon.setDoOutput(true);
					httpUrlCon.setConnectTimeout(2000);
					httpUrlCon.setReadTimeout(2000);

					httpUrlCon.connect();

					InputStreamReader reader = new InputStreamReader(
							httpUrlCon.getInputStream());
					if (reader != null) {
						final StringBuffer sb = new StringBuffer();
						// Reads the whole response as text in 16K-char buffers. Each buffer is
						// turned into a string and trimmed before being appended, and the joined
						// text is taken as the package address.
						while (true) {
							char[] buff = new char[1024 * 16];

							int read = reader.read(buff);
							if (read == -1) {
								break;
							}
							String strData = new String(buff);
							sb.append(strData.trim());
						}
						reader.close();
						httpUrlCon.disconnect();

						if (sb != null) {
							strResult = sb.toString();
						}
						// The context must be an Activity, because the result is posted with
						// runOnUiThread. For the alert branch it must be a FragmentActivity, since
						// the alert uses its fragment manager.
						final String strUrl = strResult;
						((Activity) _ctx).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// A non-empty answer is used as the package address, with its last
								// path segment as the file name, so a/b/x.apk gives x.apk. An
								// empty answer shows the viewer download message instead.
								if (strUrl.length() > 0) {
									APKDownloadManager apkDownMgr = new APKDownloadManager(
											_ctx);
									String[] strSplit = strUrl.split("/");

									apkDownMgr.execute(
											strSplit != null ? strSplit[strSplit.length - 1]
													: "", strUrl);
								} else {
									JFunc.showAlertView(
											((FragmentActivity) _ctx)
													.getSupportFragmentManager(),
											DefineClass.MSG_VIEWER_DOWNLOAD);
								}
							}
						});
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		thread.start();
	}

	/**
	 * 날짜 정렬 비교클래스
	 */
	private static class NameAscCompare implements
			Comparator<HashMap<String, String>> {
		/**
		 * DATE 기준 내림차순(DESC)
		 */
		@Override
		public int compare(HashMap<String, String> lhs,
				HashMap<String, String> rhs) {
			// Compares rhs to lhs, which reverses natural string order, so DATE values 5 and 9
			// sort as 9 then 5. Comparison is by text, so 9 also sorts ahead of 10.
			return rhs.get("DATE").compareTo(lhs.get("DATE"));
		}
	}

}
