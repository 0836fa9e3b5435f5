package com.zalralor.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Colours and bitmaps.
 */
public class GraphicsHelper {
	/** The colour as CSS "#RRGGBB", its alpha dropped. */
	public static String removeAlpha(int argb) {
		return String.format("#%06X", argb & 0xFFFFFF);
	}

	/** The drawable resource's bitmap in one colour, its alpha kept. */
	public static BitmapDrawable tintDrawableResource(int drawableRes, int color) {
		Bitmap source = BitmapFactory.decodeResource(App.get().getResources(), drawableRes);
		Bitmap tinted = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		new Canvas(tinted).drawBitmap(source, 0, 0, paint);
		return new BitmapDrawable(App.get().getResources(), tinted);
	}

	/** The bitmap turned upright as the file's EXIF orientation says. */
	public static Bitmap rotateBitmapIfNeeded(Bitmap bitmap, String filePath) {
		int degrees;
		try {
			int orientation = new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		} catch (IOException e) {
			degrees = 0;
		}
		if (bitmap == null || degrees == 0) return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** The drawable resource's bitmap scaled so that its longer side is maxSize. */
	public static Bitmap getScaledBitmap(int drawableRes, int maxSize) {
		Bitmap source = BitmapFactory.decodeResource(App.get().getResources(), drawableRes);
		float scale = (float) maxSize / Math.max(source.getWidth(), source.getHeight());
		return Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
				Math.max(1, Math.round(source.getHeight() * scale)), true);
	}

	/** The colour with its HSV value (brightness) moved by change, kept within 0..1. */
	public static int getHsvChange(int color, float change) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] = Math.max(0f, Math.min(1f, hsv[2] + change));
		return Color.HSVToColor(Color.alpha(color), hsv);
	}

	/**
	 * The picture stretched to width x (y + height), cut at (x, y) to width x height, and blurred
	 * by scaling it down radius * 2 times and back up with filtering.
	 */
	public static Bitmap blur(android.content.Context context, Bitmap source, int radius, int width, int height, int x, int y) {
		width = Math.max(1, width);
		height = Math.max(1, height);
		Bitmap cut = Bitmap.createBitmap(Bitmap.createScaledBitmap(source, x + width, y + height, true), x, y, width, height);
		Bitmap small = Bitmap.createScaledBitmap(cut, Math.max(1, width / (radius * 2)), Math.max(1, height / (radius * 2)), true);
		return Bitmap.createScaledBitmap(small, width, height, true);
	}
}
