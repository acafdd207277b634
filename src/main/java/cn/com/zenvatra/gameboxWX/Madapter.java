/*
 * Adapts a list of game maps into list rows. A row whose gameid is -1000 is drawn as the GameMore
 * footer, and every other row is drawn by a GameBar. The adapter caches the built views instead of
 * recycling convertView: GameBar objects are kept in mBars, and the one footer is reused while it
 * stays at the same position. addList appends a new page of data.
 */
package cn.com.zenvatra.gameboxWX;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.zenvatra.gamebox.GameBoxMain;

import java.util.ArrayList;
import java.util.HashMap;

public class Madapter extends BaseAdapter {
	
	/**
	 * Points to the most recently constructed adapter.
	 */
	static Madapter madapter;
	
	RelativeLayout lo_download;
	
	Button dosth;
	View gameDetail;
	
	public GameMore gameMore;
	
	ImageView[] starview = new ImageView[5];
	int star = 7;
	
	public static int typeid = 0;
	
	GameBoxMain gameBoxMain;
	
	int gid; //游戏的ID号

	private ArrayList<HashMap<String, String>> dataMap;
	private ArrayList<GameBar> mBars;
	
	HashMap<String, String> map;
	
	int gameMorePosition = 0;

	/**
	 * Copies the entries into its own list, so later addList calls do not change the caller's
	 * list; num is not used.
	 */
	public Madapter(GameBoxMain gameBoxMain, ArrayList<HashMap<String, String>> dm, int num) {
		this.gameBoxMain = gameBoxMain;
		
		madapter = this;
		
		dataMap = new ArrayList<HashMap<String,String>>();
		for(int i = 0; i<dm.size(); i++){
			dataMap.add(dm.get(i));
		}
		
		System.out.println("Madapter:  dataMap："+"  "+dataMap.size());
		
		mBars = new ArrayList<GameBar>();
	}	
	

	public void addList(ArrayList<HashMap<String, String>> listadd){
		System.out.println("addList:  listadd："+"  "+listadd.size());
		System.out.println("addList:  dataMap："+"  "+dataMap.size());
		// Removes the current last entry before appending, so a trailing placeholder row is
		// replaced by the new page; on an empty list remove(-1) throws.
		dataMap.remove(dataMap.size()-1);
		
		for(int i = 0; i<listadd.size(); i++){
			dataMap.add(listadd.get(i));
			System.out.print(i+"  ");
		}
		System.out.println();
		System.out.println("addList:  dataMap："+"  "+dataMap.size());
	}
	
	
	@Override
	public int getCount() {
		return dataMap.size();
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = null;
		if(dataMap==null) return null;
		HashMap<String, String> map = dataMap.get(position);	
		
		this.map = map;
		String gid = map.get("gameid").toString();
	    // gameid -1000 marks the footer row; its GameMore view is reused only if it was built for
	    // this same position, otherwise a new GameMore is built.
	    if(Integer.parseInt(gid)==-1000)
	    {
	    	if(gameMorePosition==position&&gameMore!=null)
	    	{
	    		view = gameMore.gameDetail; 	    		 
	    	}
	    	else
	    	{
	    		gameMore=new GameMore(gameBoxMain);
		    	
	    		gameMorePosition=position;
	    		
	    		view=gameMore.getView(map, convertView);
	    	}
	    }	    
		else{
			// Row views are cached in mBars by index; a position with no cached bar gets a new
			// GameBar added at the end of mBars, which then builds the row.
			if(getGameBar(position)!=null){
				view = getGameBar(position).gameDetail;				
			}else{
				GameBar gameBar = new GameBar(gameBoxMain);
				
				addGameBar(gameBar);
				view = gameBar.getView(map, convertView);
			}
		}
		return view;
	}
	
	/**
	 * Returns null for any index outside mBars instead of throwing.
	 */
	public GameBar getGameBar(int position){
		if(position<0||position>=mBars.size())
			return null;
		return mBars.get(position);
	}


	public void addGameBar(GameBar gameBar) {
		mBars.add(gameBar);
	}




}
