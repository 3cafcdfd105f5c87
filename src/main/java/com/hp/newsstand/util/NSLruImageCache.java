package com.hp.newsstand.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * One in-memory bitmap cache for every ImageLoader of the app.
 */
public class NSLruImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
	private static NSLruImageCache instance;

	private NSLruImageCache(int maxKilobytes) {
		super(maxKilobytes);
	}

	public static synchronized NSLruImageCache getInstance() {
		if (instance == null) {
			// An eighth of the memory this process may use.
			instance = new NSLruImageCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
		}
		return instance;
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getByteCount() / 1024;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
