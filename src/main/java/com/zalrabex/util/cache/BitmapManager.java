/*
 * Singleton image loader, reached through the enum's single constant. Its state is two
 * synchronized maps. mCache maps a URL to a softly held bitmap and is filled by getBitmap.
 * mImageViews maps a view to the URL it last asked for; DisplayImage writes it and setOnView reads
 * it. Downloads go through NetUtil on a fixed pool, and every bitmap reaches a view only through
 * setOnView.
 */
package com.zalrabex.util.cache;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.zalrabex.util.Log;
import com.zalrabex.util.NetUtil;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads pictures by URL into image views. The placeholder shows first, a picture already in the
 * memory cache shows at once, any other is downloaded on a small pool of threads and then set on
 * the view's thread, but only if the view has not been asked for another URL meanwhile (rows of
 * a list are recycled).
 */
public enum BitmapManager {
	INSTANCE;

	protected static final String TAG = "BitmapManager";

	/**
	 * SoftReference lets the runtime reclaim cached pictures under memory pressure; a cleared
	 * entry stays in the map and reads as a miss.
	 */
	private final Map<String, SoftReference<Bitmap>> mCache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	// the URL each view is waiting for
	private final Map<ImageView, String> mImageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * At most three downloads run at once; further requests wait in the pool's queue.
	 */
	private final ExecutorService mPool;
	/**
	 * Null until setPlaceholder is called. While it is null, nothing is shown during loading, and
	 * an empty URL leaves the view's old image because setOnView ignores a null bitmap.
	 */
	private Bitmap mPlaceholder;

	BitmapManager() {
		mPool = Executors.newFixedThreadPool(3, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, TAG);
				// Daemon threads, so queued or running downloads never keep the process alive.
				t.setDaemon(true);
				return t;
			}
		});
	}

	public void setPlaceholder(Bitmap bmp) {
		mPlaceholder = bmp;
	}

	public void DisplayImage(String url, ImageView imageView) {
		DisplayImage(url, imageView, 0);
	}

	/**
	 * size > 0 scales the picture to size x size; 0 keeps its own size.
	 */
	public void DisplayImage(final String url, final ImageView imageView, final int size) {
		if (imageView == null) {
			return;
		}
		if (url == null || url.length() == 0) {
			// Dropping the entry makes any download still running for this view fail setOnView's
			// URL check, so it cannot replace the placeholder.
			mImageViews.remove(imageView);
			setOnView(imageView, null, mPlaceholder);
			return;
		}
		// Recorded before any lookup, so both the cache hit and the pool task pass setOnView's
		// check unless a later call replaces the URL.
		mImageViews.put(imageView, url);
		Bitmap bitmap = getBitmapFromCache(url);
		if (bitmap != null) {
			// The cache keeps the unscaled picture; for example, a size of 64 on a 128x128 bitmap
			// makes a new 64x64 copy on every display.
			setOnView(imageView, url, scale(bitmap, size));
			return;
		}
		if (mPlaceholder != null) {
			setOnView(imageView, url, mPlaceholder);
		}
		mPool.submit(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread. getBitmap checks the cache again, so if an earlier task
				// has already stored this URL, it is not downloaded a second time.
				Bitmap bmp = getBitmap(url);
				// A failed download changes nothing, so the placeholder, if any, stays on the
				// view.
				if (bmp != null) {
					setOnView(imageView, url, scale(bmp, size));
				}
			}
		});
	}

	/**
	 * The picture at url from the cache, else downloaded (blocking) and cached; null when it
	 * can't be had.
	 */
	public Bitmap getBitmap(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		Bitmap bitmap = getBitmapFromCache(url);
		if (bitmap == null) {
			bitmap = NetUtil.downloadImageFromNet(url);
			if (bitmap != null) {
				mCache.put(url, new SoftReference<Bitmap>(bitmap));
			} else {
				Log.d(TAG, "no picture at " + url);
			}
		}
		return bitmap;
	}

	private Bitmap getBitmapFromCache(String url) {
		SoftReference<Bitmap> ref = mCache.get(url);
		return (ref == null) ? null : ref.get();
	}

	private Bitmap scale(Bitmap bitmap, int size) {
		if (size <= 0 || (bitmap.getWidth() == size && bitmap.getHeight() == size)) {
			return bitmap;
		}
		// Width and height are both set to size, so a non-square picture becomes square; filtering
		// is on for smoother scaling.
		return Bitmap.createScaledBitmap(bitmap, size, size, true);
	}

	/**
	 * Sets bitmap on the view at once when on the main thread, else through view.post. With a URL
	 * it is set only while the view still asks for that URL; without one (the placeholder for no
	 * URL) only while the view asks for none.
	 */
	private void setOnView(final ImageView imageView, final String url, final Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		Runnable r = new Runnable() {
			@Override
			public void run() {
				String wanted = mImageViews.get(imageView);
				// Null-safe comparison; for example, a list row reused for URL b drops a bitmap
				// that arrives late from URL a.
				if (url == null ? wanted == null : url.equals(wanted)) {
					imageView.setImageBitmap(bitmap);
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			// From a pool thread the check runs later on the main thread, so it compares against
			// the URL wanted when the bitmap is set, not when the download ended.
			imageView.post(r);
		}
	}
}
