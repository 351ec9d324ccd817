/*
 * Hosts one web view tab whose start URL and tag come from the fragment arguments, and reopens the
 * last page saved under that tag when one exists. The web view stores each finished page URL in
 * preferences under its tag, which lets initData resume from it, while reloadWebView goes back to
 * the argument URL. Back and forward availability flows from the web view's history listener
 * through onWebViewHistory to any registered OnHistoryButtonListener. Downloads started by a page
 * are handed to the system DownloadManager, and a receiver that unregisters itself announces
 * completion and opens the downloads list.
 */
package com.cymetra.kbrosher.view.webview;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.cymetra.kbrosher.R;
import com.cymetra.kbrosher.define.DefineClass;
import com.cymetra.libbrosher.util.JPreferences;

import java.util.Locale;

public class FragWebView extends Fragment implements DownloadListener, NonLeakingWebView.OnWebViewHistoryListener{

	NonLeakingWebView m_wv;
	
	public void setOnHistoryButtonListener(OnHistoryButtonListener _listener){
		m_OnHistoryButtonListener = _listener;
	}
	
	OnHistoryButtonListener m_OnHistoryButtonListener;
	/**
	 * Called with the web view's back and forward availability, as relayed by onWebViewHistory.
	 */
	public interface OnHistoryButtonListener{
		public void onHistoryButton(boolean isPrev, boolean isNext);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lay_web, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initLayout must run before initData because initData loads through m_wv, and both need
		// the inflated view returned by onCreateView.
		initLayout();
		initData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initLayout(){
		// The layout must use NonLeakingWebView for this id, otherwise the cast throws.
		m_wv = (NonLeakingWebView)getView().findViewById(R.id.ID_WebView);
		m_wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		m_wv.getSettings().setJavaScriptEnabled(true);

        // Pages are always fetched from the network rather than from the cache.
        m_wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        m_wv.setDownloadListener(this);
        m_wv.setOnWebViewHistoryListener(this);
	}
	
	private void initData(){
		Bundle bundle = getArguments();
		
		// Arguments are required here, and the tag key must come with the URL key, because
		// m_wv.getTag().toString() is dereferenced below and again on every finished page.
		if(bundle.containsKey(DefineClass.KEY_BUNDLE_URL)){
			// The tag is the preference key under which the web view saves the tab's last URL.
			m_wv.setTag(bundle.getString(DefineClass.KEY_BUNDLE_TAG));
			// Resume from the last page saved for this tab, if any
			if(JPreferences.getStringPreference(this.getActivity(), m_wv.getTag().toString()).length() > 0){
				m_wv.loadUrl(JPreferences.getStringPreference(this.getActivity(), m_wv.getTag().toString()));
			}else{
				m_wv.loadUrl(bundle.getString(DefineClass.KEY_BUNDLE_URL));
			}
		}
	}
	
	/**
	 * Ignores the saved last page and loads the argument URL again.
	 */
	public void reloadWebView(){
		Bundle bundle = getArguments();
		if(bundle.containsKey(DefineClass.KEY_BUNDLE_URL)){
			m_wv.loadUrl(bundle.getString(DefineClass.KEY_BUNDLE_URL));
		}
	}
	
	/**
	 * historyPrev and historyNext do nothing when there is no page in that direction.
	 */
	public void historyPrev(){
		if(m_wv.canGoBack()){
			m_wv.goBack();
		}
	}
	
	public boolean hasHistoryPrev(){
		return m_wv.canGoBack();
	}
	
	public void historyNext(){
		if(m_wv.canGoForward()){
			m_wv.goForward();
		}
	}
	
	public boolean hasHistoryNext(){
		return m_wv.canGoForward();
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		MimeTypeMap mtm = MimeTypeMap.getSingleton();
        DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(getActivity().DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(url);

        String fileName = downloadUri.getLastPathSegment();

        // For a contentDisposition of attachment; filename="report.pdf"; size=10, pos points at
        // filename=, skipping its 9 characters leaves "report.pdf"; size=10, the text before ; is
        // kept and the quotes are removed, giving report.pdf. Without filename=, the URL's last
        // path segment is used.
        int pos = contentDisposition.toLowerCase(Locale.getDefault()).lastIndexOf("filename=");
        if(pos >= 0){
            fileName = contentDisposition.substring(pos + 9);
            pos = fileName.indexOf(";");
            if(pos > 0){
                fileName= fileName.substring(0, pos);
            }
            fileName = fileName.replace("\"", "");
        }
        // Keeps only the text after the last slash or backslash.
        fileName = baseFileName(fileName);

        // For report.pdf this yields pdf; with no dot, lastIndexOf returns -1, so the whole
        // lowercased name is taken as the extension.
        String fileExtension = fileName.substring(fileName.lastIndexOf(".")+1, fileName.length()).toLowerCase(Locale.getDefault());


        String mimeType = mtm.getMimeTypeFromExtension(fileExtension);

        IntentFilter completeFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // A registration is made for each download, and the receiver unregisters itself after the
        // first completion broadcast it gets.
        getActivity().registerReceiver(completeReceiver, completeFilter);
        Toast.makeText(getActivity(), fileName + "\n다운로드를 시작합니다.", Toast.LENGTH_SHORT).show();

        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        request.setTitle(fileName);
        request.setDescription(url);
        request.setMimeType(mimeType);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // Makes sure the public Downloads folder exists before the request is queued.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        downloadManager.enqueue(request);
	}
	
	/**
	 * Returns the last path component of name, turning . into _ and .. into __; for example,
	 * a/b\c.txt gives c.txt. A null name passes through as null.
	 */
	private static String baseFileName(String name){
		if(name == null){
			return null;
		}
		String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		if(".".equals(base) || "..".equals(base)){
			base = base.replace('.', '_');
		}
		return base;
	}
	
	 /**
	  * Reacts to any download-complete broadcast without checking the download id, so the first
	  * completion of any download triggers the toast, the downloads screen and the unregistering.
	  */
	 private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
         public void onReceive(Context context, Intent intent) {
             Toast.makeText(context, "다운로드 완료했습니다.", Toast.LENGTH_SHORT).show();
             // Through the receiver's own context, also once this fragment has left its activity.
             context.startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
             context.unregisterReceiver(completeReceiver);
         }
     };

	@Override
	public void onWebViewHistory(boolean isPrev, boolean isNext) {
		// Relays the web view's back and forward state; the call is dropped when no listener is
		// set.
		if(m_OnHistoryButtonListener != null){
			m_OnHistoryButtonListener.onHistoryButton(isPrev, isNext);
		}
	}
}
