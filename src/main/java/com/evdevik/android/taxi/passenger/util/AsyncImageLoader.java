/*
 * Loads remote images as Drawables, backed by a process-wide singleton with a soft-reference cache
 * keyed by URL. loadDrawable returns a cached image at once when present. Otherwise it starts a
 * new thread that downloads through StreamUtil.get, caches the result when allowed, and posts the
 * callback to the main looper so it may touch views. Callers must handle both paths: a non-null
 * return means no callback follows for that call.
 */
package com.evdevik.android.taxi.passenger.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步图片加载：内存中有缓存时直接返回，否则在后台线程下载，完成后在主线程回调
 */
public class AsyncImageLoader {

	private static final String LOGTAG = LogUtil.makeLogTag(AsyncImageLoader.class);
	private static AsyncImageLoader instance;

	/**
	 * Soft references let the runtime reclaim images under memory pressure. A cleared reference
	 * counts as a miss and causes a fresh download.
	 */
	private final Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * Bound to the main looper, so callbacks run on the UI thread even though the download ran
	 * elsewhere.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable);
	}

	/**
	 * Synchronized lazy creation, so concurrent first calls still share a single instance.
	 */
	public static synchronized AsyncImageLoader getInstance() {
		if (instance == null) {
			instance = new AsyncImageLoader();
		}
		return instance;
	}

	public Drawable loadDrawable(String imageUrl, ImageCallback callback) {
		return loadDrawable(imageUrl, callback, true);
	}

	/**
	 * @param useCache false时总是重新下载且不存入缓存（如每次不同的图片验证码）
	 * @return 缓存中的图片；没有时返回null，下载完成后调用callback（失败时参数为null）
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback, final boolean useCache) {
		if (useCache) {
			synchronized (imageCache) {
				SoftReference<Drawable> ref = imageCache.get(imageUrl);
				if (ref != null && ref.get() != null) {
					return ref.get();
				}
			}
		}
		// Each cache miss starts its own thread. Two requests for the same URL made before the
		// first finishes both download.
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				// Failed downloads are not cached, so the next request for that URL tries again.
				if (drawable != null && useCache) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(drawable);
					}
				});
			}
		}.start();
		return null;
	}

	private static Drawable loadImageFromUrl(String imageUrl) {
		try {
			return Drawable.createFromStream(new ByteArrayInputStream(StreamUtil.get(imageUrl)), imageUrl);
		} catch (IOException e) {
			Log.w(LOGTAG, "image " + imageUrl + " failed: " + e);
			return null;
		}
	}
}
