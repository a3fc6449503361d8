/*
 * Encodes text as a QR code bitmap with zxing, can stamp a logo in its centre, and saves the
 * result as a JPEG file. createQRImage encodes into a BitMatrix and copies it pixel by pixel into
 * an ARGB bitmap. It passes that bitmap to addLogo when a logo is given, then compresses it to
 * filePath. WriterException and IOException are caught and logged, and the method then returns
 * false.
 */
package com.seldavan.zhyqpark.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes QR code images.
 */
public class ZXingUtil {

	/**
	 * Encodes content as a QR code of widthPix x heightPix, puts logoBm (may be null) in its
	 * middle at a fifth of the width, and writes it as JPEG to filePath. Returns whether the
	 * file was written.
	 */
	public static boolean createQRImage(String content, int widthPix, int heightPix, Bitmap logoBm, String filePath) {
		if (TextUtils.isEmpty(content)) {
			return false;
		}
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// High error correction keeps the code readable under a logo.
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			// Leaves a quiet zone two modules wide around the code.
			hints.put(EncodeHintType.MARGIN, 2);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
			// One int per pixel in row-major order, at index y * widthPix + x. In a 300x300 code,
			// pixel (10, 2) is at 610.
			int[] pixels = new int[widthPix * heightPix];
			for (int y = 0; y < heightPix; y++) {
				for (int x = 0; x < widthPix; x++) {
					pixels[y * widthPix + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
			if (logoBm != null) {
				bitmap = addLogo(bitmap, logoBm);
			}
			FileOutputStream out = new FileOutputStream(filePath);
			try {
				// Quality 100, and compress's result is what the method returns. The stream is
				// closed even if compress throws.
				return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private static Bitmap addLogo(Bitmap src, Bitmap logo) {
		int width = src.getWidth();
		int height = src.getHeight();
		int logoWidth = width / 5;
		// The height keeps the logo's aspect ratio: a 300-wide code gets a 60-wide logo, so a
		// 200x100 logo becomes 60x30. A zero-width logo is drawn square, which avoids dividing by
		// zero.
		int logoHeight = logo.getWidth() == 0 ? logoWidth : logoWidth * logo.getHeight() / logo.getWidth();
		// Drawn on a mutable copy, because a Canvas needs a mutable bitmap.
		Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		// Centred: a 60x30 logo on a 300x300 code spans 120..180 across and 135..165 down.
		int left = (width - logoWidth) / 2;
		int top = (height - logoHeight) / 2;
		canvas.drawBitmap(logo, null, new Rect(left, top, left + logoWidth, top + logoHeight), null);
		return result;
	}
}
