/*
 * Reports, through ConnectivityManager, whether the device has an active network that is
 * connected.
 */
package cn.com.landeto.paituo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class HttpUtils {

	/**
	 * 有已连接的网络时返回true
	 */
	public static boolean isNetworkAvailable(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Having no active network gives null, which counts as unavailable.
		return info != null && info.isConnected();
	}
}
