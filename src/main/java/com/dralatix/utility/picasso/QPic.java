package com.dralatix.utility.picasso;

import android.content.Context;
import android.text.TextUtils;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads the app's remote images through Picasso:
 * <pre>
 * QPic.with(context).load(url).placeholder(R.drawable.image_default).into(imageView);
 * </pre>
 * An empty url loads nothing (the placeholder stays).
 */
public class QPic {

	private final Picasso mPicasso;

	private QPic(Picasso picasso) {
		mPicasso = picasso;
	}

	public static QPic with(Context context) {
		return new QPic(Picasso.with(context));
	}

	/**
	 * @return the request for the image at the url (cached in memory).
	 */
	public RequestCreator load(String url) {
		return mPicasso.load(TextUtils.isEmpty(url) ? null : url);
	}

	/**
	 * @return the request for the image at the url, neither read from nor kept in the memory cache
	 *         (images that change under the same url, such as profile photos).
	 */
	public RequestCreator loadWithoutMemCache(String url) {
		return load(url).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
	}

	public Picasso getPicasso() {
		return mPicasso;
	}
}
