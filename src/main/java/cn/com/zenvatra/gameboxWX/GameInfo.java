/*
 * Shows a single game's detail page as the whole activity content. One shared instance is returned
 * by getGameInfo, and each call to loadContext rebuilds the page through a new GameBarInfo that is
 * tied to the list row's GameBar. loadContext then adds the description, a back button that
 * returns to the game list, the title and an ad.
 */
package cn.com.zenvatra.gameboxWX;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.zenvatra.gamebox.GameBoxMain;
import cn.com.zenvatra.gamebox.MyR;

import java.util.ArrayList;
import java.util.HashMap;

public class GameInfo {
	
	private static GameInfo gi = null;
	
	GameBoxMain gameBoxMain;
	
	static int c = 0;
	
	ArrayList<HashMap<String, String>> AllGameList;
	
	View gameInfo;
	
	HashMap<String, String> map;
	
	GameBarInfo gBarInfo;
	GameBar gameBarOri;
	
	static int isRestored = -1;
	
	private int gid = 0;
	
	
	/**
	 * Every call, not only the first, resets isRestored to -1 and FinalVariable.WHERE to 1.
	 */
	public static synchronized GameInfo getGameInfo(){
		if(gi==null){
			gi = new GameInfo();
		}
		isRestored = -1;
		FinalVariable.WHERE = 1;
		return gi;
	}
	
	public void setGID(int id){
		this.gid = id;
	}
	
	public void loadContext(GameBoxMain gameBoxMain,HashMap<String, String> hmap,GameBar gBar){
		
		FinalVariable.WHERE = 1;
		this.gameBoxMain = gameBoxMain;
		map = hmap;
		this.gameBarOri = gBar;
		
		gBarInfo = new GameBarInfo(gameBoxMain, gameBarOri);
		
		// The previous gameInfo view is passed only as convertView, which GameBarInfo.getView
		// ignores; a new layout is built each time.
		gameInfo = gBarInfo.getView(map, gameInfo);
				
		//游戏ID
		this.setGID(gBarInfo.gid);
				
		//游戏介绍
		TextView gInfo = (TextView) gameInfo.findViewById(MyR.getId("gb_m_gameInfo"));
		gInfo.setVisibility(TextView.VISIBLE);
		gInfo.setText("游戏介绍 : \n"+map.get("gamecomm").toString());
		
		//返回按钮
		Button close = (Button) gameInfo.findViewById(MyR.getId("gb_m_b_close"));
		close.setBackgroundResource(MyR.getDrawable("gb_m_backimage"));//设置背景
		close.setOnClickListener(new backListener());
		close.setVisibility(Button.VISIBLE);
		
		TextView textView=(TextView)gameInfo.findViewById(MyR.getId("gb_m_tv_menu"));
		textView.setText(gBarInfo.gamename);
		
		gameBoxMain.setContentView(gameInfo);
		
		//广告商
		new CommFun().addAd(gameBoxMain, gameInfo);	
		
	}
	
	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	class backListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			MyViewManager.manager.showAllGames();
		}
		
	}	

}
