/*
 * Extracts each entry of a zip file into a destination folder and creates folders as needed. It
 * skips entries whose resolved path falls outside that folder, and can keep existing files. The
 * result is a boolean: any exception is logged and gives false, and files already written stay in
 * place.
 */
package cn.com.pelrara.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压
 */
public class Zip {

	private static final String TAG = Zip.class.getSimpleName();

	/**
	 * 解压 zipPath 到 destDir
	 *
	 * @param overwrite 已有文件是否覆盖
	 * @return 成功
	 */
	public static boolean unZip(String zipPath, String destDir, boolean overwrite) {
		File dest = new File(destDir);
		ZipInputStream zis = null;
		try {
			dest.mkdirs();
			// The trailing separator makes the prefix test exact: with dest /data/out, a path such
			// as /data/output/x does not count as inside.
			String destCanonical = dest.getCanonicalPath() + File.separator;
			zis = new ZipInputStream(new FileInputStream(zipPath));
			ZipEntry entry;
			byte[] buffer = new byte[8192];
			while ((entry = zis.getNextEntry()) != null) {
				File file = new File(dest, entry.getName());
				// Canonical paths resolve "..", so an entry named "../a.txt" lands outside dest
				// and is skipped rather than written.
				if (!file.getCanonicalPath().startsWith(destCanonical)) {
					Log.e(TAG, "skip entry outside destDir: " + entry.getName());
					continue;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// When overwrite is false, an existing file is left untouched and the entry's
				// bytes are never read; getNextEntry moves past them.
				if (file.exists() && !overwrite) {
					continue;
				}
				// Needed because a file entry may come before its directory entry, or without one.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int len;
					// zis.read returns only bytes of the current entry and signals its end, so
					// each file receives just its own data.
					while ((len = zis.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "unZip", e);
			return false;
		} finally {
			if (zis != null) {
				try {
					zis.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
}
