/*
 * Fetches a bitmap off the UI thread through FileUtil.getBitMap, using the url, id and SD card
 * path given at construction. Back on the UI thread it puts the bitmap into the ImageView and,
 * when a map was passed, stores it there under the id. The execute parameters are never read. A
 * null url or a null result leaves the view unchanged.
 */
package cn.com.landeto.paituo.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.util.Map;

/**
 * 后台取图片（先找SD卡缓存，再下载），取到后显示在ImageView上
 */
public class DownloadImageAsync extends AsyncTask<String, Void, Bitmap> {
	private ImageView iv;
	private String url;
	private int id;
	private String sdCardPath;
	private Map<Integer, Bitmap> cache;

	public DownloadImageAsync(ImageView iv, String url, int id, String sdCardPath) {
		// Without a map, onPostExecute only sets the image.
		this(iv, url, id, sdCardPath, null);
	}

	public DownloadImageAsync(ImageView iv, String url, int id, String sdCardPath, Map<Integer, Bitmap> cache) {
		this.iv = iv;
		this.url = url;
		this.id = id;
		this.sdCardPath = sdCardPath;
		this.cache = cache;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// FileUtil.getBitMap reads url before checking it
		if (url == null)
			return null;
		return FileUtil.getBitMap(url, id, sdCardPath);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap == null)
			return;
		iv.setImageBitmap(bitmap);
		// A later task with the same id replaces the earlier bitmap in the map.
		if (cache != null)
			cache.put(id, bitmap);
	}
}
