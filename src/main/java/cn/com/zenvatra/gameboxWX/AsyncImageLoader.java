/*
 * A process-wide loader that keeps downloaded drawables in a map of soft references keyed by URL.
 * loadDrawable answers from the map while the drawable is still reachable. Otherwise it downloads
 * on a new thread and a Handler brings the result back to the calling thread. That thread caches
 * the result and runs the callback.
 */
package cn.com.zenvatra.gameboxWX;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/*
 * 图片异步加载器
 */
public class AsyncImageLoader {
	private static AsyncImageLoader imageLoader = null;
	/**
	 * Soft references let the system reclaim drawables under memory pressure; a cleared reference
	 * counts as a miss, and the image is fetched again.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	public static synchronized AsyncImageLoader getImageLoader() {
		if (imageLoader == null) {
			imageLoader = new AsyncImageLoader();
		}
		return imageLoader;
	}

	/* 有缓存则返回，否则后台加载，加载完在UI线程回调并返回null；flag调用者都传0，未用 */
	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback, int flag) {
		SoftReference<Drawable> ref = imageCache.get(imageUrl);
		if (ref != null) {
			Drawable drawable = ref.get();
			if (drawable != null) {
				return drawable;
			}
		}
		// Created on the calling thread, which must therefore have a Looper; handleMessage runs on
		// that thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Drawable drawable = (Drawable) msg.obj;
				// A failed download still caches a reference to null and calls back with null, so
				// the next call sees a null get and downloads again.
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				imageCallback.imageLoaded(drawable, imageUrl);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl);
				// Calls for the same URL that come before the first result arrives each start
				// their own thread.
				handler.sendMessage(handler.obtainMessage(0, drawable));
			}
		}.start();
		return null;
	}

	private static Drawable loadImageFromUrl(String url) {
		try {
			InputStream is = new URL(url).openStream();
			// createFromStream gives null for data it cannot decode.
			Drawable d = Drawable.createFromStream(is, "src");
			is.close();
			return d;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
