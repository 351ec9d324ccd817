/*
 * Robolectric tests of FragActMain's start-up. One runs against the file server and checks that
 * the three CSV lists are saved as UTF-8 text from their EUC-KR originals and that short or long
 * rows still parse. The other points the proxy at a closed port and checks that the main menu
 * still appears with no list saved.
 */
package com.cymetra.kbrosher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Gallery;

import com.cymetra.kbrosher.util.UtilDownload;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragActMainTest {

	/**
	 * Shared check after start-up: the gallery holds three cards and the setting button is
	 * visible, whether or not the downloads succeeded.
	 */
	private FragActMain startMain() throws Exception {
		FragActMain main = AppHost.startMain(null).get();
		Gallery gallery = (Gallery) main.findViewById(R.id.ID_Gallery);
		assertEquals(3, gallery.getAdapter().getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ID_BTNSetting).getVisibility());
		return main;
	}

	@Test
	public void startUpDownloadsTheListsAsUtf8AndShowsTheMainMenu() throws Exception {
		AppHost.startStubs();
		FragActMain main = startMain();
		for (String name : new String[] {"MENU.CSV", "SUBMENU.CSV", "FILEINFO.CSV"}) {
			File file = new File(main.getFilesDir(), name);
			byte[] served = Files.readAllBytes(new File("stubs/data/ITUTOR/KBROSHER/INFO", name).toPath());
			assertEquals(new String(served, "EUC-KR").trim(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim());
		}
		// a row that leaves out its empty trailing columns, and one with a column past the header's
		Files.write(new File(main.getFilesDir(), "FILEINFO.CSV").toPath(), "C,C1,Short,SHORT.PDF,2020.01.01\n".getBytes(), StandardOpenOption.APPEND);
		// The appended row stops short of the VERSION column, which must come back as an empty
		// string.
		assertEquals("", UtilDownload.getCSVFileInfoMap(main, "FILEINFO.CSV").get("C").get(0).get("VERSION"));
		Files.write(new File(main.getFilesDir(), "MENU.CSV").toPath(), "More,C,\n".getBytes(), StandardOpenOption.APPEND);
		assertEquals("C", UtilDownload.getCSVFileInfoList(main, "MENU.CSV").get(2).get("MenuTag"));
	}

	@Test
	public void startUpReachesTheMainMenuWhenTheFileServerIsDown() throws Exception {
		int closedPort;
		// Binding port 0 and then closing the socket gives a port that was free and is now closed,
		// so every proxied download is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		AppHost.proxy(closedPort);
		FragActMain main = startMain();
		assertTrue(!new File(main.getFilesDir(), "MENU.CSV").exists());
	}
}
