/*
 * Lays out tags as grid cells for the upload screen. addTag appends a user-typed tag to the very
 * list the caller passed in and redraws, so the caller's LinkedList gains the new Tag too. Each
 * cell shows only the tag's name.
 */
package cn.com.landeto.paituo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.landeto.paituo.bean.Tag;
import cn.com.landeto.paituo.vertical.R;

import java.util.LinkedList;

/**
 * 上传照片时选择标签的网格
 */
public class UpTagsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private LinkedList<Tag> list;

	public UpTagsAdapter(Context c, LinkedList<Tag> list) {
		this.inflater = LayoutInflater.from(c);
		this.list = list;
	}

	/**
	 * 自定义标签加到列表（即调用者的列表）末尾
	 */
	public void addTag(String name) {
		// The new Tag gets only a name; its pTagId stays at 0.
		Tag tag = new Tag();
		tag.setName(name);
		list.add(tag);
		notifyDataSetChanged();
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
		// Cells are inflated anew on each call, so the position alone decides the text shown.
		View view = inflater.inflate(R.layout.upload_photo_tag_item, null);
		TextView text = (TextView) view.findViewById(R.id.up_tags);
		text.setText(list.get(position).getName());
		return view;
	}
}
