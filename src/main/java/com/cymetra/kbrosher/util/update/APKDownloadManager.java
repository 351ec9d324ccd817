/*
 * Downloads a package file into DefineClass.APK_DOWNLOAD_PATH on a background thread while a
 * non-cancelable horizontal progress dialog is shown, then opens the system installer for it.
 * execute takes two strings in order: the file name and the download address. The dialog is shown
 * in onPreExecute and dismissed whether or not the download worked. onPostExecute then either
 * launches the install view or shows a failure alert.
 */
package com.cymetra.kbrosher.util.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.cymetra.kbrosher.define.DefineClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class APKDownloadManager extends AsyncTask<String, Void, Boolean> {

	Context 		mContext;
	ProgressDialog	mDialog;

	File mApkFileLoc;

	public APKDownloadManager(Context c) {

		mContext	= c;
		mDialog		= new ProgressDialog(mContext);
		mDialog.setTitle("설치파일을 다운로드하고 있습니다.");
		mDialog.setCancelable(false);
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		System.out.println("설치파일을 다운로드하고 있습니다.");
	}

	@Override
	protected void onPreExecute() {
		mDialog.show();
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... values) {
		Boolean returnValue = false;

		try {
			// Any existing file of that name is deleted and recreated empty before the transfer.
			// mkdir creates only the last directory level.
			mApkFileLoc = new File(DefineClass.APK_DOWNLOAD_PATH + values[0]);

			File fileDir = new File(DefineClass.APK_DOWNLOAD_PATH);
			if (fileDir.isDirectory() == false) {
				fileDir.mkdir();
			}

			if (mApkFileLoc.isFile()) {
				mApkFileLoc.delete();
			}

			mApkFileLoc.createNewFile();

			int size = 0;
			String url = values[1];

			// A first connection only reads the content length, which sets the dialog maximum. A
			// second stream then does the transfer in 1024-byte chunks, advancing the bar by each
			// count.
			URL sizeurl 			= new URL(url);
			URLConnection conn 		= sizeurl.openConnection();
			conn.setReadTimeout(600);
			conn.setConnectTimeout(600);
			size = conn.getContentLength();

			// an unknown (-1) or empty (0) length is no package to install
			if (size > 0) {
				mDialog.setMax(size);

				InputStream inputStream = new URL(url).openStream();

				OutputStream out = new FileOutputStream(mApkFileLoc);
				byte bBufSize[] = new byte[1024];
				int c = 0;
				while ((c = inputStream.read(bBufSize, 0, bBufSize.length)) != -1) {
					out.write(bBufSize, 0, c);
					mDialog.incrementProgressBy(c);
				}

				out.flush();
				out.close();
				inputStream.close();
				returnValue = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			returnValue = false;

		} finally {
			mDialog.dismiss();
		}

		return returnValue;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result == false) {
			AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
			alert.setTitle("설치 실패");
			alert.setMessage("설치를 하지 못했습니다. 인터넷 연결 상태를 확인해 주세요.");
			alert.setNeutralButton("확인", null).show();

		} else {
			// Opens the saved file by its file URI with the package archive type.
			// FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
			Intent updateIntent = new Intent(Intent.ACTION_VIEW);
			updateIntent.setDataAndType(Uri.fromFile(mApkFileLoc), "application/vnd.android.package-archive");
			updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(updateIntent);
		}
	}

}
