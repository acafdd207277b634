package cn.com.landeto.paituo.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.landeto.paituo.adapter.UpTagsAdapter;
import cn.com.landeto.paituo.bean.Tag;
import cn.com.landeto.paituo.bean.Tags;
import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.HttpDownloader;
import cn.com.landeto.paituo.util.JsonParse;
import cn.com.landeto.paituo.vertical.R;

import java.util.LinkedList;

/**
 * 照片上传，选择标签
 * 
 */
public class UploadPhotoTagActivity extends RootActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private UpTagsAdapter adapter;
	private GridView tag_gridView;
	private Tags tags;
	private LinkedList<Tag> lists; // 从网络中提取的tags资源
	private LinkedList<Tag> newLists; // 新的tags资源
	private ImageView image;
	private FrameLayout selectedFrame;
	private Button info_tag_add;
	private EditText up_tag_content;
	private Button up_info_back, up_tag_ok;
	private final String tagUrl = "http://api.example/uchome/phone.php?do=ptag&view=all";
	private String errorMessage = "", tag = ""; // tag表示选中标签的内容
	private static final String TAG_FLAG = "customTags"; // 记录自定义的标签
	private String oldTagsStr = "";

	/**
	 * Message codes: 2 shows the grid, 1 means no tags at all, 0 means the load failed.
	 */
	Handler myHandler = new Handler() {
		// 2.重写消息处理函数
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				tag_gridView.setAdapter(adapter);
				break;
			case 0:
				Toast.makeText(UploadPhotoTagActivity.this,
						getString(R.string.read_data_failed) + Zenvatra.NET_WRONG,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				CommonUtils.T(UploadPhotoTagActivity.this,
						R.string.toast_tagSearch_noTag);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_photo_tag);
		initWidget();
	}

	private void initWidget() {
		setTitleText(getString(R.string.info_tag_set));
		tag_gridView = (GridView) this.findViewById(R.id.tag_gridView);
		tag_gridView.setOnItemClickListener(this);
		up_info_back = (Button) this.findViewById(R.id.up_info_back);
		up_info_back.setOnClickListener(this);
		up_tag_ok = (Button) this.findViewById(R.id.up_tag_ok);
		up_tag_ok.setOnClickListener(this);
		info_tag_add = (Button) this.findViewById(R.id.info_tag_add);
		info_tag_add.setOnClickListener(this);
		up_tag_content = (EditText) this.findViewById(R.id.up_tag_content);
		oldTagsStr = this.sph.getValue(TAG_FLAG);
		loadTags();
	}

	// 1. 加载标签资源
	private void loadTags() {
		// Runs on a worker thread. The adapter is built here but attached only in the handler on
		// the main thread. The merge and the adapter are made under the activity's lock, which
		// onClick also holds, so a tag added meanwhile is saved and shown once.
		new Thread(new Runnable() {
			Message message = new Message();

			@Override
			public void run() {
				try {
					// 从网络读取
					HttpDownloader hd = new HttpDownloader();
					String json = hd.download(tagUrl, deviceId);
					JsonParse jp = new JsonParse();
					// 取得数据
					tags = jp.parseJsonForTags(json);
					lists = tags.getList();
					// 合并资源
					synchronized (UploadPhotoTagActivity.this) {
						mergeList(); 
						adapter = new UpTagsAdapter(UploadPhotoTagActivity.this,
								newLists);
					}
					message.what = (newLists.size() == 0) ? 1 : 2;
				} catch (Exception e) {
					message.what = 0;
					errorMessage = e.getMessage();
					CommonUtils.writeLog(e);
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Only one tag can be selected at a time, held by tag, selectedFrame and image together. Clicking the
	 * selected tag clears all three. Clicking another tag only shows a toast.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Tag tagItem = newLists.get(position);
		if ("".equals(tag)) {
			if (selectedFrame == null) {
				selectedFrame = (FrameLayout) view.findViewById(R.id.up_tags_layout);
			}
			if (image == null) {
				image = (ImageView) view.findViewById(position);
			}
			tag = tagItem.getName();
			image = new ImageView(this);
			image.setImageResource(R.drawable.myprofile_view_dg_normal);

			image.setId(position);
			selectedFrame.addView(image);
		} else if (tag.equals(tagItem.getName())) {
			// 相同则删除
			selectedFrame.removeView(image);
			tag = "";
			selectedFrame = null;
			image = null;
		} else {
			CommonUtils.T(this, R.string.info_tag_toast);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public synchronized void onClick(View v) {
		switch (v.getId()) {
		case R.id.up_info_back: // 返回
			finish();
			break;
		case R.id.info_tag_add: // 添加标签项
			// 隐藏原先添加的标签选项
			if (image != null && selectedFrame != null) {
				selectedFrame.removeView(image);
				tag = ""; // 重置为空
				selectedFrame = null;
				image = null;
			}
			String addContent = up_tag_content.getText().toString().trim();
			if (!"".equals(addContent) && addContent != null) {
				// The duplicate check is a substring match on the comma-joined string, so "ab" is
				// rejected when "cab" is stored.
				if (this.oldTagsStr != null
						&& this.oldTagsStr.indexOf(addContent) > -1) {
					CommonUtils.T(this, R.string.select_tags);
					up_tag_content.setText("");
					return;
				}
				// A stored literal "null" is treated the same as no saved tags.
				if ("".equals(this.oldTagsStr) || this.oldTagsStr == null
						|| "null".equals(this.oldTagsStr)) {
					this.oldTagsStr = addContent;
				} else {
					this.oldTagsStr += "," + addContent;
				}
				// The tag is saved to preferences before it goes into the adapter, so it survives
				// a reload even if the grid is not shown. Before the tags have loaded there is no
				// adapter yet, and the load merges the saved tag in.
				this.sph.putValue(TAG_FLAG, this.oldTagsStr);
				this.sph.commit();
				if (this.adapter != null)
					this.adapter.addTag(addContent);
				up_tag_content.setText("");
			} else {
				up_tag_content.setError(this.getString(R.string.info_tag_error));
			}
			break;
		case R.id.up_tag_ok: // 确认
			// 传送到上一页面
			Intent intent = new Intent();
			// Returns the selected tag, or an empty string if none is selected.
			intent.putExtra("tag", tag);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	/**
	 * 合并标签列表
	 */
	private void mergeList() {
		newLists = new LinkedList<Tag>();
		oldTagsStr = this.sph.getValue(TAG_FLAG);
		if (oldTagsStr != null) {
			String[] strs = oldTagsStr.split(",");
			Tag tagItem;
			for (String name : strs) {
				tagItem = new Tag();
				tagItem.setName(name);
				this.newLists.add(tagItem);
			}
		}
		newLists.addAll(lists);
	}
}
