/*
 * Adapter for a list of Smessage entries shown by MysmMoreActivity, building each row from a newly
 * inflated sm_more_item layout. Each row loads the author's avatar in the background into an
 * "/avatar" folder from FileUtil. Tapping the avatar or the name opens either tab 3 of Zenvatra or
 * the author's profile. Tapping the delete area passes the row's note id and position back to the
 * activity and then calls its delMsg. Rows of type piccomment or clickpic also show a photo
 * thumbnail and content text, and the thumbnail opens the photo detail screen.
 */
package cn.com.landeto.paituo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.landeto.paituo.bean.AlbumPic;
import cn.com.landeto.paituo.bean.Smessage;
import cn.com.landeto.paituo.main.Zenvatra;
import cn.com.landeto.paituo.main.MysmMoreActivity;
import cn.com.landeto.paituo.main.OthersProfileActivity;
import cn.com.landeto.paituo.main.ViewPhotoDetailActivity;
import cn.com.landeto.paituo.util.DownloadImageAsync;
import cn.com.landeto.paituo.util.FileUtil;
import cn.com.landeto.paituo.vertical.R;

import java.util.List;

public class MysmMoreAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final Context c;
	private final List<Smessage> list;
	/**
	 * Activity whose noteid and position fields the delete handler sets before calling delMsg on
	 * it.
	 */
	private final MysmMoreActivity mma;

	public MysmMoreAdapter(Context c, List<Smessage> list, MysmMoreActivity mma) {
		inflater = LayoutInflater.from(c);
		this.c = c;
		this.list = list;
		this.mma = mma;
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
	public View getView(final int p, View convertView, ViewGroup parent) {
		final Smessage sm = list.get(p);
		// A new row is inflated on every call and convertView is ignored, so each row starts from
		// the layout defaults and needs no reset from an earlier position.
		View view = inflater.inflate(R.layout.sm_more_item, null);
		ImageView iv = (ImageView) view.findViewById(R.id.sm_avatar);
		ImageView iv2 = (ImageView) view.findViewById(R.id.sm_content_pic);
		TextView formname = (TextView) view.findViewById(R.id.sm_fromname);
		TextView formms = (TextView) view.findViewById(R.id.sm_fromn_ms);
		TextView msdate = (TextView) view.findViewById(R.id.sm_fromn_date);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.sm_del_layout);
		final TextView tcontent = (TextView) view.findViewById(R.id.sm_content);
		String filePath = FileUtil.getSdcardImagesPath("/avatar", true);

		// The avatar download starts on each call, with the author id and the avatar folder path
		// passed along with the URL.
		new DownloadImageAsync(iv, sm.getAvatar(), sm.getAuthorid(), filePath).execute("");
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping your own avatar returns to tab 3 of Zenvatra and clears the activities
				// above it. Tapping any other author opens their profile by uid and name.
				if (sm.getAuthorid() == Zenvatra.CURRENT_USER_ID) {
					Intent t = new Intent(c, Zenvatra.class);
					t.putExtra("tabIndex", 3);
					t.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					c.startActivity(t);
				} else {
					Intent t = new Intent(c, OthersProfileActivity.class);
					t.putExtra("uid", sm.getAuthorid());
					t.putExtra("username", sm.getName());
					c.startActivity(t);
				}
			}
		});

		// The avatar is a square half of THUMB_W on each side, using integer division, so a
		// THUMB_W of 201 gives 100 by 100.
		iv.setLayoutParams(new RelativeLayout.LayoutParams(Zenvatra.THUMB_W / 2, Zenvatra.THUMB_W / 2));
		TextView sm_pic = (TextView) view.findViewById(R.id.sm_pic);

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are written before delMsg runs, so the activity holds this row's id
				// and list position when the delete starts.
				mma.noteid = sm.getId();
				mma.position = p;
				mma.delMsg();
			}
		});

		// Only the piccomment and clickpic types show the picture and content; every other type
		// hides the whole sm_wrap_layouts block.
		if (sm.getType().equals("piccomment") || "clickpic".equals(sm.getType())) {
			String filePaths = FileUtil.getSdcardImagesPath("/album", true);
			iv2.setVisibility(View.VISIBLE);
			iv2.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// The photo URL is a fixed base plus the message's file path, cached in the "/album"
			// folder and keyed by the picture id.
			new DownloadImageAsync(iv2, "http://photos.example/uchome/" + sm.getFilepath(), sm.getPicId(),
					filePaths).execute("");
			iv2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(c, ViewPhotoDetailActivity.class);
					AlbumPic ap = new AlbumPic();
					ap.setPicId(sm.getPicId());
					// If the note contains the sm_reply_msg text, the photo is treated as the
					// author's; otherwise the message's uid is used as the owner.
					if (sm.getNote().indexOf(c.getString(R.string.sm_reply_msg)) > -1) {
						ap.setUid(sm.getAuthorid());
					} else {
						ap.setUid(sm.getUid());
					}
					intent.putExtra("AlbumPic", ap);
					c.startActivity(intent);
				}
			});

			tcontent.setText(sm.getContent());
			tcontent.setVisibility(View.VISIBLE);
		} else {
			((RelativeLayout) view.findViewById(R.id.sm_wrap_layouts)).setVisibility(View.GONE);
		}
		// Applied in both branches, so the picture view is sized even when its block is hidden.
		iv2.setLayoutParams(new RelativeLayout.LayoutParams(Zenvatra.THUMB_W / 2, Zenvatra.THUMB_W / 2));
		// The name uses the same routing as the avatar: your own id goes to tab 3 of Zenvatra, and
		// any other id opens that author's profile.
		formname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sm.getAuthorid() == Zenvatra.CURRENT_USER_ID) {
					Intent t = new Intent(c, Zenvatra.class);
					t.putExtra("tabIndex", 3);
					t.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					c.startActivity(t);
				} else {
					Intent t = new Intent(c, OthersProfileActivity.class);
					t.putExtra("uid", sm.getAuthorid());
					t.putExtra("username", sm.getName());
					c.startActivity(t);
				}
			}
		});

		// A null name shows as empty text rather than the word null.
		formname.setText(sm.getName() == null ? "" : sm.getName());
		formms.setText(sm.getNote());
		// A null text becomes empty and ntxt is appended with no separator, so "abc" and "def"
		// show as "abcdef".
		sm_pic.setText((sm.getText() == null ? "" : sm.getText()) + sm.getNtxt());
		msdate.setText(sm.getDateline());
		return view;
	}
}
