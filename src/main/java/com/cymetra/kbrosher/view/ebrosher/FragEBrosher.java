/*
 * Shows a two-pane brochure browser: tabs built from a folder CSV table, a list of sub-menus for
 * the selected tab, and a grid of files for the selected list row. initData loads three CSV tables
 * that drive the flow. Selecting a tab sets m_strMenuTag and fills the list through addListNames,
 * which then clicks row 0 so that onItemClick filters the file table by that row's ListTag into
 * the grid. Picking a grid item compares its server VERSION with the version stored in preferences
 * and deletes an older local copy, then either opens the file or starts a JDownloadDialog.
 * Download results and deletions re-run checkNewBrosher to refresh the "NewFile" markers in the
 * list.
 */
package com.cymetra.kbrosher.view.ebrosher;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cymetra.kbrosher.FragActMain;
import com.cymetra.kbrosher.R;
import com.cymetra.kbrosher.define.DefineClass;
import com.cymetra.kbrosher.util.UtilDownload;
import com.cymetra.kbrosher.view.media.ActVideoPlayer;
import com.cymetra.libbrosher.download.JDownloadDialog;
import com.cymetra.libbrosher.util.JFunc;
import com.cymetra.libbrosher.util.JFuncAnd;
import com.cymetra.libbrosher.util.JPreferences;
import com.cymetra.libbrosher.view.JAlertView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the single listener for list clicks, grid selections and deletions, tab changes, alert
 * answers and download results.
 */
public class FragEBrosher extends Fragment implements
		View.OnClickListener, JDownloadDialog.OnDownloadResultListener, AdapterView.OnItemClickListener,
		LoaderManager.LoaderCallbacks<ArrayList<HashMap<String, String>>>,
		JAlertView.OnAlertViewListener, GridAdapter.OnBrosherSelectListenr,
		TabLayout.OnTabSelectedListener {
	public int m_nOrientation;

	ListView m_lvList;
	AdapterEBrosherList m_adapterList;

	RecyclerView mRecyclerView;
	GridLayoutManager gridLayoutManager;
	GridAdapter m_adapterGrid;

	ArrayList<Button> m_arrBtns;
	/**
	 * Rows of the folder table, one per tab in CSV order, each holding "MenuName" for the tab text
	 * and "MenuTag".
	 */
	ArrayList<HashMap<String, String>> m_arrFolderInfo;
	/**
	 * List rows keyed by menu tag, each row carrying the "ListTag" that links it to files.
	 */
	HashMap<String, ArrayList<HashMap<String, String>>> m_mapListInfo;
	/**
	 * File rows keyed by menu tag, read here for ListTag, FILENAME, VERSION, DATE and SHOWNAME.
	 */
	HashMap<String, ArrayList<HashMap<String, String>>> m_mapFileInfo;

	/**
	 * Tag of the selected tab; null until the first onTabSelected, and every lookup in the two
	 * maps uses it.
	 */
	String m_strMenuTag;
	String m_strListTag;

	/**
	 * Row clicked last; onDownloadResult reselects it after rebuilding the list.
	 */
	int m_listPosition;
	ImageView m_imgNoData;
	/**
	 * File waiting for delete confirmation; set in onBrosherDelete and cleared after any alert
	 * answer.
	 */
	String m_strFileDel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.lay_ebrosher, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// initLayout runs first, so the adapters and listeners exist before the tabs are added and
		// before any tab selection fills them.
		initLayout();
		initData();
		createTopButton();

		((AppCompatActivity) getActivity()).getSupportActionBar()
				.setShowHideAnimationEnabled(true);
		((AppCompatActivity) getActivity()).getSupportActionBar().show();

		// Applies the spans and pane weights for the orientation the view starts in.
		changeOrientationLayout();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	/**
	 * The passed configuration is not used; the current one is read again from the resources.
	 */
	public void changeLayout(Configuration _config) {

		changeOrientationLayout();
	}

	/**
	 * Landscape gives 3 grid columns and list:grid weights of 2.5:7.5, so the list takes 25% of
	 * the width; portrait gives 2 columns and 3:7.
	 */
	protected void changeOrientationLayout() {
		try {
			Configuration config = getResources().getConfiguration();

			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				gridLayoutManager.setSpanCount(3);

				((LinearLayout.LayoutParams) getView()
						.findViewById(R.id.flayList).getLayoutParams()).weight = 2.5f;
				((LinearLayout.LayoutParams) getView()
						.findViewById(R.id.flayGrid).getLayoutParams()).weight = 7.5f;
			} else {
				gridLayoutManager.setSpanCount(2);

				((LinearLayout.LayoutParams) getView()
						.findViewById(R.id.flayList).getLayoutParams()).weight = 3.0f;
				((LinearLayout.LayoutParams) getView()
						.findViewById(R.id.flayGrid).getLayoutParams()).weight = 7.0f;
			}

		} catch (IllegalStateException e) {
			// getResources throws IllegalStateException when the fragment is not attached; in that
			// case the layout is left unchanged.
			e.printStackTrace();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.toolbar_brosher, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Each item forwards to the host activity, which must be a FragActMain; refresh reloads
		// the brochure info and then the member CSV.
		if (id == R.id.action_diagnosis) {
			((FragActMain) getActivity())
					.excuteMenu(DefineClass.E_MENU.Diagnosis);
		} else if (id == R.id.action_digitalBrosher) {
			((FragActMain) getActivity())
					.excuteMenu(DefineClass.E_MENU.DigitalBrosher);
		} else if (id == R.id.action_refresh) {
			((FragActMain) getActivity()).excuteBrosherInfo(true);
			((FragActMain) getActivity()).excuteMemeberCSV(false);
		} else if (id == R.id.action_exit) {
			((FragActMain) getActivity()).exitApplication();
		}

		return super.onOptionsItemSelected(item);
	}

	// Layout 설정
	private void initLayout() {

		m_imgNoData = (ImageView) getView().findViewById(R.id.ID_ImgNoData);

		m_lvList = (ListView) getView().findViewById(R.id.ID_ListView);

		m_adapterList = new AdapterEBrosherList(getActivity());
		m_lvList.setAdapter(m_adapterList);

		// Starts with 3 columns; changeOrientationLayout later sets 3 or 2.
		gridLayoutManager = new GridLayoutManager(getActivity(), 3);
		mRecyclerView = (RecyclerView) getView().findViewById(
				R.id.ID_RecyclerView);

		m_adapterGrid = new GridAdapter(getActivity().getBaseContext());

		// The grid gets its adapter and layout manager only after 900 ms; earlier setEBrosherList
		// calls go into the adapter and appear once it is attached.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mRecyclerView.setAdapter(m_adapterGrid);
				mRecyclerView.setLayoutManager(gridLayoutManager);
			}
		}, 900);

		m_lvList.setOnItemClickListener(this);

		m_adapterGrid.setOnBrosherSelectListenr(this);
		getView().findViewById(R.id.ID_BtnAllDown).setOnClickListener(this);

		TabLayout tabLayout = (TabLayout) getView().findViewById(R.id.tabLayout);
		tabLayout.setOnTabSelectedListener(this);

	}

	// 데이터 초기화
	private void initData() {
		// Resets the list position and reloads all three CSV tables; refresh calls it again to
		// pick up new data.
		m_listPosition = 0;
		m_arrBtns = new ArrayList<Button>();

		// 메뉴 정보
		m_arrFolderInfo = UtilDownload.getCSVFileInfoList(getActivity()
				.getBaseContext(), DefineClass.STR_BROSHER_FOLDER_NAME);

		// 서브메뉴 정보
		m_mapListInfo = UtilDownload.getCSVFileInfoMap(getActivity()
				.getBaseContext(), DefineClass.STR_BROSHER_LIST_NAME);

		// 파일 정보
		m_mapFileInfo = UtilDownload.getCSVFileInfoMap(getActivity()
				.getBaseContext(), DefineClass.STR_BROSHER_FILE_NAME);
	}

	/**
	 * The work is posted to the UI thread because it rebuilds the tabs, and it is skipped when the
	 * fragment has no activity.
	 */
	public void refresh() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					m_arrBtns.clear();
					initData();
					createTopButton();
				}
			});
		}
	}

	// 상위 메뉴 탭 생성
	private void createTopButton() {
		TabLayout tabLayout = (TabLayout) getView().findViewById(R.id.tabLayout);
		// Clearing first keeps repeated calls from refresh from adding duplicate tabs.
		tabLayout.removeAllTabs();

		// Tabs are added in row order, so a tab's position is its row index in m_arrFolderInfo.
		for (HashMap<String, String> mapInfo : m_arrFolderInfo) {
			tabLayout.addTab(tabLayout.newTab().setText(mapInfo.get("MenuName")));
		}
	}

	// 왼쪽 리스트뷰 정보 연결
	private void addListNames(String _strTag) {
		// For example, if _strTag has no entry or an empty list, checkNewBrosher returns null and
		// the else branch clears both panes.
		ArrayList<HashMap<String, String>> arrTemp = m_mapListInfo.get(_strTag);
		arrTemp = checkNewBrosher(arrTemp);

		if (arrTemp != null) {
			m_adapterList.setEBrosherList(arrTemp);
			// The grid is emptied until the delayed click on row 0 refills it.
			m_adapterGrid.setEBrosherList(new ArrayList<HashMap<String, String>>());
		} else {
			// A menu without list rows shows an empty list and grid, and the no-data image.
			m_adapterList.setEBrosherList(new ArrayList<HashMap<String, String>>());
			m_adapterGrid.setEBrosherList(new ArrayList<HashMap<String, String>>());
			m_imgNoData.setVisibility(View.VISIBLE);
		}

		// 잠시 후 첫 번째 항목을 선택한다.
		Handler handler = new Handler();
		// Clicks list item 0 after 100 ms, when there is one, which runs onItemClick and fills the
		// grid for it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (m_adapterList.getCount() > 0) {
					m_lvList.performItemClick(m_adapterList.getView(0, null, null),
							0, 0);
				}
			}
		}, 100);

	}

	/**
	 * Marks each list row with "NewFile" = "N" when a file of the current menu (m_strMenuTag, not a
	 * tag taken from arrList) with the same ListTag is new by date and not stored at that version.
	 * The list's maps are changed in place and the same list is returned; null or empty input
	 * gives null.
	 */
	private ArrayList<HashMap<String, String>> checkNewBrosher(
			ArrayList<HashMap<String, String>> arrList) {

		if (arrList == null || arrList.size() == 0) {
			arrList = null;
		} else {
			// Each list row is compared with every file of the current menu that shares its
			// ListTag.
			for (HashMap<String, String> map : arrList) {
				String tag = map.get("ListTag");
				ArrayList<HashMap<String, String>> tempList = m_mapFileInfo
						.get(m_strMenuTag);
				if (tempList != null) {
					for (HashMap<String, String> mapTemp : tempList) {
						if (mapTemp != null) {
							String strTag = mapTemp.get("ListTag");
							if (strTag != null && strTag.equals(tag)) {
								String strFileName = mapTemp.get("FILENAME");
								String strVersion = mapTemp.get("VERSION");

								boolean isNew = m_adapterGrid.isNewFile(mapTemp
										.get("DATE"));

								// The first file that is not new ends the scan for the row. For
								// example, files f1 (new, stored) and f2 (new, not stored) give
								// "N", because f1 only removes the marker and f2 then sets it.
								// Files f1 (old) and f2 (new, not stored) give no marker, because
								// f1 removes it and breaks.
								if (isNew && !m_adapterGrid.isFile(strFileName, strVersion)) {
									map.put("NewFile", "N");
									break;
								} else if (isNew && m_adapterGrid.isFile(strFileName, strVersion)) {
									if (map.containsKey("NewFile"))
										map.remove("NewFile");
								} else {
									if (map.containsKey("NewFile"))
										map.remove("NewFile");
									break;
								}
							}
						}
					}
				}
			}
		}

		return arrList;
	}

	// 해당 파일이 저장되어 있는지 확인
	private boolean isFileCheck(String _strFileName) {
		File fileCheck = UtilDownload.getPdfDirPath(getActivity()
				.getBaseContext(), _strFileName);

		return fileCheck.isFile();
	}

	// 파일 다운로드 다이얼로그 수행
	private void downloadBrosher(final String _strFileName, final String _strFileVersion,
			final String showName) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// One entry per storage volume, where an entry can be null; each non-null entry with a
			// path adds one to count in either branch.
			File[] files = getActivity().getExternalFilesDirs(DefineClass.STR_SAVE_DIR);
			int count = 0;

			if (files != null) {
				for (int i = 0; i < files.length; ++i) {
					File file = files[i];
					if (file != null) {
						String path = file.getAbsolutePath();

						if (path != null) {
							if (path.indexOf("emulated") > -1) {
								count++;

							} else {
								count++;

							}
						}
					}
				}
			}

			// 저장 공간이 둘 이상이면 저장 위치를 선택하고, 아니면 바로 다운로드한다.
			if(count > 1) {
				// 위치 지정
				FragLocationList locationList = new FragLocationList() {
					@Override
					public void locationSelectInfo(String path) {
						String strSaveName = _strFileName;
						String strSavePath = path;
						String strDirectory = DefineClass.STR_BROSHER_PDF_DIR;

						// The URL is the server folder, the PDF directory and the file name; the
						// file is saved under the same name.
						String strFileUrl = "http://downloads.example/brochures/" + strDirectory + File.separator + _strFileName;

						Bundle args = new Bundle();
						args.putString(JDownloadDialog.E_DOWN_KEYS.SaveName.name(), strSaveName);
						args.putString(JDownloadDialog.E_DOWN_KEYS.DownDir.name(), strSavePath);
						args.putString(JDownloadDialog.E_DOWN_KEYS.DownUrl.name(), strFileUrl);
						args.putString(JDownloadDialog.E_DOWN_KEYS.Version.name(), _strFileVersion);
						args.putString(JDownloadDialog.E_DOWN_KEYS.ShowName.name(), showName);

						JDownloadDialog downDialog = new JDownloadDialog();
						downDialog.setArguments(args);
						// The result comes back to onDownloadResult on this fragment.
						downDialog.setOnDownloadResultListener(FragEBrosher.this);
						downDialog.show(FragEBrosher.this.getFragmentManager(), DefineClass.TAG_DOWNLOAD);
					}
				};
				LocationChooser chooser = new LocationChooser();
				// The anonymous FragLocationList is never shown itself; it only receives the path
				// passed on by the chooser.
				chooser.m_listener = locationList;
				chooser.show(getFragmentManager(), FragLocationList.G_TAG);
			}
			else {
				String strSaveName = _strFileName;
				String strSavePath = JFuncAnd.getExternalPath();
				String strSaveDetailPath = DefineClass.STR_SAVE_DIR;
				String strDirectory = DefineClass.STR_BROSHER_PDF_DIR;

				String strFileUrl = "http://downloads.example/brochures/"
						+ strDirectory + File.separator + _strFileName;

				Bundle args = new Bundle();
				args.putString(JDownloadDialog.E_DOWN_KEYS.SaveName.name(), strSaveName);
				// With a single volume, the file goes to the external path plus STR_SAVE_DIR.
				args.putString(JDownloadDialog.E_DOWN_KEYS.DownDir.name(), strSavePath + File.separator + strSaveDetailPath);
				args.putString(JDownloadDialog.E_DOWN_KEYS.DownUrl.name(), strFileUrl);
				args.putString(JDownloadDialog.E_DOWN_KEYS.Version.name(), _strFileVersion);
				args.putString(JDownloadDialog.E_DOWN_KEYS.ShowName.name(), showName);

				JDownloadDialog downDialog = new JDownloadDialog();
				downDialog.setArguments(args);
				downDialog.setOnDownloadResultListener(this);
				downDialog.show(getFragmentManager(), DefineClass.TAG_DOWNLOAD);

			}
		}

	}

	// The support FragmentManager refuses to show an anonymous fragment, so this public static one
	// is shown and hands the chosen location on.
	public static class LocationChooser extends FragLocationList {
		/**
		 * Set right after construction in downloadBrosher; every chosen path is passed to it.
		 */
		FragLocationList m_listener;

		@Override
		public void locationSelectInfo(String path) {
			m_listener.locationSelectInfo(path);
		}
	}

	// 파일 보여주기
	private void showDocumnet(String _strFileName, String _strShowName) {
		// An empty or null name does nothing.
		if (_strFileName == null || _strFileName.length() == 0)
			return;

		// Text after the last dot, taken as is; "guide.MP4" gives "MP4", while "guide.mp4" gives
		// "mp4", which does not match and goes to showViewer. With no dot, lastIndexOf returns -1
		// and the whole name is used.
		String strExtends = _strFileName.substring(
				_strFileName.lastIndexOf(".") + 1, _strFileName.length());

		File fileCheck = UtilDownload.getPdfDirPath(getActivity()
				.getBaseContext(), _strFileName);
		if (fileCheck.isFile()) {
			if (strExtends.equals("MP4"))
			{
				showVideo(fileCheck.getAbsolutePath());
			}else
				showViewer(strExtends, fileCheck.getAbsolutePath());
		} else {
			// A missing file is downloaded with version "0".
			downloadBrosher(_strFileName, "0", _strShowName);
		}
	}

	private void showVideo(String _path) {
		Intent i = new Intent(getActivity(), ActVideoPlayer.class);
		i.putExtra(DefineClass.KEY_BUNDLE_PATH, _path);
		startActivity(i);
	}

	// E-Brosher 문서 보기
	private void showViewer(String _extends, String _path) {
		try {
			ComponentName cn = null;

			// "EPUB" goes to the external EPUB viewer component, and any other extension goes to
			// the PDF viewer component.
			if (_extends.equals("EPUB"))
				cn = new ComponentName("com.wjthinkbig.mepubviewer",
						"com.wjthinkbig.mepubviewer.EPUBActivity");
			else
				cn = new ComponentName("com.wjthinkbig.mpdfviewer",
						"com.wjthinkbig.mpdfviewer.PDFActivity");

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setComponent(cn);
			// The viewer receives a service type and the absolute path of the local file.
			intent.putExtra("SERVICE_TYPE", "catalogue");
			intent.putExtra("FILE_NAME", _path);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// startActivity throws ActivityNotFoundException when the viewer is not installed; a
			// two-button alert then offers to install it, and onAlertViewListener handles the
			// answer.
			if(_extends.equals("EPUB"))
			{
				JFunc.showAlertView(getFragmentManager(), DefineClass.ALERT_KEY_EPUB, JAlertView.G_ALERT_BUTTON_2, DefineClass.MSG_EPUB_INSTALL, this);
			}
			else
			{
				JFunc.showAlertView(getFragmentManager(), DefineClass.ALERT_KEY_PDF, JAlertView.G_ALERT_BUTTON_2, DefineClass.MSG_PDF_INSTALL, this);
			}

			e.printStackTrace();
		}
	}

	// 내려받은 버전보다 서버 버전이 높으면 기존 파일을 삭제한다.
	private void deleteFile(String _strFileName, String _strPreFileVersion, String _strNewVersion){
		try {
			// For example, a stored "3" and a server "5" delete the local file. Equal or lower
			// server versions keep it, and a non-numeric value throws and keeps it.
			int nPreFileVersion = Integer.parseInt(_strPreFileVersion);
			int nNewFileVersion = Integer.parseInt(_strNewVersion);

			if(nPreFileVersion < nNewFileVersion){
				File fileCheck = UtilDownload.getPdfDirPath(getActivity().getBaseContext(), _strFileName);

				if (fileCheck.isFile()) {
					fileCheck.delete();


					// The markers are recomputed, since the file is now missing and the list can
					// show it as new again.
					ArrayList<HashMap<String, String>> arrTemp = m_mapListInfo
							.get(m_strMenuTag);

					arrTemp = checkNewBrosher(arrTemp);
					if (arrTemp != null) {
						m_adapterList.setEBrosherList(arrTemp);
					}
				}
			}

		}catch (NumberFormatException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void allDownloadBrosher() {

	}

	@Override
	public void onClick(View v) {
		// The all-download button opens the Calc menu of the host activity.
		if (v.getId() == R.id.ID_BtnAllDown) {
			((FragActMain) getActivity()).excuteMenu(DefineClass.E_MENU.Calc);
		}
	}

	@Override
	public void onBrosherSelect(HashMap<String, String> _mapInfo) {

		String strFileName = _mapInfo.get("FILENAME");
		// The stored version is read from preferences keyed by file name. It is empty when nothing
		// is saved, and deleteFile then keeps the file.
		String strVersion = JPreferences.getStringPreference(getActivity(), strFileName);
		String strNewVersion = _mapInfo.get("VERSION");
		String strShowName = _mapInfo.get("SHOWNAME");

		// pre new 버전이 다르면 삭제, 기존보다는 서버버전이 높아야 함!!
		deleteFile(strFileName, strVersion, strNewVersion);

		// After deleteFile removes an outdated copy this check fails, so the newer version is
		// downloaded instead of opened.
		if (isFileCheck(strFileName))
			showDocumnet(strFileName, strShowName);
		else{
			downloadBrosher(strFileName, strNewVersion, strShowName);
		}
	}

	@Override
	public void onBrosherDelete(HashMap<String, String> _mapInfo) {

		m_strFileDel = _mapInfo.get("FILENAME");
		String strShowName = _mapInfo.get("SHOWNAME");

		// A file already stored asks for delete confirmation; a missing one is downloaded with the
		// row's VERSION.
		if (isFileCheck(m_strFileDel)) {
			JFunc.showAlertView(getFragmentManager(), DefineClass.ALERT_KEY_FILE_DEL, JAlertView.G_ALERT_BUTTON_2,
					DefineClass.MSG_FILE_DEL, this);
		} else {
			String strPreVersion = _mapInfo.get("VERSION");
			downloadBrosher(m_strFileDel, strPreVersion, strShowName);
		}
	}

	@Override
	public void onDownloadResult(final JDownloadDialog.E_DOWN_STATE _eDownState,
								 final ArrayList<HashMap<String, String>> _arrErrorInfo) {

		// The work is posted to the UI thread and skipped when the fragment is detached.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String message = "";
					// Error states keep this color and the long duration; Success and UserCancel
					// switch to the selection color and the short duration.
					int color = getResources().getColor(R.color.color_list_circle);
					int showTime = Snackbar.LENGTH_LONG;

					switch (_eDownState) {
						case Success:
							message = DefineClass.MSG_DOWNLOAD_COMPLETE;
							color = getResources().getColor(R.color.c_ListBgSelect);
							showTime = Snackbar.LENGTH_SHORT;
							break;
						case UserCancel:
							message = DefineClass.MSG_DOWNLOAD_USER_CANCLE;
							color = getResources().getColor(R.color.c_ListBgSelect);
							showTime = Snackbar.LENGTH_SHORT;
							break;
						case Error:
							message = DefineClass.MSG_ERROR;
							break;
						case FileNotFound:
							message = DefineClass.MSG_FILE_NOT_FOUND;
							break;
						case InternetError:
							message = DefineClass.MSG_INTERNET_ERROR;
							break;
						case MemoryError:
							message = DefineClass.MSG_MEMORY_ERROR;
							break;
					}

					Snackbar snackbar = Snackbar.make(
							getView().findViewById(R.id.ID_Snack), message,
							showTime);
					View snackbarView = snackbar.getView();
					snackbarView.setBackgroundColor(color);
					snackbar.show();

					// The list markers are rebuilt 500 ms later and the last clicked row is
					// selected again; the grid is refreshed at once.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							ArrayList<HashMap<String, String>> arrTemp = m_mapListInfo
									.get(m_strMenuTag);
							arrTemp = checkNewBrosher(arrTemp);

							if (arrTemp != null) {
								m_adapterList.setEBrosherList(arrTemp);
								m_adapterList.setSelectList(m_listPosition);
							}
						}
					}, 500);

					m_adapterGrid.refresh();
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {

		// The position is saved so that onDownloadResult can restore the selection.
		m_listPosition = position;
		m_adapterList.setSelectList(position);

		m_strListTag = m_adapterList.getItem(position).get("ListTag");
		final ArrayList<HashMap<String, String>> arrInfo = new ArrayList<HashMap<String, String>>();

		// Needs m_strMenuTag set by onTabSelected. Files of the current menu are filtered by the
		// clicked row's ListTag.
		if (m_mapFileInfo.get(m_strMenuTag) != null) {
			for (HashMap<String, String> mapTemp : m_mapFileInfo.get(m_strMenuTag)) {
				if (mapTemp != null) {
					String strTag = mapTemp.get("ListTag");

					if (strTag != null) {
						if (strTag.equals(m_strListTag))
							arrInfo.add(mapTemp);
					}
				}
			}
		}

		// The no-data image shows only when no file of this menu has the clicked ListTag.
		if (arrInfo.size() == 0) {
			m_imgNoData.setVisibility(View.VISIBLE);
		} else {
			m_imgNoData.setVisibility(View.GONE);
		}

		// The type is set at once, while the filtered files reach the grid 100 ms later.
		m_adapterGrid.setEBrosherType(m_strListTag);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				m_adapterGrid.setEBrosherList(arrInfo);
			}
		}, 100);
	}

	@Override
	public void onAlertViewListener(String _strAlertTag, String _btnSelectTag) {
		// Only the confirm button acts, and each alert tag decides whether a viewer is installed
		// or a file is deleted.
		if (_strAlertTag.equals(DefineClass.ALERT_KEY_EPUB) && _btnSelectTag.equals(JAlertView.G_ALERT_KEY_CONFIRM)) {
			// 단말이 ePUB뷰어가 없으니 설치 유도
			if (JFuncAnd.getNetworkConnectCheck(getActivity())) {
				UtilDownload.downloadViewer(getActivity(), DefineClass.EPUB_TYPE);
			} else {
				// Without a network, an error alert is shown instead of the viewer download.
				JFunc.showAlertView(getFragmentManager(),
						DefineClass.MSG_INTERNET_ERROR);
			}

		} else if (_strAlertTag.equals(DefineClass.ALERT_KEY_PDF) && _btnSelectTag.equals(JAlertView.G_ALERT_KEY_CONFIRM)) {
			// 단말이 PDF뷰어가 없으니 설치 유도
			if (JFuncAnd.getNetworkConnectCheck(getActivity())) {
				UtilDownload.downloadViewer(getActivity(), DefineClass.PDF_TYPE);
			} else {
				JFunc.showAlertView(getFragmentManager(),
						DefineClass.MSG_INTERNET_ERROR);
			}

		} else if (_strAlertTag.equals(DefineClass.ALERT_KEY_FILE_DEL) && _btnSelectTag.equals(JAlertView.G_ALERT_KEY_CONFIRM)) {
			// 단말 내부의 해당 파일 삭제하기
			File fileCheck = UtilDownload.getPdfDirPath(getActivity()
					.getBaseContext(), m_strFileDel);

			// The markers and the grid are refreshed only when a file was really deleted.
			if (fileCheck.isFile()) {
				fileCheck.delete();


				ArrayList<HashMap<String, String>> arrTemp = m_mapListInfo
						.get(m_strMenuTag);

				arrTemp = checkNewBrosher(arrTemp);
				if (arrTemp != null) {
					m_adapterList.setEBrosherList(arrTemp);
				}

				m_adapterGrid.refresh();
			}
		}
		// Cleared after every answer, so a later confirmation cannot delete an earlier file.
		m_strFileDel = null;
	}

	@Override
	public Loader<ArrayList<HashMap<String, String>>> onCreateLoader(int id,
																	 Bundle args) {
		return null;
	}

	@Override
	public void onLoadFinished(
			Loader<ArrayList<HashMap<String, String>>> loader,
			ArrayList<HashMap<String, String>> data) {

	}

	@Override
	public void onLoaderReset(
			Loader<ArrayList<HashMap<String, String>>> loader) {

	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {

		System.out.println("onTabSelected");

		// The tab position indexes m_arrFolderInfo because createTopButton adds tabs in row order;
		// its MenuTag then chooses the list rows.
		if(m_arrFolderInfo.size() >= tab.getPosition())
		{
			m_strMenuTag = m_arrFolderInfo.get(tab.getPosition()).get("MenuTag");
			addListNames(m_strMenuTag);
		}

	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {

		System.out.println("onTabUnselected");
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
		System.out.println("onTabReselected");
	}
}
