/*
 * Lists the user's albums for viewing. Each row has a cover, the name with its picture count, the
 * update time, and a spinner holding a privacy choice from authArray. Unlike the other album list,
 * rows are reused, and each call resets every field, the spinner adapter and the view id. The
 * row's id is set to its album id, so whoever handles the row can tell the album from the view.
 */
package cn.com.landeto.paituo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.landeto.paituo.bean.ViewAlbum;
import cn.com.landeto.paituo.util.DownloadImageAsync;
import cn.com.landeto.paituo.util.FileUtil;
import cn.com.landeto.paituo.vertical.R;

import java.util.List;

public class MyproViewAlbumAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ViewAlbum> list;
	private String domain;
	private int width;
	private int height;
	private final Context c;
	private String[] authArray;
	

	public MyproViewAlbumAdapter(Context c, List<ViewAlbum> list, String domain, int heightBac, int albumWidth, String[] authArray){
	
		this.inflater = LayoutInflater.from(c);
		this.c = c;
		this.list = list;
		this.domain = domain;
		 final Drawable d = c.getResources().getDrawable(R.drawable.myprofile_view_xiangku_bg);
		 // The cover is 37 narrower than the minimum width of the myprofile_view_xiangku_bg
		 // drawable; a 200-wide drawable gives 163.
		 width = d.getMinimumWidth() - 37;
		  // Integer division runs first: albumWidth 150 gives 37*3 = 111, not 112.
		  height = albumWidth /4 *3;
				 this.authArray = authArray;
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
			// Recycled rows are reused. Every field below is set again, so nothing from the
			// previous album stays visible, apart from a cover download that may still be running.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.myprofile_viewalbum_item, null);
			}
			final ViewAlbum va = list.get(position);
			 ImageView iv = (ImageView)convertView.findViewById(R.id.myprofile_view_photo);
			 TextView tname = (TextView)convertView.findViewById(R.id.myprofile_view_albumname);
			 TextView tdate = (TextView)convertView.findViewById(R.id.myprofile_view_albumdate);
			 
			 Spinner spinner = (Spinner)convertView.findViewById(R.id.myprofile_view_spinner);
			 // Not focusable, so taps on the row still reach the list item. A focusable child in a
			 // row would take that focus away.
			 spinner.setFocusable(false);
			 // A new adapter is built for each row from the same authArray, and its selection is
			 // then set from the album's friend value.
			 ArrayAdapter<String> adapter = new ArrayAdapter<String>(c, android.R.layout.simple_spinner_item, authArray);
			 spinner.setAdapter(adapter);
			 // friend 0 selects the first entry and any other value the second, so authArray needs at
			 // least two entries.
			 if(va.getFriend() == 0){
				 spinner.setSelection(0);
			 }else{
				 spinner.setSelection(1);
			 }
			 tname.setText(va.getAlbumname() + "(" + va.getPicnum() + ")");
			 tdate.setText(va.getUpdatetime());
			 final String imgFilePath = FileUtil.getSdcardImagesPath("/album", true);
			 iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			 new DownloadImageAsync(iv, domain + va.getPic(), va.getAlbumid(),imgFilePath).execute("");
			 iv.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			 // The row's view id becomes the album id, so code given only the view can get the
			 // album it shows.
			 convertView.setId(va.getAlbumid());
		return convertView;
	}

}
