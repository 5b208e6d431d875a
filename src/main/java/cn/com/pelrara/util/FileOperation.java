/*
 * Deletes a path recursively, children first, because a directory can only be deleted once it is
 * empty.
 */
package cn.com.pelrara.util;

import java.io.File;

/**
 * 文件操作
 */
public class FileOperation {

	/**
	 * 删除文件或目录（含其内容）
	 */
	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		return delete(new File(path));
	}

	private static boolean delete(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Failures on children are ignored; the result reflects only whether the
					// top-level file or directory was deleted.
					delete(child);
				}
			}
		}
		return file.delete();
	}
}
