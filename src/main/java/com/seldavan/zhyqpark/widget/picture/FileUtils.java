/*
 * Saves reduced pictures as JPEG files under SDPATH on external storage, and deletes them all
 * again.
 */
package com.seldavan.zhyqpark.widget.picture;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The folder of reduced copies of the picked pictures that the post screens upload:
 * SDPATH + name + ".JPEG", where name is the picked file's name without its extension.
 */
public class FileUtils {

	/**
	 * Built once, when the class loads, from the external storage root.
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/zhyqpark/formats/";

	/** Writes bm as SDPATH + picName + ".JPEG". */
	public static void saveBitmap(Bitmap bm, String picName) throws IOException {
		File dir = new File(SDPATH);
		if (!dir.exists()) {
			// mkdirs also creates missing parents. Its result is not checked, so a failure
			// surfaces as FileOutputStream throwing.
			dir.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(new File(dir, picName + ".JPEG"));
		try {
			// Quality 90; the stream is closed even if compress throws.
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/** Deletes the copies (after the upload). */
	public static void deleteDir() {
		File dir = new File(SDPATH);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		// A directory can only be deleted once it is empty, so its files go first; subfolders are
		// not entered.
		dir.delete();
	}
}
