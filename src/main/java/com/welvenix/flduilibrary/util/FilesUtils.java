/*
 * Resolves files under the external storage root, optionally creating their folder first.
 */
package com.welvenix.flduilibrary.util;

import android.os.Environment;

import java.io.File;

/** SD卡上的文件路径 **/
public class FilesUtils {

	/**
	 * SD卡根目录下dir目录里的fileName；是否存在由调用者用exists()判断。
	 */
	public static File getFilePath(String dir, String fileName) {
		// dir is joined as plain text, so it needs a leading slash; for example, "/app" gives the
		// storage root plus "/app".
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + dir, fileName);
	}

	/**
	 * 同上，但先建好dir目录，返回的文件可以直接写入。
	 */
	public static File getAndCreateFilePath(String dir, String fileName) {
		File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + dir);
		if (!folder.exists()) {
			// The result of mkdirs is not checked; if it fails, a later write to the returned file
			// fails.
			folder.mkdirs();
		}
		return new File(folder, fileName);
	}
}
