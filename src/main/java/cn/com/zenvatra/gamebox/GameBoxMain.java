/*
 * The game box's entry activity. It records the device id and SD card root in FinalVariable,
 * empties the view list and shows the game list through MyViewManager. Back on the detail page
 * returns to the list, and the menu reloads the list through MainPage. onCreate must run before
 * the other handlers, because they rely on manager and on the values it sets.
 */
package cn.com.zenvatra.gamebox;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import cn.com.zenvatra.gameboxWX.FinalVariable;
import cn.com.zenvatra.gameboxWX.MainPage;
import cn.com.zenvatra.gameboxWX.MyView;
import cn.com.zenvatra.gameboxWX.MyViewManager;

/*
 * 游戏盒子主界面
 */
public class GameBoxMain extends Activity {
	public static String Main_Title = "游戏盒子";
	private MyViewManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A null id is replaced by the fixed string "123456789", so later requests never send a
		// null device id.
		if (tm.getDeviceId() != null) {
			FinalVariable.deviceID = tm.getDeviceId();
		} else {
			FinalVariable.deviceID = "123456789";
		}
		FinalVariable.SDPATH = Environment.getExternalStorageDirectory() + "/";

		MyView.getMyViewClass().clearViewList();
		manager = new MyViewManager(this);
		manager.showAllGames();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 详情页返回游戏列表，列表页退出游戏盒子
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& FinalVariable.WHERE == 1) {
			manager.showAllGames();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The icon id comes from MyR by name, so a missing drawable gives 0.
		menu.add(0, 0, 0, "刷新").setIcon(MyR.getDrawable("refresh_menu"));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 刷新：重新加载游戏列表
		MainPage.getMainPage().showRefreshPage();
		// Every item leads to the refresh, since the menu has only this one.
		return true;
	}
}
