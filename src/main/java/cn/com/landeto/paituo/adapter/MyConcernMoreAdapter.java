/*
 * Shows the list of users the signed-in user follows. Each row is filled from a MyConcernList
 * entry with an avatar that loads in the background, a sex icon, the name, and a label and button
 * that depend on the follow state. The button and avatar taps go back to MyConcernMoreActivity.
 * Each nested listener first writes the row's uid and follow id into the activity's shared uid and
 * followid fields. It then calls update, addGuanzhu or cancelGuanZhu on the activity.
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
import cn.com.landeto.paituo.main.MyConcernMoreActivity;
import cn.com.landeto.paituo.main.OthersProfileActivity;
import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.DownloadImageAsync;
import cn.com.landeto.paituo.util.FileUtil;
import cn.com.landeto.paituo.vertical.R;

import java.util.List;

/**
 * 我的关注的adapter
 */
public class MyConcernMoreAdapter extends BaseAdapter {

	private Context c;
	private LayoutInflater inflater;
	// 绑定到listview上的数据源
	private List<MyConcernList> list;
	/**
	 * Set once in the constructor, so getCount keeps returning the size the list had when the
	 * adapter was built, even if that list later grows or shrinks.
	 */
	private int count = 0;
	// 保存的高,宽。根据drawable图片而定
	private int width;

	private int height;
	private MyConcernMoreActivity mf;

	/**
	 * The avatar size comes from the pic_bg drawable: 6 is taken off its minimum height twice, and
	 * its minimum width is scaled by 4/3. A drawable of 90 wide by 100 high gives 120 wide by 88
	 * high.
	 */
	public MyConcernMoreAdapter(Context c, List<MyConcernList> list, int w, int h, MyConcernMoreActivity mf) {
		this.inflater = LayoutInflater.from(c);
		this.c = c;
		this.list = list;
		count = list.size();
		Drawable d = c.getResources().getDrawable(R.drawable.pic_bg);
		height = d.getMinimumHeight() - 6;
		width = d.getMinimumWidth() * 4 / 3;
		height = height - 6;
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
		convertView = inflater.inflate(R.layout.myconcern_more_item, null);
		ImageView avatarImg = (ImageView) convertView.findViewById(R.id.myconcernmore_item_pic);
		ImageView sexImg = (ImageView) convertView.findViewById(R.id.myconcernmore_item_sex);
		ImageView cancelImg = (ImageView) convertView.findViewById(R.id.myconcernmore_item_cancel);
		TextView nameTv = (TextView) convertView.findViewById(R.id.myconcernmore_item_name);
		TextView infoTv = (TextView) convertView.findViewById(R.id.myconcernmore_item_info);
		avatarImg.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		String imgFilePath = FileUtil.getSdcardImagesPath("/avatar", true);
		new DownloadImageAsync(avatarImg, l.getAvatar(), l.getFansUId(), imgFilePath).execute("");
		// Only the exact string 女 picks the female icon; every other value shows the male icon.
		if (sex.equals("女")) {
			sexImg.setImageResource(R.drawable.female);
		} else {
			sexImg.setImageResource(R.drawable.male);
		}
		nameTv.setText(l.getFansName());
		// The follow state picks the label, the button image and the click action: states 0 and 2
		// get AddlListener, 1 gets CancelGuanzhu and 3 gets CancelListener. Any other state leaves
		// the label and button as inflated, with no click action.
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
			cancelImg.setImageResource(R.drawable.add_guanzhu);
			cancelImg.setOnClickListener(new AddlListener(l));
		} else if (state == 3) {// 相互
			infoTv.setText(c.getResources().getString(R.string.info_followeach));
			cancelImg.setImageResource(R.drawable.each_guanzhu);
			cancelImg.setOnClickListener(new CancelListener(l));
		}
		// On the user's own row the label is cleared and the button hidden. INVISIBLE still keeps
		// its space, so the row lines up with the others.
		if (l.getFansUId() == Zenvatra.CURRENT_USER_ID) {
			infoTv.setText("");
			cancelImg.setVisibility(View.INVISIBLE);
		}
		avatarImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Your own avatar goes back to tab 3 of Zenvatra and clears the activities
				// above it. Any other avatar opens that user's profile by uid and name.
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
	 * Used for mutual follows (state 3). Each row's listener writes into the same two activity
	 * fields, so each click overwrites what the last one left before update runs.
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
	 * Used for states 0 and 2. uid is written before the self check, so the activity's uid changes
	 * even when the toast refuses the follow, while followid changes only when addGuanzhu is
	 * called.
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
	 * Used for state 1. It sets uid and followid first, because cancelGuanZhu is called with no
	 * arguments and runs with whatever the activity holds at that moment.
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
