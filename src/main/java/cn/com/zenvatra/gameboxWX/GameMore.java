/*
 * Builds the trailing "load more" row of the game list, with its progress spinner hidden. The
 * adapter keeps the built view in gameDetail and reuses it, and showBar later reveals the spinner
 * and switches the row's text to the loading label.
 */
package cn.com.zenvatra.gameboxWX;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.zenvatra.gamebox.GameBoxMain;
import cn.com.zenvatra.gamebox.MyR;

import java.util.HashMap;

public class GameMore {
	
	GameBoxMain gameBoxMain;
	
	
	View gameDetail;
	
	HashMap<String, String> map;
	
	
	public GameMore(GameBoxMain gameBoxMain){
		this.gameBoxMain = gameBoxMain;
		mContext = gameBoxMain;
	}
	
	

	ProgressBar mBar;
    
    private Context mContext;
	
    		
	
	
	/**
	 * Returns null when map is null; otherwise a new layout is inflated and convertView is
	 * ignored.
	 */
	public View getView(HashMap<String, String> map, View convertView){
		if(map!=null){			
			this.map = map;
			
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			View view = mInflater.inflate(MyR.getLayout("gb_m_lo_more"), null); 
			
			//加载中...图片
			mBar = (ProgressBar) view.findViewById(MyR.getId("gb_m_progressBar1"));
			 mBar.setVisibility(ProgressBar.INVISIBLE);
			 
			 gameDetail = view;
			 
			 return view;
		}else{
			return null;
		}
	
	}
	
	//显示图片
	public void showBar(){
		
		// Looks the spinner up again from gameDetail if it was never assigned, which requires
		// getView to have built gameDetail.
		if(mBar==null){
			mBar = (ProgressBar) gameDetail.findViewById(MyR.getId("gb_m_progressBar1"));
		}
		mBar.setVisibility(ProgressBar.VISIBLE);
		
		TextView tv_more = (TextView) gameDetail.findViewById(MyR.getId("gb_m_tv_more"));
		tv_more.setText("加载中...");
	}
}
