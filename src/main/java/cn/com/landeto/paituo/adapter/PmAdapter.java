/*
 * Adapter for the list of private message conversations held by a PrivateMessage. Unlike the other
 * adapters, it reuses convertView and rebinds every field for the current position. Each bind
 * starts a background avatar download into the "/avatar" folder. Tapping the avatar opens tab 3 of
 * Zenvatra for your own id, or the sender's profile otherwise.
 */
package cn.com.landeto.paituo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.landeto.paituo.bean.Pmessage;
import cn.com.landeto.paituo.bean.PrivateMessage;
import cn.com.landeto.paituo.main.Zenvatra;
import cn.com.landeto.paituo.main.OthersProfileActivity;
import cn.com.landeto.paituo.util.DownloadImageAsync;
import cn.com.landeto.paituo.util.FileUtil;
import cn.com.landeto.paituo.vertical.R;

import java.util.List;

public class PmAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final Context c;
	private final List<Pmessage> list;

	public PmAdapter(Context c, PrivateMessage pmessage) {
		inflater = LayoutInflater.from(c);
		this.c = c;
		// The adapter keeps the list returned by getList and reads positions from it directly in
		// each callback.
		this.list = pmessage.getList();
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
		final Pmessage pm = list.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pm_item, null);
		}
		// A recycled row is filled again with the data of the current position
		ImageView iv = (ImageView) convertView.findViewById(R.id.pm_avatar);
		TextView formname = (TextView) convertView.findViewById(R.id.pm_fromname);
		TextView formms = (TextView) convertView.findViewById(R.id.pm_fromn_ms);
		TextView msdate = (TextView) convertView.findViewById(R.id.pm_fromn_date);
		TextView pm_num = (TextView) convertView.findViewById(R.id.pm_num);

		String filePath = FileUtil.getSdcardImagesPath("/avatar", true);
		// A new download is started on every bind, including rebinds of recycled rows, and is
		// keyed by the sender id.
		new DownloadImageAsync(iv, pm.getAvatar(), pm.getMsgfromid(), filePath).execute("");

		// The listener is replaced on each bind so that a recycled row opens the profile of the
		// sender it now shows.
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pm.getMsgfromid() == Zenvatra.CURRENT_USER_ID) {
					Intent t = new Intent(c, Zenvatra.class);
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

		// The trailing space keeps the name apart from the count text next to it.
		formname.setText(pm.getName() + " ");
		formms.setText(pm.getMessage());
		msdate.setText(pm.getDateline());
		// The count is wrapped in parentheses with a leading space, so a talknum of 5 shows as "
		// (5)".
		pm_num.setText(" (" + pm.getTalknum() + ")");
		return convertView;
	}
}
