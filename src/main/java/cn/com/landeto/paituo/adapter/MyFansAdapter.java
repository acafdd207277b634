/*
 * Shows the list of the signed-in user's fans, and builds each row in the same way as the
 * followed-users list. Each row gets an avatar that loads in the background, a sex icon, the name,
 * and a follow-state label and button. Button and avatar taps go back to MyFansActivity. The
 * listeners write the row's uid and follow id into that activity's uid and followid fields, then
 * call update, addGuanzhu or cancelGuanZhu on it.
 */
package cn.com.landeto.paituo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.landeto.paituo.bean.MyConcernList;
import cn.com.landeto.paituo.main.Zenvatra;
import cn.com.landeto.paituo.main.MyFansActivity;
import cn.com.landeto.paituo.main.OthersProfileActivity;
import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.DownloadImageAsync;
import cn.com.landeto.paituo.util.FileUtil;
import cn.com.landeto.paituo.vertical.R;

import java.util.List;

/**
 * 我的粉丝的adapter
 */
public class MyFansAdapter extends BaseAdapter {

	private Context c;
	private LayoutInflater inflater;

	// 绑定到listview上的数据源
	private List<MyConcernList> list;
	/**
	 * Taken from the list once in the constructor, so getCount reports the size at construction
	 * time.
	 */
	private int count = 0;
	// 保存的高,宽。根据drawable图片而定
	private int width;

	private int height;
	private MyFansActivity mf;

	/**
	 * The avatar is 4/3 of pic_bg's minimum width wide and its minimum height less 12 high. For
	 * example, a 60 by 60 drawable gives an 80 by 48 box.
	 */
	public MyFansAdapter(Context c, List<MyConcernList> list, int w, int h, MyFansActivity mf) {
		inflater = LayoutInflater.from(c);
		this.c = c;
		this.list = list;
		Drawable d = c.getResources().getDrawable(R.drawable.pic_bg);
		height = d.getMinimumHeight() - 6;
		width = d.getMinimumWidth() * 4 / 3;
		height = height - 6;
		count = list.size();
		this.mf = mf;
	}

	@Override
	public int getCount() {
		return count;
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
		final MyConcernList l = list.get(position);
		final String sex = l.getSex();
		final int state = l.getFollowstat();
		convertView = inflater.inflate(R.layout.myfans_item, null);
		ImageView avatarImg = (ImageView) convertView.findViewById(R.id.myfans_item_pic);
		ImageView sexImg = (ImageView) convertView.findViewById(R.id.myfans_item_sex);
		ImageView cancelImg = (ImageView) convertView.findViewById(R.id.myfans_item_cancel);
		TextView nameTv = (TextView) convertView.findViewById(R.id.myfans_item_name);
		TextView infoTv = (TextView) convertView.findViewById(R.id.myfans_item_info);
		avatarImg.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		String imgFilePath = FileUtil.getSdcardImagesPath("/avatar", true);
		new DownloadImageAsync(avatarImg, l.getAvatar(), l.getFansUId(), imgFilePath).execute("");
		// Any sex value other than exactly 女 shows the male icon.
		if (sex.equals("女")) {
			sexImg.setImageResource(R.drawable.female);
		} else {
			sexImg.setImageResource(R.drawable.male);
		}
		nameTv.setText(l.getFansName());
		// States 0 and 2 lead to AddlListener, 1 to CancelGuanzhu and 3 to CancelListener. States
		// 2 and 3 use fan-specific button images. Any other state gets no label, image or click
		// action.
		if (state == 0) {// 未关注
			infoTv.setText(c.getResources().getString(R.string.info_no_follow));
			cancelImg.setImageResource(R.drawable.add_guanzhu);
			cancelImg.setOnClickListener(new AddlListener(l));
		} else if (state == 1) {// 已关注
			infoTv.setText(c.getResources().getString(R.string.info_followed));
			cancelImg.setImageResource(R.drawable.single_guanzhu);
			cancelImg.setOnClickListener(new CancelGuanzhu(l));
		} else if (state == 2) {// 跟随
			infoTv.setText(c.getResources().getString(R.string.info_following));
			cancelImg.setImageResource(R.drawable.myfans_bt_nothing);
			cancelImg.setOnClickListener(new AddlListener(l));
		} else if (state == 3) {// 相互
			infoTv.setText(c.getResources().getString(R.string.info_followeach));
			cancelImg.setImageResource(R.drawable.myfans_bt_each);
			cancelImg.setOnClickListener(new CancelListener(l));
		}
		// The user's own row loses its label, and its button becomes invisible, though it still
		// takes up space.
		if (l.getFansUId() == Zenvatra.CURRENT_USER_ID) {
			infoTv.setText("");
			cancelImg.setVisibility(View.INVISIBLE);
		}
		avatarImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Your own avatar returns to tab 3 of Zenvatra with CLEAR_TOP; others open
				// OthersProfileActivity with uid and username.
				if (l.getFansUId() == Zenvatra.CURRENT_USER_ID) {
					final Intent t = new Intent(c, Zenvatra.class);
					t.putExtra("tabIndex", 3);
					t.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					c.startActivity(t);
				} else {
					Intent t = new Intent(mf, OthersProfileActivity.class);
					t.putExtra("uid", l.getFansUId());
					t.putExtra("username", l.getFansName());
					mf.startActivity(t);
				}
			}
		});
		return convertView;
	}

	/**
	 * Set for mutual follows (state 3). It writes uid and followid into the activity fields shared
	 * by all rows, then calls update.
	 */
	class CancelListener implements View.OnClickListener {

		private MyConcernList l;

		public CancelListener(MyConcernList l) {
			this.l = l;
		}

		@Override
		public void onClick(View v) {
			mf.uid = l.getFansUId();
			mf.followid = l.getFollowId();
			mf.update();
		}
	}

	/**
	 * Set for states 0 and 2. It refuses to follow oneself with a toast. uid is written even then,
	 * but followid and addGuanzhu only when the ids differ.
	 */
	class AddlListener implements View.OnClickListener {

		private MyConcernList l;

		public AddlListener(MyConcernList l) {
			this.l = l;
		}

		@Override
		public void onClick(View v) {
			mf.uid = l.getFansUId();
			if (mf.uid == Zenvatra.CURRENT_USER_ID) {
				CommonUtils.T(c, R.string.guanzhu_refuse_self);
			} else {
				mf.followid = l.getFollowId();
				mf.addGuanzhu();
			}
		}
	}

	/**
	 * Set for state 1. It writes both activity fields before cancelGuanZhu, which takes no
	 * arguments.
	 */
	class CancelGuanzhu implements View.OnClickListener {

		private MyConcernList l;

		public CancelGuanzhu(MyConcernList l) {
			this.l = l;

		}

		@Override
		public void onClick(View v) {
			mf.uid = l.getFansUId();
			mf.followid = l.getFollowId();
			mf.cancelGuanZhu();
		
		}
	}
}
