/*
 * Shows each Tag's name as a row in a list; tapping the text opens SearchPicActivity with that
 * name as the search key. The adapter reads the caller's list directly, so counts and positions
 * follow whatever the caller puts into that list.
 */
package cn.com.landeto.paituo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.landeto.paituo.bean.Tag;
import cn.com.landeto.paituo.main.SearchPicActivity;
import cn.com.landeto.paituo.vertical.R;

import java.util.List;

/**
 * 找图页面的标签列表，点标签按该标签找图
 */
public class TagsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Used to start the search screen from a row's click; an Activity context is what lets
	 * startActivity run here without a new-task flag.
	 */
	private Context c;
	private List<Tag> list;

	public TagsAdapter(Context c, List<Tag> list) {
		this.inflater = LayoutInflater.from(c);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final Tag tag = list.get(position);
		// A fresh row is inflated on every call, so each row's listener is bound to the tag at
		// this position and no earlier one.
		View view = inflater.inflate(R.layout.tagsearch_item, null);
		TextView text = (TextView) view.findViewById(R.id.tag_search_item_text);
		text.setText(tag.getName());
		// 列表本身不可点，点击放在文字上
		text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(c, SearchPicActivity.class);
				// The value stored under "tagId" is the tag's name string.
				intent.putExtra("tagId", tag.getName());
				c.startActivity(intent);
			}
		});
		return view;
	}
}
