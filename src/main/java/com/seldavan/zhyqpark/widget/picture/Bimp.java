/*
 * Holds the shared state of the picked pictures and the decoder that shrinks them.
 * revitionImageSize reads the file twice: once for its size only, to pick a power-of-two sample,
 * then to decode it at that sample. cleanBitmapData empties both lists and resets max together
 * under drr's lock.
 */
package com.seldavan.zhyqpark.widget.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures picked for the post being written, shared by the post screens, the pickers and
 * AddImgGridAdapter. drr holds the picked files' paths; bmp holds, for the first max of them,
 * the reduced picture that was also saved under FileUtils.SDPATH for the upload (null when the
 * file could not be read). Change the lists only while holding the lock of drr.
 */
public class Bimp {

	/** Longest side, in pixels, of the pictures revitionImageSize gives. */
	private static final int MAX_SIDE = 1000;

	/** How many entries of drr are reduced and saved (the size of bmp). */
	public static int max = 0;

	public static List<Bitmap> bmp = new ArrayList<Bitmap>();

	/** Paths of the picked pictures. */
	public static List<String> drr = new ArrayList<String>();

	/**
	 * The picture at path, reduced by a power of two until neither side exceeds MAX_SIDE.
	 * Throws when the file can't be read or is no picture.
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = new FileInputStream(path);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		// The sample doubles until both sides fit: a 4000x3000 picture needs 4, giving 1000x750,
		// while a 1000x1000 one keeps 1.
		int sample = 1;
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		// Fresh options, so inJustDecodeBounds is off for the real decode.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		in = new FileInputStream(path);
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		// decodeStream gives null for data it can't decode, and that is thrown like an unreadable
		// file.
		if (bitmap == null) {
			throw new IOException("not a picture: " + path);
		}
		return bitmap;
	}

	/** Forgets the picked pictures (the post was sent or dropped). */
	public static void cleanBitmapData() {
		// Locks on drr, the lock the other users of these lists hold.
		synchronized (drr) {
			drr.clear();
			bmp.clear();
			max = 0;
		}
	}
}
