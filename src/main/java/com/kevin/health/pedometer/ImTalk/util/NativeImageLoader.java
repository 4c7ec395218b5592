package com.kevin.health.pedometer.ImTalk.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Bitmaps kept in memory by key (a URL or a path), up to an eighth of the VM's memory. */
public class NativeImageLoader {
	private static final NativeImageLoader instance = new NativeImageLoader();
	private final LruCache<String, Bitmap> cache;

	private NativeImageLoader() {
		// Capacity and sizeOf are both in KB. A 64 MB heap gives 65536 / 8 = 8192 KB.
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static NativeImageLoader getInstance() {
		return instance;
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry is kept, not replaced. Null keys or bitmaps are skipped because
		// LruCache rejects them.
		if (key != null && bitmap != null && cache.get(key) == null) {
			cache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return key == null ? null : cache.get(key);
	}
}
