/*
 * Game-box helpers that save and delete list json under SHLGameBox in the SD card root and redraw
 * the game list.
 */
package cn.com.zenvatra.gameboxWX;

import android.view.View;

import cn.com.zenvatra.gamebox.GameBoxMain;

import java.io.File;
import java.io.FileOutputStream;

public class CommFun {

	/* 广告商：本应用没有接入广告网络，页面不加广告 */
	public void addAd(GameBoxMain gameBoxMain, View v) {
	}

	/* 把游戏列表json数据保存到SD卡 SHLGameBox/<name> */
	public void saveJson(String json, String name, GameBoxMain gameBoxMain) {
		try {
			File dir = new File(FinalVariable.SDPATH + "SHLGameBox/");
			// mkdirs does nothing if the folder exists; a failed write is only printed, so callers
			// cannot tell that it failed.
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			out.write(json.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 删除保存的json数据 */
	public static void JsonDel(String name) {
		// Deleting a missing file just returns false, which is ignored.
		new File(FinalVariable.SDPATH + "SHLGameBox/" + name).delete();
	}

	/* 下载、安装状态变化后刷新游戏列表 */
	public static void updateListView() {
		// Relies on the static Madapter.madapter being set before any status change calls this.
		Madapter.madapter.notifyDataSetChanged();
	}
}
