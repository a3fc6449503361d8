/*
 * Stateless static helpers; the only state kept across calls is the compiled link pattern and the
 * fixed list of emotion choices.
 */
package com.seldavan.zhyqpark.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens: location set-up, address and link text, pictures.
 */
public class CommonUtils {

	/** A web link: http(s):// or www. followed by the characters a URL may hold. */
	private static final Pattern URL_PATTERN = Pattern.compile(
			"(?:https?://|www\\.)[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+", Pattern.CASE_INSENSITIVE);

	/** Choices of the emotional state (情感状态) of a profile. */
	private static final String[] EMOTIONS = { "单身", "恋爱中", "已婚", "保密" };

	/**
	 * Sets the location option the screens expect: GPS on, Baidu coordinates (bd09ll), a new
	 * fix every 3 s until the caller stops the client, and the address parts (getAddrStr,
	 * getCountry, getProvince...). The caller starts the client itself.
	 */
	public static void InitLocation(LocationClient locationClient) {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(3000);
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
	}

	/**
	 * source without the text remove, e.g. ("中国广东省深圳市", "中国广东省") gives "深圳市".
	 * A null source stays null.
	 */
	public static String removeString(String source, String remove) {
		if (source == null) {
			return source;
		}
		// Removes every occurrence, not just a leading one: ("ab-ab", "ab") gives "-". remove must
		// not be null, because String.replace throws on null.
		return source.replace(remove, "");
	}

	/** The first web link in text, or "" when there is none (also for null text). */
	public static String interceptURL(String text) {
		if (text == null) {
			return "";
		}
		Matcher matcher = URL_PATTERN.matcher(text);
		// Only the first match is returned; ',' and ')' are among the allowed characters, so
		// punctuation right after a link stays in the result.
		return matcher.find() ? matcher.group() : "";
	}

	public static List<String> getEmotionList() {
		// A new list is built on each call, so callers may change it without touching EMOTIONS.
		List<String> list = new ArrayList<String>();
		for (String emotion : EMOTIONS) {
			list.add(emotion);
		}
		return list;
	}

	/** A copy of bitmap with its corners rounded by radius pixels. */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Clears to fully transparent, so the corners outside the rounded shape stay see-through.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the source pixels only where the rounded rectangle was drawn, which cuts
		// off the corners; radius 0 gives square corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		// The output has the input's size, and the input bitmap is left as it was.
		return output;
	}

	/** Shows the picture file at path (a local path) in imageView. */
	public static void setNativeimg(BitmapUtils bitmapUtils, String path, ImageView imageView) {
		bitmapUtils.display(imageView, path);
	}
}
