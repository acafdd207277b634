/*
 * Shows a profile's albums as rows, each with a cover picture and the album name with its picture
 * count. The cover size comes from the screen height in the constructor. Covers load in the
 * background into the album image folder only when an album has pictures, and the row name is
 * shortened.
 */
package cn.com.landeto.paituo.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.landeto.paituo.bean.Album;
import cn.com.landeto.paituo.bean.MyProfile;
import cn.com.landeto.paituo.util.DownloadImageAsync;
import cn.com.landeto.paituo.util.FileUtil;
import cn.com.landeto.paituo.vertical.R;

import java.util.List;

public class MyproAlbumAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Album> list;
	private String domain;
	/**
	 * Cover height, one fifth of the screen height. The width is 4/3 of this.
	 */
	private int heightAblum;
	
	
	public MyproAlbumAdapter(Context c, MyProfile myProfile, String domain, int height, int width) {
		this.inflater = LayoutInflater.from(c);
		this.list = myProfile.getAlbumList();
		this.domain = domain;
		 final DisplayMetrics dm = c.getResources().getDisplayMetrics(); 
		 // An 800-pixel-tall screen gives 160 high and 213 wide, since 160*4/3 = 213 after integer
		 // division.
		 heightAblum = dm.heightPixels / 5;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Each row is inflated and filled in afresh, so that a recycled one keeps nothing of the
		// item it showed before, not even a picture that is still loading for it.
		final Album al = list.get(position);
		convertView = inflater.inflate(R.layout.myprofile_item, null);
		ImageView iv = (ImageView)convertView.findViewById(R.id.profile_item_pic);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setLayoutParams(new LinearLayout.LayoutParams(heightAblum*4/3, heightAblum));
		TextView tv = (TextView)convertView.findViewById(R.id.profile_item_text);
		// The nopic placeholder is always set as the background, so an empty album still shows
		// something and a cover that is loading sits on top of it.
		iv.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.nopic));
		// Albums with 0 pictures start no download and keep only the placeholder.
		if(al.getPicnum() != 0){
			final String imgFilePath = FileUtil.getSdcardImagesPath("/album", true);
			new DownloadImageAsync(iv, domain + al.getPic(), al.getAlbumid(),imgFilePath).execute("");
		}
		String name = al.getAlbumname();
		// Names of 6 or more characters keep their first 6 and get ..., so a 6-character name also
		// gains the dots. For example, a 9-character name shown with 12 pictures reads as its
		// first 6 characters, then ...(12).
		if(name.length() >= 6){
			name = name.substring(0, 6) + "...";
		}
		tv.setText(name + "(" + al.getPicnum() + ")");
		return convertView;
	}

}
