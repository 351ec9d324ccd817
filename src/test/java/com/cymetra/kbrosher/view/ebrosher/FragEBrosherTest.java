/*
 * Drives the brochure screen of FragActMain under Robolectric against a stub file server. The
 * tests check the tabs, the list rows, the grid items, the "new" badges and the column count per
 * orientation. They also check what a tap or long press on a grid item leads to: a download with a
 * snackbar, a viewer or video player launch, a storage choice, a missing-viewer alert or a
 * deletion. Most tests begin with open(), which serves stubs/data, starts the main activity and
 * opens the first gallery card. stored() seeds a local copy and its version preference so an item
 * can count as already downloaded. Waits go through AppHost.runUntil, so each check follows the
 * asynchronous work it depends on.
 */
package com.cymetra.kbrosher.view.ebrosher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cymetra.kbrosher.AppHost;
import com.cymetra.kbrosher.FragActMain;
import com.cymetra.kbrosher.R;
import com.cymetra.kbrosher.util.UtilDownload;
import com.cymetra.kbrosher.view.media.ActVideoPlayer;
import com.cymetra.libbrosher.util.JPreferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import stubs.FileServer;

@RunWith(RobolectricTestRunner.class)
public class FragEBrosherTest {
	/**
	 * The Robolectric application, used both for preferences and, through shadowOf(app), to read
	 * the intents the screen starts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so a test can call configurationChange() on the same activity after changing
	 * qualifiers.
	 */
	private ActivityController<FragActMain> controller;
	private FragActMain main;

	/** Starts the app, taps card 0 and waits for the grid; the saved FILEINFO.CSV may first get today for _dateOfToday. */
	private RecyclerView open(String _dateOfToday) throws Exception {
		// the fee calculator is up to date, so its download dialog stays away
		JPreferences.setPreferences(app, "MEMBERSHIP_CALC.ZIP", "1");
		// Set before startMain, so the activity starts with the stub server already in place.
		AppHost.proxy(FileServer.start(new File("stubs/data")));
		controller = AppHost.startMain(null);
		main = controller.get();
		// When a date is given, every occurrence of it in the saved FILEINFO.CSV becomes today's
		// yyyy.MM.dd; for example "2020.03.02" becomes today, so entries with that date are dated
		// today. The file is read here, so this must run after startMain and before the card tap
		// builds the grid.
		if (_dateOfToday != null) {
			File csv = new File(main.getFilesDir(), "FILEINFO.CSV");
			String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
			Files.write(csv.toPath(), new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8)
					.replace(_dateOfToday, today).getBytes(StandardCharsets.UTF_8));
		}
		((Gallery) main.findViewById(R.id.ID_Gallery)).performItemClick(null, 0, 0);
		// The grid is filled asynchronously, so this waits until the RecyclerView exists and has
		// at least one laid-out child; item() depends on bound view holders.
		AppHost.runUntil(() -> main.findViewById(R.id.ID_RecyclerView) != null
				&& ((RecyclerView) main.findViewById(R.id.ID_RecyclerView)).getChildCount() > 0);
		return main.findViewById(R.id.ID_RecyclerView);
	}

	private Fragment frag(String _tag) {
		return main.getSupportFragmentManager().findFragmentByTag(_tag);
	}

	private static View item(RecyclerView _grid, int _position) {
		// findViewHolderForAdapterPosition gives null for a position that is not currently laid
		// out, so _position must be on screen.
		return _grid.findViewHolderForAdapterPosition(_position).itemView;
	}

	private static String text(View _view, int _id) {
		return ((TextView) _view.findViewById(_id)).getText().toString();
	}

	private void confirm(String _alert) throws Exception {
		// Waits for the alert fragment and its view, checks that its ALERT_NAME argument is the
		// expected key, then taps the confirm button.
		AppHost.runUntil(() -> frag("CLALERTVIEW") != null && frag("CLALERTVIEW").getView() != null);
		assertEquals(_alert, frag("CLALERTVIEW").getArguments().getString("ALERT_NAME"));
		frag("CLALERTVIEW").getView().findViewById(R.id.ID_ALERT_SELECT).performClick();
	}

	/** Waits for the download's snackbar and gives its text. */
	private String snackbar() throws Exception {
		// The snackbar's text view comes from the design library, so it is looked up by that
		// library's id anywhere in the activity window.
		AppHost.runUntil(() -> main.findViewById(android.support.design.R.id.snackbar_text) != null);
		return text(main.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
	}

	/**
	 * Puts placeholder bytes "old" where UtilDownload expects the file and records _version under
	 * the file name. In these tests "1" is the version the stub server gives: a copy stored with
	 * "1" opens directly, while one stored with "0" is downloaded again.
	 */
	private File stored(String _name, String _version) throws Exception {
		File file = UtilDownload.getPdfDirPath(app, _name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "old".getBytes());
		JPreferences.setPreferences(app, _name, _version);
		return file;
	}

	private static byte[] served(String _name) throws Exception {
		// The bytes the stub server sends for _name, used to prove the stored file was replaced.
		return Files.readAllBytes(new File("stubs/data/brochures/DOWNLOAD", _name).toPath());
	}

	@Test
	public void screenShowsTabsListNewestFilesFirstNewBadgesNoDataAndColumnsByOrientation() throws Exception {
		// Rewriting "2020.03.02" to today puts the new badge on the first list row and the first
		// grid item, while the second row and item stay without it.
		RecyclerView grid = open("2020.03.02");
		TabLayout tabs = main.findViewById(R.id.tabLayout);
		assertEquals("도서 안내", tabs.getTabAt(0).getText());
		assertEquals("학습 안내", tabs.getTabAt(1).getText());
		ListView list = main.findViewById(R.id.ID_ListView);
		View row0 = list.getAdapter().getView(0, null, list), row1 = list.getAdapter().getView(1, null, list);
		assertEquals("유아 도서", text(row0, R.id.ID_TvListName));
		assertEquals("초등 도서", text(row1, R.id.ID_TvListName));
		assertEquals(View.VISIBLE, row0.findViewById(R.id.ID_BtnNew).getVisibility());
		assertEquals(View.INVISIBLE, row1.findViewById(R.id.ID_BtnNew).getVisibility());
		assertEquals(2, grid.getAdapter().getItemCount());
		assertEquals("유아 도서 안내", text(item(grid, 0), R.id.ID_TvFileName));
		assertEquals(View.VISIBLE, item(grid, 0).findViewById(R.id.ID_ImgNew).getVisibility());
		assertEquals("그림책 소개", text(item(grid, 1), R.id.ID_TvFileName));
		assertEquals(View.GONE, item(grid, 1).findViewById(R.id.ID_ImgNew).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.ID_ImgNoData).getVisibility());

		// Two columns in portrait; the same layout manager shows three once the "+land" qualifier
		// is applied and the configuration change is delivered.
		assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

		tabs.getTabAt(1).select();
		// Selecting the second tab reloads the grid asynchronously, so this waits for its single
		// item by its file name rather than by count alone.
		AppHost.runUntil(() -> grid.getChildCount() == 1 && "학습 영상".equals(text(item(grid, 0), R.id.ID_TvFileName)));
		assertEquals("준비중", text(list.getAdapter().getView(1, null, list), R.id.ID_TvListName));
		// The second row of this tab leads to an empty grid, and the no-data image then turns
		// visible.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		AppHost.runUntil(() -> grid.getAdapter().getItemCount() == 0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ID_ImgNoData).getVisibility());

		// a menu without list rows: an empty list and grid, and the no-data image
		Files.write(new File(main.getFilesDir(), "MENU.CSV").toPath(), "학습 준비,C\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		((FragEBrosher) frag("EBrosher")).refresh();
		// After refresh() rereads MENU.CSV with the appended row, a third tab appears; this waits
		// until the tabs and the list have reloaded.
		AppHost.runUntil(() -> tabs.getTabCount() == 3 && list.getAdapter().getCount() == 2);
		tabs.getTabAt(2).select();
		// Runs main-looper work posted within one second so the third tab's contents are in place
		// before the empty checks, which have no change of state to wait on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, grid.getAdapter().getItemCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ID_ImgNoData).getVisibility());
	}

	@Test
	public void tapDeletesAnOlderStoredCopyDownloadsTheServersThenOpensThePdfViewer() throws Exception {
		RecyclerView grid = open(null);
		// The copy is stored with version "0", so the first tap downloads and replaces it instead
		// of opening it.
		File pdf = stored("BOOK_A1.PDF", "0");
		item(grid, 0).performClick();
		assertEquals("파일 다운로드를 완료했습니다.", snackbar());
		assertArrayEquals(served("BOOK_A1.PDF"), Files.readAllBytes(pdf.toPath()));
		// After the download, the stored version preference matches the server's "1".
		assertEquals("1", JPreferences.getStringPreference(app, "BOOK_A1.PDF"));

		// The copy is now current, so the second tap starts the PDF viewer with the absolute path
		// of the stored file; getNextStartedActivity also consumes that intent.
		item(grid, 0).performClick();
		Intent viewer = shadowOf(app).getNextStartedActivity();
		assertEquals("com.wjthinkbig.mpdfviewer/.PDFActivity", viewer.getComponent().flattenToShortString());
		assertEquals("catalogue", viewer.getStringExtra("SERVICE_TYPE"));
		assertEquals(pdf.getAbsolutePath(), viewer.getStringExtra("FILE_NAME"));
	}

	/** A device with a second storage (an SD card): getExternalFilesDirs gives two folders. */
	@Implements(className = "android.app.ContextImpl")
	public static class ShadowTwoStorages extends ShadowContextImpl {
		/**
		 * Returns the normal first external folder plus a "sdcard1/_type" folder under
		 * Robolectric's temp directory, giving the app two storage locations.
		 */
		@Implementation
		protected File[] getExternalFilesDirs(String _type) {
			File sd = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("sdcard1").toFile(), _type);
			return new File[] {super.getExternalFilesDirs(_type)[0], sd};
		}
	}

	@Test
	@Config(shadows = ShadowTwoStorages.class)
	public void withSeveralStoragesTheLocationIsChosenFirst() throws Exception {
		RecyclerView grid = open(null);
		item(grid, 0).performClick();
		// With two locations, the tap first shows the location list, and no DOWNLOAD fragment
		// exists until a location is picked.
		AppHost.runUntil(() -> frag("LOCATION_LIST") != null && frag("LOCATION_LIST").getView() != null);
		assertNull(frag("DOWNLOAD"));
		ListView locations = frag("LOCATION_LIST").getView().findViewById(R.id.LOC_LIST);
		assertEquals(2, locations.getAdapter().getCount());
		// Picking the second location downloads into the second folder; getPdfDirPath then
		// resolves there, so the choice holds for later lookups.
		locations.performItemClick(null, 1, 0);
		assertEquals("파일 다운로드를 완료했습니다.", snackbar());
		File pdf = new File(app.getExternalFilesDirs(".menual/catalogue")[1], "BOOK_A1.PDF");
		assertArrayEquals(served("BOOK_A1.PDF"), Files.readAllBytes(pdf.toPath()));
		assertEquals(pdf, UtilDownload.getPdfDirPath(app, "BOOK_A1.PDF"));
	}

	@Test
	public void storedEpubAndMp4OpenTheEpubViewerAndTheVideoPlayer() throws Exception {
		// Both files are stored with the current version before the screen opens, so taps open
		// them without downloading.
		File epub = stored("PICTURE_A1.EPUB", "1"), mp4 = stored("GUIDE_B1.MP4", "1");
		RecyclerView grid = open(null);
		item(grid, 1).performClick();
		Intent viewer = shadowOf(app).getNextStartedActivity();
		assertEquals("com.wjthinkbig.mepubviewer/.EPUBActivity", viewer.getComponent().flattenToShortString());
		assertEquals(epub.getAbsolutePath(), viewer.getStringExtra("FILE_NAME"));

		((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
		AppHost.runUntil(() -> grid.getChildCount() == 1 && "학습 영상".equals(text(item(grid, 0), R.id.ID_TvFileName)));
		item(grid, 0).performClick();
		Intent player = shadowOf(app).getNextStartedActivity();
		assertEquals(ActVideoPlayer.class.getName(), player.getComponent().getClassName());
		assertEquals(mp4.getAbsolutePath(), player.getStringExtra("PATH"));
	}

	@Test
	public void missingViewerAlertFetchesTheViewerAddressAndInstallsItsApk() throws Exception {
		stored("BOOK_A1.PDF", "1");
		RecyclerView grid = open(null);
		// With activity checks on, starting an intent that no installed activity resolves throws,
		// so the tap finds no PDF viewer and shows the KEY_PDF alert. Checks are turned off again
		// so the installer intent can be started after the alert is confirmed.
		shadowOf(app).checkActivities(true);
		item(grid, 0).performClick();
		shadowOf(app).checkActivities(false);
		confirm("KEY_PDF");
		// The installer intent arrives asynchronously; it carries the APK mime type and an address
		// ending in PDF_VIEWER.APK.
		AppHost.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals("PDF_VIEWER.APK", installer.getData().getLastPathSegment());
	}

	@Test
	public void longPressDownloadsAFileNotStoredAndDeletesAStoredOneAfterConfirm() throws Exception {
		RecyclerView grid = open(null);
		// A long press on an item with no stored copy downloads it.
		item(grid, 1).performLongClick();
		assertEquals("파일 다운로드를 완료했습니다.", snackbar());
		File epub = UtilDownload.getPdfDirPath(app, "PICTURE_A1.EPUB");
		assertArrayEquals(served("PICTURE_A1.EPUB"), Files.readAllBytes(epub.toPath()));
		// A second long press, now on a stored copy, asks through the KEY_FILE_DEL alert, and
		// confirming it deletes the file.
		item(grid, 1).performLongClick();
		confirm("KEY_FILE_DEL");
		assertFalse(epub.exists());
	}

	@Test
	public void videoPlayerPlaysThePathItIsGiven() {
		// Built directly with only a PATH extra; the player must pass that path to its VideoView
		// unchanged.
		ActVideoPlayer player = Robolectric.buildActivity(ActVideoPlayer.class,
				new Intent(app, ActVideoPlayer.class).putExtra("PATH", "/sdcard/GUIDE_B1.MP4")).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("/sdcard/GUIDE_B1.MP4", shadowOf((VideoView) player.findViewById(R.id.ID_Video)).getVideoPath());
	}
}
