package com.dralatix.utility.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

/**
 * Rounds the corners of a Picasso image.
 */
public class RoundedCornersTransformation implements Transformation {

	private final int mRadius;
	private final int mMargin;

	/**
	 * @param radius the corners' radius, in pixels.
	 * @param margin the transparent margin left around the image, in pixels.
	 */
	public RoundedCornersTransformation(int radius, int margin) {
		mRadius = radius;
		mMargin = margin;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();

		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
		canvas.drawRoundRect(new RectF(mMargin, mMargin, width - mMargin, height - mMargin), mRadius, mRadius, paint);
		source.recycle();
		return result;
	}

	@Override
	public String key() {
		return "RoundedCornersTransformation(radius=" + mRadius + ", margin=" + mMargin + ")";
	}
}
