/*
 * Two bitmap transforms that each return a new ARGB_8888 bitmap. toRoundBitmap masks a centred
 * square crop to a circle and can add a white ring. blur runs boxBlur over the pixel array twice,
 * first along rows and then along columns, with index mapping a line and an offset to the flat
 * array in either direction.
 */
package com.welvenix.flduilibrary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/** 图片处理：圆形头像、模糊背景。原图都不回收，调用者还会用它。 **/
public class BitmapUtil {

	/**
	 * 从图片中间截取最大的正方形，裁成圆形，外圈描一道borderWidth像素宽的白边。
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap, int borderWidth) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		// For example, a 400×300 bitmap gives size 300, left 50 and top 0, which crops the middle
		// 300-pixel square.
		int left = (width - size) / 2;
		int top = (height - size) / 2;

		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float radius = size / 2f;
		paint.setColor(0xff424242);
		// The grey circle is only a mask: with SRC_IN the picture is drawn only where the circle
		// is opaque, so none of the grey shows in the result.
		canvas.drawCircle(radius, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);

		if (borderWidth > 0) {
			Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
			border.setStyle(Paint.Style.STROKE);
			border.setStrokeWidth(borderWidth);
			border.setColor(0xffffffff);
			// A stroke is centred on its path, so the radius is reduced by half the width to keep
			// the ring inside the bitmap; for example, size 300 with border 4 draws at radius 148,
			// covering 146 to 150.
			canvas.drawCircle(radius, radius, radius - borderWidth / 2f, border);
		}
		return output;
	}

	/**
	 * 模糊：横向、纵向各做一遍半径为radius的均值模糊，返回新图。
	 */
	public static Bitmap blur(Context context, Bitmap bitmap, float radius) {
		// The radius is rounded and raised to at least 1; for example, 0.3 becomes 1 and 2.6
		// becomes 3.
		int r = Math.max(1, Math.round(radius));
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] temp = new int[width * height];
		// The horizontal pass writes into temp and the vertical pass reads temp back into pixels,
		// so the result ends up in pixels.
		boxBlur(pixels, temp, width, height, r, true);
		boxBlur(temp, pixels, width, height, r, false);
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		output.setPixels(pixels, 0, width, 0, 0, width, height);
		return output;
	}

	/** 沿一个方向求每个像素前后r个像素（含自己，超出边界的不计）的平均值 **/
	private static void boxBlur(int[] in, int[] out, int width, int height, int r, boolean horizontal) {
		int lines = horizontal ? height : width;
		int length = horizontal ? width : height;
		for (int line = 0; line < lines; line++) {
			int a = 0, red = 0, green = 0, blue = 0, count = 0;
			// 先放入窗口[0, r-1]
			for (int i = 0; i < Math.min(r, length); i++) {
				int p = in[index(line, i, width, horizontal)];
				// The unsigned shift keeps alpha between 0 and 255, where a signed shift would
				// make opaque pixels negative.
				a += p >>> 24; red += (p >> 16) & 0xff; green += (p >> 8) & 0xff; blue += p & 0xff;
				count++;
			}
			for (int i = 0; i < length; i++) {
				int add = i + r;
				if (add < length) {
					int p = in[index(line, add, width, horizontal)];
					a += p >>> 24; red += (p >> 16) & 0xff; green += (p >> 8) & 0xff; blue += p & 0xff;
					count++;
				}
				int remove = i - r - 1;
				if (remove >= 0) {
					int p = in[index(line, remove, width, horizontal)];
					a -= p >>> 24; red -= (p >> 16) & 0xff; green -= (p >> 8) & 0xff; blue -= p & 0xff;
					count--;
				}
				// count is never zero, because the window always contains i; integer division
				// rounds each channel's average down.
				out[index(line, i, width, horizontal)] =
						((a / count) << 24) | ((red / count) << 16) | ((green / count) << 8) | (blue / count);
			}
		}
	}

	private static int index(int line, int i, int width, boolean horizontal) {
		// Horizontal means line is a row and i a column; vertical swaps them, stepping i by whole
		// rows.
		return horizontal ? line * width + i : i * width + line;
	}
}
