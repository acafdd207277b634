/*
 * Builds and shows the full game list screen as a process-wide singleton, and handles taps on its
 * rows. loadContext inflates the list layout and either creates the shared static adapter or hands
 * the newly loaded rows to the existing one. It then registers the view with MyView for reuse and
 * makes it the activity's content. A tap on the row with gameid -1000 asks MyViewManager.manager
 * for the next page, whose handler later calls loadContext again with the additions; any other tap
 * opens GameInfo. OldListY carries the tapped row's screen position between those two calls.
 */
package cn.com.zenvatra.gameboxWX;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zenvatra.gamebox.GameBoxMain;
import cn.com.zenvatra.gamebox.MyR;

import java.util.ArrayList;
import java.util.HashMap;

public class MainPage {
	private static MainPage mp = null;
	View view;
	private GameBoxMain gameBoxMain;
	ArrayList<HashMap<String, String>> AllGamesList;
	Handler handler;
	int po;
	int OldListY;
	String GameBoxData = "GameBoxDataFile";
	int Offset = 78;
	/**
	 * Static so that a later loadContext can pass new rows to the same adapter instead of building
	 * a new one.
	 */
	static Madapter madapter = null;

	public static synchronized MainPage getMainPage() {
		if (mp == null) {
			mp = new MainPage();
		}
		// Resets FinalVariable.WHERE to 0 on every call, not only when the instance is created.
		FinalVariable.WHERE = 0;
		return mp;
	}

	public void loadContext(GameBoxMain gameBoxMain,
			ArrayList<HashMap<String, String>> List,
			ArrayList<HashMap<String, String>> Listadd) {
		System.out.println("MainPage.loadContext");
		// 显示全部游戏页面
		this.AllGamesList = List;
		this.gameBoxMain = gameBoxMain;
		LayoutInflater mInflater = (LayoutInflater) gameBoxMain
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = mInflater.inflate(
				MyR.getLayout("gb_m_lo_gamelist"), null);
		TextView m_tv_menu = (TextView) view.findViewById(MyR.getId("gb_m_tv_menu"));
        m_tv_menu.setText(GameBoxMain.Main_Title);

		ListView newList = (ListView) view.findViewById(MyR.getId("gb_m_MainPageGrid"));
		int postion = -1;
		// In the paging case the list already holds the new rows, so the first new row is at size
		// minus added count; e.g. 10 old rows plus 5 new rows and the sentinel give 16 - 6 = 10.
		if (madapter != null && Listadd != null) {
			madapter.addList(Listadd);
			postion = AllGamesList.size() - Listadd.size();
		} else {
			madapter = new Madapter(gameBoxMain, AllGamesList, 5);
		}
		newList.setAdapter(madapter);
		newList.setOnItemClickListener(new CateItemClickListener(AllGamesList));
		// Scrolls the first new row to the screen offset saved when the sentinel row was tapped.
		if (postion != -1)
			newList.setSelectionFromTop(postion, OldListY);

		MyView.getMyViewClass().addMyView(
				"http://games.portal.example/uchome/game.php?output=json", view);
		gameBoxMain.setContentView(view);

		new CommFun().addAd(gameBoxMain, view);
	}

	public void showRefreshPage() {
		String Jsondata = new MyJson(gameBoxMain)
				.getJsonData("http://games.portal.example/uchome/game.php?output=json")
				.toString();
		if (!Jsondata.equals("")) {
			String url = "http://games.portal.example/uchome/game.php?output=json";
			MyView.getMyViewClass().delMyView(url);
			CommFun.JsonDel(GameBoxData);
			new MyViewManager(gameBoxMain).showAllGames();
		} else {
			Toast.makeText(gameBoxMain, "网络连接失败", Toast.LENGTH_LONG).show();
		}
	}

	/* 为listview加入点击事件 */
	class CateItemClickListener implements AdapterView.OnItemClickListener {
		private ArrayList<HashMap<String, String>> dm;

		public CateItemClickListener(ArrayList<HashMap<String, String>> data) {
			this.dm = data;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int[] Pos = { -1, -1 };
			view.getLocationOnScreen(Pos);
			// Saved so that loadContext can place the first newly added row at this offset once
			// the next page arrives.
			OldListY = Pos[1] - Offset;
			System.out.println("onItemClick:  " + position);
			HashMap<String, String> m = dm.get(position);
			String gid = m.get("gameid").toString();
			if (Integer.parseInt(gid) == -1000) {
				madapter.gameMore.showBar();
				MyViewManager.manager.newPage();
			} else {
				GameInfo gi = GameInfo.getGameInfo();
				gi.setGID(Integer.parseInt(gid));
				gi.loadContext(gameBoxMain, m, madapter.getGameBar(position));
			}
		}
	}
}
