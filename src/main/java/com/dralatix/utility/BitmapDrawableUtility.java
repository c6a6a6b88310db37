package com.dralatix.utility;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dralatix.core.tools.log.QL;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Colours, crops and stores the app's bitmaps and drawables.
 */
public class BitmapDrawableUtility {

	private static final String TAG = BitmapDrawableUtility.class.getSimpleName();
	/** Longest side of a photo read for upload. */
	private static final int MAX_PHOTO_SIZE = 1024;
	private static final int JPEG_QUALITY = 90;

	/** Hands a tapped image (its url) back to the screen showing it. */
	public interface BitmapDrawableUtilityCallback extends UtilityCallbackInterface {
		void imageViewClicked(String url);
	}

	/**
	 * Tints the drawable with the colour (its shape and transparency kept).
	 */
	public static void styleDrawable(Drawable drawable, int color) {
		if (drawable != null) {
			drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Tints the image view's image with the colour.
	 */
	public static void styleImageView(ImageView imageView, int color) {
		if (imageView != null) {
			imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Darkens the image view's image.
	 *
	 * @param percentage how dark, 0 (unchanged) to 100 (black).
	 */
	public static void darkenBackgroundImageColour(ImageView imageView, int percentage) {
		if (imageView != null) {
			int alpha = Math.max(0, Math.min(255, percentage * 255 / 100));
			imageView.setColorFilter(Color.argb(alpha, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
		}
	}

	/**
	 * @return the colour with this opacity, 0 (transparent) to 100 (opaque).
	 */
	public static int calculateOpacityByPercentage(int color, double percentage) {
		int alpha = (int) Math.round(Math.max(0, Math.min(100, percentage)) * 255 / 100);
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	/**
	 * @return the colour shown for a pressed item: darker for a light colour, lighter for a dark one.
	 */
	public static int getPressedColor(int color) {
		return getPressedColorByPercentage(color, 20);
	}

	/**
	 * @param percentage how far to move the colour towards black (light colours) or white (dark colours).
	 */
	public static int getPressedColorByPercentage(int color, int percentage) {
		float amount = Math.max(0, Math.min(100, percentage)) / 100f;
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		boolean isLight = (red * 299 + green * 587 + blue * 114) / 1000 >= 128;
		if (isLight) {
			red = (int) (red * (1 - amount));
			green = (int) (green * (1 - amount));
			blue = (int) (blue * (1 - amount));
		} else {
			red = (int) (red + (255 - red) * amount);
			green = (int) (green + (255 - green) * amount);
			blue = (int) (blue + (255 - blue) * amount);
		}
		return Color.argb(Color.alpha(color), red, green, blue);
	}

	/**
	 * @return the bitmap cropped to a circle of this diameter (scaled to fill it).
	 */
	public static Bitmap getCircleBitmap(Bitmap bitmap, int diameter) {
		if (diameter <= 0) {
			diameter = Math.min(bitmap.getWidth(), bitmap.getHeight());
		}
		Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawOval(new RectF(0, 0, diameter, diameter), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, diameter, diameter), paint);
		return output;
	}

	/**
	 * Writes the bitmap (PNG) to the application's cache folder.
	 *
	 * @return the file written, or null.
	 */
	public static File exportBitmapToCacheDirectory(Context context, Bitmap bitmap, String fileName) {
		if (context == null || bitmap == null || TextUtils.isEmpty(fileName)) {
			return null;
		}
		File file = new File(context.getCacheDir(), fileName);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return file;
		} catch (IOException e) {
			QL.tag(TAG).w("Could not write bitmap to " + file.getAbsolutePath(), e);
			return null;
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * @return the image stored by {@link #exportBitmapToCacheDirectory(Context, Bitmap, String)}, or null.
	 */
	public static BitmapDrawable getDrawableFromCacheDirector(Context context, String fileName) {
		if (context == null || TextUtils.isEmpty(fileName)) {
			return null;
		}
		File file = new File(context.getCacheDir(), fileName);
		if (!file.isFile()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * @return the bitmap as JPEG bytes, or null.
	 */
	public static byte[] getBitmapBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
			return null;
		}
		return out.toByteArray();
	}

	/**
	 * Reads a photo, scaled down to at most {@value #MAX_PHOTO_SIZE} pixels a side.
	 *
	 * @param path a file path or a content/file uri.
	 * @return the bitmap, or null when it can't be read.
	 */
	public static Bitmap getBitmapFromPath(Context context, String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			decode(context, path, bounds);

			BitmapFactory.Options options = new BitmapFactory.Options();
			int sampleSize = 1;
			while (bounds.outWidth / sampleSize > MAX_PHOTO_SIZE || bounds.outHeight / sampleSize > MAX_PHOTO_SIZE) {
				sampleSize *= 2;
			}
			options.inSampleSize = sampleSize;
			return decode(context, path, options);
		} catch (Exception e) {
			QL.tag(TAG).w("Could not read bitmap from " + path, e);
			return null;
		}
	}

	private static Bitmap decode(Context context, String path, BitmapFactory.Options options) throws IOException {
		Uri uri = Uri.parse(path);
		if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
			String filePath = uri.getScheme() == null ? path : uri.getPath();
			return BitmapFactory.decodeFile(filePath, options);
		}
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * @return how many degrees the image at the uri is to be turned to show upright.
	 */
	public static int getRotationForImageUri(Context context, Uri imageUri) {
		if (imageUri == null) {
			return 0;
		}
		if ("content".equals(imageUri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(imageUri,
						new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					return cursor.getInt(0);
				}
			} catch (Exception e) {
				QL.tag(TAG).d("No orientation for " + imageUri);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return 0;
		}
		String filePath = imageUri.getScheme() == null ? imageUri.toString() : imageUri.getPath();
		try {
			ExifInterface exif = new ExifInterface(filePath);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * @return the uri of a new file a camera app can write a photo to.
	 */
	public static Uri getTempImageOuputFileUri(Context context) {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		File file = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
		return Uri.fromFile(file);
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
