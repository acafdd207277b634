/*
 * Lists private message threads. Each row shows the sender's avatar, the sender's name, the date,
 * the number of messages in the thread in brackets, and a message text. The adapter holds the
 * caller's list itself, so remove changes that list and refreshes the view. Tapping an avatar
 * opens either the user's own tab or the sender's profile.
 */
package cn.com.landeto.paituo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.landeto.paituo.bean.Pmessage;
import cn.com.landeto.paituo.bean.Preply;
import cn.com.landeto.paituo.main.Zenvatra;
import cn.com.landeto.paituo.main.OthersProfileActivity;
import cn.com.landeto.paituo.util.DownloadImageAsync;
import cn.com.landeto.paituo.util.FileUtil;
import cn.com.landeto.paituo.vertical.R;

import java.util.List;

/**
 * 点击我的消息的listview item的adapter
 */
public class MypmMoreAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context c;
	/**
	 * The same list object the caller passed in. getCount reads its size on every call, so changes
	 * made through remove show at once.
	 */
	private List<Pmessage> list;

	public MypmMoreAdapter(Context c, List<Pmessage> pmList) {
		this.inflater = LayoutInflater.from(c);
		this.c = c;
		this.list = pmList;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Drops the entry at position from the shared list and then notifies the list view. Without
	 * that notice, the view would keep drawing the old rows.
	 */
	public void remove(int position) {
		list.remove(position);
		notifyDataSetChanged();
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
		final Pmessage pm = list.get(position);
		// A new row is inflated on every call and convertView is ignored, so no stale avatar or
		// click listener carries over from a recycled row.
		View view = inflater.inflate(R.layout.pm_item, null);
		ImageView iv = (ImageView) view.findViewById(R.id.pm_avatar);
		TextView formname = (TextView) view.findViewById(R.id.pm_fromname);
		TextView formms = (TextView) view.findViewById(R.id.pm_fromn_ms);
		TextView msdate = (TextView) view.findViewById(R.id.pm_fromn_date);
		TextView pm_num = (TextView) view.findViewById(R.id.pm_num);
		String imgFilePath = FileUtil.getSdcardImagesPath("/avatar", true);
		new DownloadImageAsync(iv, pm.getAvatar(), pm.getMsgfromid(), imgFilePath).execute("");
		// A sender id of 0 gets no tap action on its avatar.
		if (pm.getMsgfromid() != 0) {
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Your own id opens tab 3 of Zenvatra with CLEAR_TOP; any other id opens that
					// sender's profile.
					if(pm.getMsgfromid() == Zenvatra.CURRENT_USER_ID){
						final Intent t = new Intent(c, Zenvatra.class);
						t.putExtra("tabIndex", 3);
						t.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						c.startActivity(t);
					} else {
					Intent t = new Intent(c, OthersProfileActivity.class);
					t.putExtra("uid", pm.getMsgfromid());
					t.putExtra("username", pm.getName());
					c.startActivity(t);
					}
				}
			});
		}
		// Square thumbnail, half of Zenvatra.THUMB_W on each side; a THUMB_W of 120 gives 60 by
		// 60.
		iv.setLayoutParams(new RelativeLayout.LayoutParams(Zenvatra.THUMB_W / 2, Zenvatra.THUMB_W / 2));
		formname.setText(pm.getName() + " ");
		msdate.setText(pm.getDateline());
		pm_num.setText(" (" + pm.getTalknum() + ")");
		// When the thread holds exactly one reply, that reply's text is shown. With none or
		// several, the message's own text is used.
		if (pm.getReplayList().size() == 1) {
			final Preply reply = pm.getReplayList().get(0);
			formms.setText(reply.getMessage());
		} else {
			formms.setText(pm.getMessage());
		}
		return view;
	}

}
