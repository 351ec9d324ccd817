/*
 * Extracts every entry of a ZIP file under a destination folder, making directories as it goes.
 * The optional listener is called once, after the input stream is closed. An IOException skips the
 * listener and reaches the caller.
 */
package com.cymetra.kbrosher.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * ZIP 파일을 지정한 폴더에 풀어준다.
 */
public class JUnZip {

	public interface OnUnZipCompliteListener {
		void onUnZipComplite();
	}

	public static void upzipFile(String _strZipPath, String _strDestDir, OnUnZipCompliteListener _listener) throws IOException {
		File destDir = new File(_strDestDir);

		ZipInputStream zis = new ZipInputStream(new FileInputStream(_strZipPath));
		try {
			ZipEntry entry;
			byte[] buffer = new byte[4 * 1024];
			while ((entry = zis.getNextEntry()) != null) {
				File file = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Entries may arrive without their directory entries, so the parent folders are
				// made before each file is written.
				file.getParentFile().mkdirs();
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
				int length;
				while ((length = zis.read(buffer)) > 0) {
					bos.write(buffer, 0, length);
				}
				bos.close();
			}
		} finally {
			zis.close();
		}

		if (_listener != null) {
			_listener.onUnZipComplite();
		}
	}
}
