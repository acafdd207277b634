/*
 * Adapter for the messages of one private conversation, inflating a fresh pm_dialog_item row for
 * each position. Each row loads the sender's avatar in the background and sizes it to half of
 * THUMB_W. Both the avatar and the name route to tab 3 of Zenvatra for your own id, or to the
 * sender's profile otherwise. The ismy flag picks the label and colors: the other party's messages
 * show their name, and your own show the myReplywithcolon string in a lighter blue.
 */
package cn.com.landeto.paituo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.landeto.paituo.bean.Pmessage;
import cn.com.landeto.paituo.main.Zenvatra;
import cn.com.landeto.paituo.main.OthersProfileActivity;
import cn.com.landeto.paituo.main.PmDialogActivity;
import cn.com.landeto.paituo.util.DownloadImageAsync;
import cn.com.landeto.paituo.util.FileUtil;
import cn.com.landeto.paituo.vertical.R;

import java.util.List;

public class PmDialogAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final Context c;
	private final List<Pmessage> list;

	public PmDialogAdapter(Context c, List<Pmessage> list, PmDialogActivity pmd) {
		inflater = LayoutInflater.from(c);
		this.c = c;
		this.list = list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Pmessage pm = list.get(position);
		// Since a new row is inflated on each call, the sender branch below can leave the name
		// color at the layout default without any risk of it carrying over from a reply row.
		View view = inflater.inflate(R.layout.pm_dialog_item, null);
		ImageView iv = (ImageView) view.findViewById(R.id.pm_dialog_avatar);
		TextView formname = (TextView) view.findViewById(R.id.pm_dialog_fromname);
		TextView formms = (TextView) view.findViewById(R.id.pm_dialog_fromn_ms);
		TextView msdate = (TextView) view.findViewById(R.id.pm_dialog_fromn_date);

		String filePath = FileUtil.getSdcardImagesPath("/avatar", true);
		new DownloadImageAsync(iv, pm.getAvatar(), pm.getMsgfromid(), filePath).execute("");

		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Your own id goes to tab 3 of Zenvatra and clears the activities above it; any
				// other sender opens their profile.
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

		// Square avatar with each side half of THUMB_W, using integer division.
		iv.setLayoutParams(new RelativeLayout.LayoutParams(Zenvatra.THUMB_W / 2, Zenvatra.THUMB_W / 2));

		// Same routing as the avatar, so tapping either view leads to the same screen.
		formname.setOnClickListener(new View.OnClickListener() {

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


		// An ismy of 0 marks a message from the other party; any other value is treated as your
		// own reply.
		if (pm.getIsmy() == 0) {
			// The ternary wraps only the name, so a null name gives empty text and a name "x"
			// gives "x :".
			formname.setText(pm.getName() == null ? "" : pm.getName() + " :");
			formms.setTextColor(Color.parseColor("#223C55"));
		} else {
			formname.setText(c.getText(R.string.myReplywithcolon));
			formname.setTextColor(Color.parseColor("#547FA9"));
			formms.setTextColor(Color.parseColor("#547FA9"));
		}

		formms.setText(pm.getMessage());
		// The date and the time are joined with one space.
		msdate.setText(pm.getDateline() + " " + pm.getDatelinetime());
		return view;
	}
}
