/*
 * Turns an image name from the event's configuration into a drawable and blurs bitmaps.
 * getDrawable tries the names in order: first a drawable resource whose name is derived from the
 * given one, then a downloaded artifact of the event tried with several extensions, then an
 * optional default resource. Each step returns null when it fails, so the next step runs. fastblur
 * is a stack blur over a copy's pixel array, run as a horizontal pass over rows and then a
 * vertical pass over columns.
 */
package com.dralatix.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dralatix.core.tools.file.QPFileManager;
import com.dralatix.core.tools.file.QPFileManagerCore;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import java.io.File;

/**
 * Finds the images the event's configuration names (icons, logos, backgrounds): a drawable
 * resource of that name, else an artifact of the event downloaded under that name.
 */
public class DrawableUtility {

	private static final String TAG = DrawableUtility.class.getSimpleName();
	/**
	 * The empty extension comes first, so a name that already ends in its extension, such as
	 * "logo.png", is found as written before the others are appended.
	 */
	private static final String[] ARTIFACT_EXTENSIONS = {"", ".png", ".jpg", ".jpeg", ".gif"};

	/**
	 * @return the image with this name, or null when there is none.
	 */
	public static Drawable getDrawable(Context context, String name, QPQuickEvent qpQuickEvent) {
		return getDrawable(context, name, 0, qpQuickEvent);
	}

	/**
	 * @param defaultResourceId the drawable to use when none has this name (0 for none).
	 * @return the image with this name, else the default one, else null.
	 */
	public static Drawable getDrawable(Context context, String name, int defaultResourceId, QPQuickEvent qpQuickEvent) {
		Drawable drawable = null;
		// With a null context or empty name both lookups are skipped; the default below still
		// needs a context.
		if (context != null && !TextUtils.isEmpty(name)) {
			int resourceId = getDrawableResourceId(context, name);
			if (resourceId != 0) {
				drawable = loadResource(context, resourceId);
			}
			// A resource id that exists but fails to load also falls through to the artifact
			// lookup.
			if (drawable == null && qpQuickEvent != null) {
				drawable = loadArtifact(context, name, qpQuickEvent);
			}
		}
		if (drawable == null && context != null && defaultResourceId != 0) {
			drawable = loadResource(context, defaultResourceId);
		}
		return drawable;
	}

	/**
	 * @return the id of the drawable resource with this name (its extension, if any, left out), or 0.
	 */
	public static int getDrawableResourceId(Context context, String name) {
		// Example: " Sales-Logo.PNG " is trimmed, cut at its last dot, lowercased and has dashes
		// and spaces turned into underscores, giving "sales_logo". dot > 0 keeps a name such as
		// ".icon" whole. getIdentifier yields 0 when no such drawable exists.
		String resourceName = name.trim();
		int dot = resourceName.lastIndexOf('.');
		if (dot > 0) {
			resourceName = resourceName.substring(0, dot);
		}
		resourceName = resourceName.toLowerCase().replace('-', '_').replace(' ', '_');
		return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
	}

	private static Drawable loadResource(Context context, int resourceId) {
		try {
			return context.getResources().getDrawable(resourceId);
		} catch (Exception e) {
			QL.tag(TAG).w("Could not load drawable resource " + resourceId, e);
			return null;
		}
	}

	private static Drawable loadArtifact(Context context, String name, QPQuickEvent qpQuickEvent) {
		QPFileManager fileManager = new QPFileManagerCore(context);
		// The first existing file that decodes wins; a file that exists but doesn't decode moves
		// the search on to the next extension.
		for (String extension : ARTIFACT_EXTENSIONS) {
			File artifact = fileManager.getFile(qpQuickEvent.getQPContext(), QPFileManager.LOCAL_STORAGE_FOLDER_TYPE.Artifacts, name + extension);
			if (artifact.isFile()) {
				Drawable drawable = Drawable.createFromPath(artifact.getAbsolutePath());
				if (drawable != null) {
					return drawable;
				}
			}
		}
		return null;
	}

	/**
	 * Blurs a bitmap (stack blur).
	 *
	 * @param sentBitmap the bitmap to blur; it is left as it is.
	 * @param radius     the blur radius, in pixels.
	 * @return a blurred copy, or null when there is no bitmap.
	 */
	public static Bitmap fastblur(Bitmap sentBitmap, int radius) {
		if (sentBitmap == null) {
			return null;
		}
		// The blur works on a mutable copy, so the caller's bitmap is not touched; a bitmap with
		// no config is copied as ARGB_8888.
		Bitmap bitmap = sentBitmap.copy(sentBitmap.getConfig() != null ? sentBitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
		// A radius below 1 returns the plain copy, unblurred.
		if (radius < 1) {
			return bitmap;
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);

		int wm = w - 1;
		int hm = h - 1;
		int wh = w * h;
		// div is the window width in pixels; radius 2 gives div 5.
		int div = radius + radius + 1;

		int[] r = new int[wh];
		int[] g = new int[wh];
		int[] b = new int[wh];
		int rsum, gsum, bsum, x, y, i, p, yp, yi, yw;
		int[] vmin = new int[Math.max(w, h)];

		// divsum is the sum of the triangle weights: radius 2 gives weights 1,2,3,2,1, and
		// (5+1)>>1 = 3 squared is 9. dv maps a weighted sum straight to its average, so dv[9*200]
		// = 200, with no division per pixel; 256*divsum entries cover the largest sum, 255*divsum.
		int divsum = (div + 1) >> 1;
		divsum *= divsum;
		int[] dv = new int[256 * divsum];
		for (i = 0; i < 256 * divsum; i++) {
			dv[i] = (i / divsum);
		}

		yw = yi = 0;

		// stack is a ring of the div pixels in the window, and stackpointer marks its centre.
		int[][] stack = new int[div][3];
		int stackpointer;
		int stackstart;
		int[] sir;
		int rbs;
		int r1 = radius + 1;
		int routsum, goutsum, boutsum;
		int rinsum, ginsum, binsum;

		for (y = 0; y < h; y++) {
			rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
			// Primes the window for the row, clamping indexes to the row's ends so edge pixels
			// repeat.
			for (i = -radius; i <= radius; i++) {
				p = pix[yi + Math.min(wm, Math.max(i, 0))];
				sir = stack[i + radius];
				sir[0] = (p & 0xff0000) >> 16;
				sir[1] = (p & 0x00ff00) >> 8;
				sir[2] = (p & 0x0000ff);
				rbs = r1 - Math.abs(i);
				rsum += sir[0] * rbs;
				gsum += sir[1] * rbs;
				bsum += sir[2] * rbs;
				// outsum holds the centre and left half, whose weights fall as the window moves;
				// insum holds the right half, whose weights rise. rsum is the weighted total.
				if (i > 0) {
					rinsum += sir[0];
					ginsum += sir[1];
					binsum += sir[2];
				} else {
					routsum += sir[0];
					goutsum += sir[1];
					boutsum += sir[2];
				}
			}
			stackpointer = radius;

			// Each step writes the average, then slides one pixel. The oldest pixel leaves outsum,
			// the pixel at x+radius+1 (clamped) enters insum, and the new centre moves from insum
			// to outsum.
			for (x = 0; x < w; x++) {
				r[yi] = dv[rsum];
				g[yi] = dv[gsum];
				b[yi] = dv[bsum];

				rsum -= routsum;
				gsum -= goutsum;
				bsum -= boutsum;

				stackstart = stackpointer - radius + div;
				sir = stack[stackstart % div];

				routsum -= sir[0];
				goutsum -= sir[1];
				boutsum -= sir[2];

				// The clamped incoming index depends only on x, so it is computed on the first row
				// and reused for the others.
				if (y == 0) {
					vmin[x] = Math.min(x + radius + 1, wm);
				}
				p = pix[yw + vmin[x]];

				sir[0] = (p & 0xff0000) >> 16;
				sir[1] = (p & 0x00ff00) >> 8;
				sir[2] = (p & 0x0000ff);

				rinsum += sir[0];
				ginsum += sir[1];
				binsum += sir[2];

				rsum += rinsum;
				gsum += ginsum;
				bsum += binsum;

				stackpointer = (stackpointer + 1) % div;
				sir = stack[(stackpointer) % div];

				routsum += sir[0];
				goutsum += sir[1];
				boutsum += sir[2];

				rinsum -= sir[0];
				ginsum -= sir[1];
				binsum -= sir[2];

				yi++;
			}
			yw += w;
		}
		// The vertical pass runs the same scheme down each column over the row-blurred channels;
		// yp is a row offset clamped to 0 above the top.
		for (x = 0; x < w; x++) {
			rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
			yp = -radius * w;
			for (i = -radius; i <= radius; i++) {
				yi = Math.max(0, yp) + x;

				sir = stack[i + radius];

				sir[0] = r[yi];
				sir[1] = g[yi];
				sir[2] = b[yi];

				rbs = r1 - Math.abs(i);

				rsum += r[yi] * rbs;
				gsum += g[yi] * rbs;
				bsum += b[yi] * rbs;

				if (i > 0) {
					rinsum += sir[0];
					ginsum += sir[1];
					binsum += sir[2];
				} else {
					routsum += sir[0];
					goutsum += sir[1];
					boutsum += sir[2];
				}

				if (i < hm) {
					yp += w;
				}
			}
			yi = x;
			stackpointer = radius;
			for (y = 0; y < h; y++) {
				// keep the alpha channel
				pix[yi] = (0xff000000 & pix[yi]) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];

				rsum -= routsum;
				gsum -= goutsum;
				bsum -= boutsum;

				stackstart = stackpointer - radius + div;
				sir = stack[stackstart % div];

				routsum -= sir[0];
				goutsum -= sir[1];
				boutsum -= sir[2];

				// vmin now holds the row offset (row index times w) of the incoming pixel. It
				// overwrites the horizontal values, which are no longer read.
				if (x == 0) {
					vmin[y] = Math.min(y + r1, hm) * w;
				}
				p = x + vmin[y];

				sir[0] = r[p];
				sir[1] = g[p];
				sir[2] = b[p];

				rinsum += sir[0];
				ginsum += sir[1];
				binsum += sir[2];

				rsum += rinsum;
				gsum += ginsum;
				bsum += binsum;

				stackpointer = (stackpointer + 1) % div;
				sir = stack[stackpointer];

				routsum += sir[0];
				goutsum += sir[1];
				boutsum += sir[2];

				rinsum -= sir[0];
				ginsum -= sir[1];
				binsum -= sir[2];

				yi += w;
			}
		}

		// The blurred pixels go back into the copy, not the input.
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
