/*
 * Gets the system WifiManager once at construction and reports only whether Wi-Fi is switched on,
 * not whether it is connected.
 */
package cn.com.landeto.paituo.util;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * WIFI状态
 */
public class WifiAdmin {
	private WifiManager wifiManager;

	public WifiAdmin(Context c) {
		wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * WIFI是否打开
	 */
	public boolean isOpen() {
		return wifiManager.isWifiEnabled();
	}
}
