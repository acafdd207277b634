/*
 * Runnable that reports an action name plus the current user id to a statistics URL through one
 * HttpDownloader call, logging connection errors instead of throwing.
 */
package cn.com.landeto.paituo.util;

import android.util.Log;

import cn.com.landeto.paituo.main.Zenvatra;

/**
 * 使用该类，发送统计数据
 *
 */
public class StatisticsThread implements Runnable {
	private String action;

	public StatisticsThread(String action) {
		this.action = action;
	}

	public void run() {
		try {

			HttpDownloader httpDownload = new HttpDownloader();
			// replace applies only to the second literal, which holds the {?} placeholder.
			final String statUrl = "http://app.example/uchome/"
					+ "phone.php?do=feedlogstat&ac={?}&uid=".replace("{?}", action) + Zenvatra.CURRENT_USER_ID;
			httpDownload.download(statUrl, "");

		} catch (MyConnErrorException e) {
			Log.d("ExitThread", e.getMessage());
		}

	}

}
