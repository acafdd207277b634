/*
 * Performs HTTP GETs that carry a fixed set of client headers. download decodes the whole body as
 * UTF-8 text, while downLoadBitMap turns it into a bitmap that can also be saved and scaled. Both
 * go through the private get, which reads the full body into memory. Both turn URI and I/O
 * failures into MyConnErrorException, whose text is the cause's message followed by a network
 * hint.
 */
package cn.com.landeto.paituo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * 使用Http GET 取得返回结果或图片
 */
public class HttpDownloader {

	public String download(String urlstr, String deviceId) throws MyConnErrorException {
		return download(urlstr, deviceId, false);
	}

	/**
	 * @param encode 地址未经编码时为true，先把不能出现在地址里的字符编码
	 */
	public String download(String urlstr, String deviceId, boolean encode) throws MyConnErrorException {
		try {
			if (encode) {
				URL u = new URL(urlstr);
				// Rebuilding through the multi-argument URI constructor percent-encodes characters
				// not allowed in a URL, and toASCIIString escapes non-ASCII text; for example, a
				// space in the path becomes %20.
				urlstr = new URI(u.getProtocol(), u.getAuthority(), u.getPath(), u.getQuery(), u.getRef()).toASCIIString();
			}
			return new String(get(urlstr, deviceId), "UTF-8");
		} catch (URISyntaxException e) {
			throw new MyConnErrorException(e.getMessage() + " 下载数据失败，请检查您的网络！");
		} catch (IOException e) {
			throw new MyConnErrorException(e.getMessage() + " 下载数据失败，请检查您的网络！");
		}
	}

	/**
	 * 下载图片。给出宽高时缩放；给出目录时存为 目录+id+".jpg"
	 */
	public static Bitmap downLoadBitMap(String urlstr, String sdCardImagePath, int id, Integer width, Integer height) throws MyConnErrorException {
		byte[] data;
		try {
			// Image requests send an empty DEVICEID header.
			data = get(urlstr, "");
		} catch (IOException e) {
			throw new MyConnErrorException(e.getMessage() + " 下载图片失败，请检查您的网络！");
		}
		Bitmap bitmap = null;
		// With a directory, the bytes are written first and decoded back from that file by
		// FileUtil.resizeBitmap; if that gives null, the in-memory bytes are decoded instead.
		if (sdCardImagePath != null) {
			FileUtil.saveFile(data, sdCardImagePath, String.valueOf(id));
			bitmap = FileUtil.resizeBitmap(new File(sdCardImagePath + id + ".jpg"));
		}
		if (bitmap == null)
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		// Scaling needs both width and height; with only one of them, the bitmap keeps its decoded
		// size.
		if (bitmap != null && width != null && height != null)
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
		return bitmap;
	}

	/**
	 * GET，请求头与HttpUploader.getConnection相同
	 */
	private static byte[] get(String urlstr, String deviceId) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(urlstr).openConnection();
		con.setRequestMethod("GET");
		con.setRequestProperty("CLIENTVER", "android V1.0");
		con.setRequestProperty("DEVICEID", deviceId);
		con.setRequestProperty("VERSIONNAME", "android-vs1.0");
		con.setRequestProperty("CHANNELNAME", "photoapp");
		con.setRequestProperty("Connection", "Keep-Alive");
		con.setRequestProperty("Charset", "UTF-8");
		con.setDoInput(true);
		con.setUseCaches(false);
		// For an error status such as 404, getInputStream throws, so callers see a failed
		// download; inputStream2Byte closes the stream after reading.
		return CommonUtils.inputStream2Byte(con.getInputStream());
	}
}
