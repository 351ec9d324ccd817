/*
 * Shows a translucent, title-less dialog that downloads one or more files in sequence and reports
 * a single overall result. onActivityCreated reads the save directory, names, URLs, versions and
 * display names from the arguments and, if they are consistent, starts the first transfer. Each
 * success stores that file's version in preferences under its save name and starts the next index,
 * while the first failure deletes the partial file and ends the batch. The exit button cancels the
 * current transfer, reports UserCancel, deletes that file and closes the dialog. Progress
 * callbacks drive a progress bar and a percent label.
 */
package com.cymetra.libbrosher.download;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cymetra.libbrosher.R;
import com.cymetra.libbrosher.util.JPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class JDownloadDialog extends DialogFragment implements View.OnClickListener, JFileDownloadAsync.OnDownloadListener{
	
	public void setOnDownloadResultListener(OnDownloadResultListener _listener){
		m_OnDownloadResultListener = _listener;
	}
	/**
	 * Forwards to the result listener; the result is dropped when no listener is set.
	 */
	private void setOnDownloadResult(E_DOWN_STATE _eDownState, ArrayList<HashMap<String, String>> _arrErrorInfo){
		if(m_OnDownloadResultListener != null){
			m_OnDownloadResultListener.onDownloadResult(_eDownState, _arrErrorInfo);
		}
	}
	OnDownloadResultListener m_OnDownloadResultListener;
	public interface OnDownloadResultListener{
		void onDownloadResult(E_DOWN_STATE _eDownState, ArrayList<HashMap<String, String>> _arrErrorInfo);
	}
	
	/**
	 * Argument keys; their name() strings are the Bundle keys that initDownInfo reads.
	 */
	public enum E_DOWN_KEYS{
		SaveName, DownDir, DownUrl, IsMulti, Error, Version, ShowName
	}
	
	/**
	 * Outcome states; the download task passes them as name() strings, and onDownloadComplete
	 * turns them back into values with valueOf.
	 */
	public enum E_DOWN_STATE{
		Success, UserCancel, Error, MemoryError, InternetError, FileNotFound
	}
	
	String m_strSaveDir;
	String[] m_arrDownUrl;
	String[] m_arrSaveName;
	String[] m_arrShowName;
	String[] m_arrSaveVersion;
	/**
	 * m_nReceiveCount is the zero-based index of the file currently downloading, and m_nTotalCount
	 * is the number of files in the batch.
	 */
	int m_nTotalCount, m_nReceiveCount;
	JFileDownloadAsync m_downloadAsync;
	E_DOWN_STATE m_eDownState;
	/**
	 * Handed to the result listener together with the state.
	 */
	ArrayList<HashMap<String, String>> m_arrErrorInfo;
	
	ProgressBar m_progressBar;
	TextView m_tvFileName, m_tvDownCount, m_tvDownTotalCount, m_tvReceiveSize, m_tvFileSize;
	Button m_btnDownExit;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lay_filedownload, container, false);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
	}
	
	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		initLayout();
		initData();
		initDownInfo();
		// With unusable arguments, no download starts, the view stays hidden and no result is
		// reported.
		if(isErrorCheck()){
			m_nTotalCount = m_arrSaveName.length;
			m_nReceiveCount = 0;
			// The label shows a one-based position, so the first of three files reads 1 of 3.
			m_tvDownCount.setText(String.valueOf(m_nReceiveCount + 1));
			m_tvDownTotalCount.setText(String.valueOf(m_nTotalCount));
			excuteFileDownload();
		}
	}
	
	public void initLayout(){
		m_progressBar = (ProgressBar) getView().findViewById(R.id.ID_ProgressBar);
		m_tvFileName = (TextView) getView().findViewById(R.id.ID_TvFileName);
		m_tvDownCount = (TextView) getView().findViewById(R.id.ID_TvCount);
		m_tvDownTotalCount = (TextView) getView().findViewById(R.id.ID_TvTotalCount);
		m_tvReceiveSize = (TextView) getView().findViewById(R.id.ID_TvReceiveSize);
		m_tvFileSize = (TextView) getView().findViewById(R.id.ID_TvFileSize);
		m_btnDownExit = (Button) getView().findViewById(R.id.ID_BtnDownExit);
		
		// Stays hidden until excuteFileDownload starts a transfer.
		this.getView().setVisibility(View.GONE);
		
		m_btnDownExit.setOnClickListener(this);
	}
	
	public void initData(){
		m_arrSaveName = null;
		m_arrDownUrl = null;
		m_strSaveDir = null;
		m_nReceiveCount = 0;
		m_nTotalCount = 0;
		m_arrErrorInfo = new ArrayList<HashMap<String, String>>();
		m_eDownState = E_DOWN_STATE.Success;
	}
	
	public void initDownInfo(){
		Bundle bundle = getArguments();
		// Single-file mode applies unless IsMulti is present and true.
		boolean isMulti = false;
		
		if(bundle.containsKey(E_DOWN_KEYS.IsMulti.name())){
			isMulti = bundle.getBoolean(E_DOWN_KEYS.IsMulti.name());
		}
		
		if(bundle.containsKey(E_DOWN_KEYS.DownDir.name())){
			m_strSaveDir = bundle.getString(E_DOWN_KEYS.DownDir.name());
		}
		
		// Multi mode expects all four arrays to be index-aligned, so that entry i of each one
		// describes the same file.
		if(isMulti){
			m_arrSaveName = bundle.getStringArray(E_DOWN_KEYS.SaveName.name());
			m_arrDownUrl = bundle.getStringArray(E_DOWN_KEYS.DownUrl.name());
			m_arrSaveVersion = bundle.getStringArray(E_DOWN_KEYS.Version.name());
			m_arrShowName = bundle.getStringArray(E_DOWN_KEYS.ShowName.name());
		}else{
			// In single mode each value is wrapped in a one-element array, so the rest of the
			// class handles both modes the same way.
			if(bundle.containsKey(E_DOWN_KEYS.SaveName.name())){
				m_arrSaveName = new String[1];
				m_arrSaveName[0] = bundle.getString(E_DOWN_KEYS.SaveName.name());
			}
			
			if(bundle.containsKey(E_DOWN_KEYS.DownUrl.name())){
				m_arrDownUrl = new String[1];
				m_arrDownUrl[0] = bundle.getString(E_DOWN_KEYS.DownUrl.name());
			}
			
			if(bundle.containsKey(E_DOWN_KEYS.Version.name())){
				m_arrSaveVersion = new String[1];
				m_arrSaveVersion[0] = bundle.getString(E_DOWN_KEYS.Version.name());
			}
			
			if(bundle.containsKey(E_DOWN_KEYS.ShowName.name())){
				m_arrShowName = new String[1];
				m_arrShowName[0] = bundle.getString(E_DOWN_KEYS.ShowName.name());
			}
		}
	}
	
	/**
	 * Returns true when names and URLs are present with equal lengths and a save directory is set;
	 * the version and display-name arrays must still cover every index, because the same counter
	 * indexes them.
	 */
	private boolean isErrorCheck(){
		return m_arrSaveName != null && m_arrDownUrl != null && m_arrSaveName.length == m_arrDownUrl.length && m_strSaveDir != null;
	}
	
	private void excuteFileDownload(){
		if(this.getView().getVisibility() == View.GONE){
			this.getView().setVisibility(View.VISIBLE);
		}
		
		// Puts the current file's display name into the receive-size label.
		m_tvReceiveSize.setText(m_arrShowName[m_nReceiveCount]);
		
		m_downloadAsync = null;
		// A new task is created for each file because an AsyncTask instance can execute only once.
		m_downloadAsync = new JFileDownloadAsync(getActivity().getBaseContext());
		m_downloadAsync.setOnDownloadCompleteListener(this);
		// The parameter order is directory, file name, URL.
		m_downloadAsync.execute(m_strSaveDir, m_arrSaveName[m_nReceiveCount], m_arrDownUrl[m_nReceiveCount]);
	}
	
	private void downloadComplete(){
		setOnDownloadResult(m_eDownState, m_arrErrorInfo);
		// The result is reported before the dialog closes.
		this.dismiss();
	}
	
	
	@Override
	public void onClick(View v) {
		if(v.equals(m_btnDownExit)){
			// Nothing happens if no transfer has been started.
			if(m_downloadAsync != null){
				m_downloadAsync.onCancelled();
				m_downloadAsync.cancel(true);
				setOnDownloadResult(E_DOWN_STATE.UserCancel, m_arrErrorInfo);
				// After UserCancel is reported, the partially written file for the current index
				// is removed.
				File file = new File(m_strSaveDir, m_arrSaveName[m_nReceiveCount]);
				if(file.isFile()){
					file.delete();
				}
				this.dismiss();
			}
		}
	}
	
	@Override
	public void onDownloadUiUpdate(int _nLength, int _nMaxLength) {
		// The maximum is reset to the server length on every update, and progress accumulates the
		// amount passed in each call.
		m_progressBar.setMax(_nMaxLength);
		m_progressBar.incrementProgressBy(_nLength);
		float nowProgress = m_progressBar.getProgress();
		float maxProgress = m_progressBar.getMax();
		
	    // With a maximum of 1000 and increments totalling 250, this gives 25 and the label shows
	    // 25 %.
	    float percent = (nowProgress/maxProgress)*100;
	    
	    m_tvFileSize.setText(((int)percent) + " %");
	}

	@Override
	public void onDownloadComplete(String _strState) {
		// valueOf throws IllegalArgumentException for any string that is not an E_DOWN_STATE name.
		E_DOWN_STATE tempEDwonState = E_DOWN_STATE.valueOf(_strState);
		if(tempEDwonState != E_DOWN_STATE.Success){
			// Any non-success state ends the whole batch; files already completed stay on disk and
			// only the current one is deleted.
			File file = new File(m_strSaveDir, m_arrSaveName[m_nReceiveCount]);
			if(file.isFile()){
				file.delete();
			}
			m_eDownState = tempEDwonState;
			downloadComplete();
		}else{
			// The version is stored under the file's save name, which requires m_arrSaveVersion to
			// cover this index.
			JPreferences.setPreferences(getActivity(), m_arrSaveName[m_nReceiveCount], m_arrSaveVersion[m_nReceiveCount]);
			m_nReceiveCount++;
			m_tvDownCount.setText(String.valueOf(m_nReceiveCount + 1));
			// For a batch of 3, indexes 0, 1 and 2 download in turn; once m_nReceiveCount reaches
			// 3, the batch finishes with the Success state set in initData.
			if(m_nReceiveCount < m_nTotalCount){
				// Progress is reset for the next file, and its maximum is set again by the first
				// update.
				m_progressBar.setProgress(0);
				excuteFileDownload();
			}else{
				downloadComplete();
			}
		}
		
	}
}
