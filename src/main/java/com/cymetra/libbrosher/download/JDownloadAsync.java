/*
 * Downloads one text resource over HTTP on a background thread and writes it to a file line by
 * line, re-encoding it from EUC-KR to UTF-8. The parameters are save directory, file name and URL,
 * and the reported content length is checked against free internal or external space before
 * writing. Per-line progress and the final E_DOWN_STATE name reach the OnDownloadListener on the
 * main thread. Success goes through onPostExecute, while cancel and failure go through onError,
 * which posts to the main looper; doInBackground then returns null, so onPostExecute reports
 * nothing.
 */
package com.cymetra.libbrosher.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.cymetra.libbrosher.util.JMemoryCheck;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class JDownloadAsync extends AsyncTask<String, Integer, String>{

	Context m_context;
	/**
	 * Volatile because onCancelled sets it on the main thread while the read loop checks it on the
	 * worker thread.
	 */
	volatile boolean m_isCancel;
	
	public void setOnDownloadCompleteListener(OnDownloadListener _listener){
		m_OnDownloadListener = _listener;
	}
	OnDownloadListener m_OnDownloadListener;
	public interface OnDownloadListener{
		void onDownloadComplete(String _strState);
		void onDownloadUiUpdate(int _nLength, int _nMaxLength);
	}
	
	public JDownloadAsync(Context _context) {
		m_context = _context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(String... params) {
		try {
			// Resetting here clears any earlier flag; cancel(true) is still seen by the loop
			// through isCancelled().
			m_isCancel = false;
			
			// params must hold three entries in this order: directory, file name, URL.
			String strSavePath = params[0];
			String strSaveName = params[1];
			String strDownUrl = params[2];

			
			URL url = new URL(strDownUrl);

			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// The connect timeout is 3 s and the read timeout 5 s; both surface as IOException and
			// are reported as InternetError.
			con.setConnectTimeout(3000);
			con.setReadTimeout(5000);

			InputStream input = con.getInputStream();
			// This is -1 when the server sends no length, and that value is passed unchanged to
			// the size check and to the progress updates.
			int nServerFileSize = con.getContentLength();

			// Check free space on internal or external storage depending on the target path
			if(strSavePath.indexOf("data/data") > -1){
				if(!JMemoryCheck.internalSizeCompare(nServerFileSize)){
					return JDownloadDialog.E_DOWN_STATE.MemoryError.name();
				}
			}else if(!JMemoryCheck.externalSizeCompare(nServerFileSize)){
				return JDownloadDialog.E_DOWN_STATE.MemoryError.name();
			}

			File saveDir = new File(strSavePath);
			if(!saveDir.exists()){
				saveDir.mkdirs();
			}

			File saveFile = new File(strSavePath, strSaveName);
			// Any existing file with that name is deleted before writing.
			if(saveFile.isFile()){
				saveFile.delete();
			}
			
			// Text content is read as EUC-KR and saved as UTF-8
			BufferedReader br = new BufferedReader(new InputStreamReader(input, "EUC-KR"));
			
			BufferedWriter out = new BufferedWriter( new OutputStreamWriter(new FileOutputStream(saveFile),"UTF-8"));
			
		
			// The loop ends at end of stream or when either cancel flag is set; readLine drops
			// line terminators, and newLine writes the platform separator in their place.
			while(!m_isCancel && !isCancelled()){
				
				String str = br.readLine();
				
				if(str != null ){
					// Progress is the decoded line's length in bytes in the platform default
					// charset, not the number of bytes read from the network.
					publishProgress( str.getBytes().length, nServerFileSize);
					out.write(str);
					out.newLine();
				} else {
					break;
				}
				
				
			}
			// After a user cancel, the streams are closed but the partial file stays on disk.
			if(!m_isCancel){
				br.close();
				out.flush();
				out.close();
				return JDownloadDialog.E_DOWN_STATE.Success.name();
			}else{
				br.close();
				out.close();
				onError(JDownloadDialog.E_DOWN_STATE.UserCancel.name());
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			onError(JDownloadDialog.E_DOWN_STATE.Error.name());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			onError(JDownloadDialog.E_DOWN_STATE.FileNotFound.name());
		} catch (IOException e) {
			e.printStackTrace();
			onError(JDownloadDialog.E_DOWN_STATE.InternetError.name());
		}catch (Exception e){
			e.printStackTrace();
			onError(JDownloadDialog.E_DOWN_STATE.InternetError.name());
		}

		// Null tells onPostExecute that onError has already posted the outcome.
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if(m_OnDownloadListener != null){
			m_OnDownloadListener.onDownloadUiUpdate(values[0], values[1]);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// Null results are skipped because they mark outcomes already reported through onError.
		if(result != null && m_OnDownloadListener != null){
			m_OnDownloadListener.onDownloadComplete(result);
		}
	}

	@Override
	protected void onCancelled() {
		// Setting the flag lets the read loop stop at its next check.
		m_isCancel = true;
		super.onCancelled();
	}
	
	private void onError(final String result){
		// Reported on the main thread, as onPostExecute would report it.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if(m_OnDownloadListener != null){
					m_OnDownloadListener.onDownloadComplete(result);
				}
			}
		});
	}
}
