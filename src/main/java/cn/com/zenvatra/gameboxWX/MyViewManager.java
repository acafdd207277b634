/*
 * Loads pages of the game list on background threads and hands them to MainPage through a Handler
 * created on the calling thread. showAllGames shows a cached view if MyView has one. Otherwise it
 * shows a refresh layout, fetches page 1 and posts 123. newPage fetches the next page, swaps the
 * trailing more-row for the new rows and posts 999. Both paths need the handler built by
 * showAllGames, and page and pageTotal are static, shared by every instance.
 */
package cn.com.zenvatra.gameboxWX;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import cn.com.zenvatra.gamebox.GameBoxMain;
import cn.com.zenvatra.gamebox.MyR;

import java.util.ArrayList;
import java.util.HashMap;

public class MyViewManager {

	/**
	 * Holds the most recently constructed instance; MainPage's row click calls newPage through it.
	 */
	static MyViewManager manager;
	private GameBoxMain gameBoxMain;
	ArrayList<HashMap<String, String>> showGamesList;
	ArrayList<HashMap<String, String>> showGamesAdd;
	HashMap<String, String> moreItem;
	Handler handler;
	int po;
	String GameBoxData = "GameBoxDataFile";
	static int page = 1, pageTotal = 1;

	public MyViewManager(GameBoxMain gameBoxMain) {
		this.gameBoxMain = gameBoxMain;
		manager = this;
		showGamesList = new ArrayList<HashMap<String, String>>();
		System.out.println("MyViewManager:  showGamesList：  "
				+ showGamesList.size());
		showGamesAdd = new ArrayList<HashMap<String, String>>();
		moreItem = new HashMap<String, String>();
		// Sentinel row appended while more pages remain; MainPage treats gameid -1000 as a request
		// for the next page.
		moreItem.put("gameid", "-1000");
	}

	public void newPage() {
		page++;
		Thread t = new Thread() {
			@Override
			public void run() {
				// Gives this worker thread a Looper so that the Toasts MyJson raises on failure
				// can be created here.
				Looper.prepare();
				MyJson json = new MyJson(gameBoxMain);
				StringBuilder builder = new StringBuilder();
				if (builder.toString().equals("")) {
					builder = json
							.getJsonData("http://games.portal.example/uchome/game.php?output=json&page="
									+ page);
					new CommFun().saveJson(builder.toString(), GameBoxData,
							gameBoxMain);
				}
				showGamesAdd = json.getDataList(builder, 5);
				// With pageTotal 3, for example, the sentinel follows pages 1 and 2, and page 3
				// ends the list.
				if (pageTotal > page)
					showGamesAdd.add(moreItem);
				System.out.println("newPage:  showGamesList：  "
						+ showGamesList.size());
				// Drops the last entry, which is the sentinel the previous page added, before the
				// new rows are appended.
				showGamesList.remove(showGamesList.size() - 1);
				for (int i = 0; i < showGamesAdd.size(); i++)
					showGamesList.add(showGamesAdd.get(i));
				Message msg = new Message();
				msg.what = 999;
				handler.sendMessage(msg);
			}
		};
		t.start();

	}

	/* 显示全部游戏页面 */
	public void showAllGames() {
		FinalVariable.WHERE = 0;
		String url = "http://games.portal.example/uchome/game.php?output=json";
		View v = MyView.getMyViewClass().getMyView(url);
		if (v != null) {
			gameBoxMain.setContentView(v);

		} else {
			gameBoxMain.setContentView(MyR.getLayout("gb_m_lo_refresh"));
			// Created on the calling thread, so loadContext runs there when the worker threads
			// post 123 or 999.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					MainPage mPage = MainPage.getMainPage();
					switch (msg.what) {
					case 123:
						mPage.loadContext(gameBoxMain, showGamesList, null);
						break;
					case 999:
						mPage.loadContext(gameBoxMain, showGamesList, showGamesAdd);
						break;
					default:
						break;
					}
				}
			};
			Thread t = new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					MyJson json = new MyJson(gameBoxMain);
					StringBuilder builder = new StringBuilder();
					page = 1;
					if (builder.toString().equals("")) {
						builder = json
								.getJsonData("http://games.portal.example/uchome/game.php?output=json&page="
										+ page);
						new CommFun().saveJson(builder.toString(),
								GameBoxData, gameBoxMain);
					}
					showGamesList = json.getDataList(builder, 5);
					pageTotal = json.getDataPge(builder);
					page = 1;
					// Only a total above 1 adds the sentinel; a failed parse gives 0, so no
					// more-row is added.
					if (pageTotal > page)
						showGamesList.add(moreItem);
					Message msg = new Message();
					msg.what = 123;
					handler.sendMessage(msg);
				}
			};
			t.start();
		}
	}

}
