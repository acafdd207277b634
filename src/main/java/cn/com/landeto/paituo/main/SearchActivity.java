/*
 * Shows a search screen with two modes picked by a radio group: picture search, which passes the
 * typed text to SearchPicActivity, and person search, which fetches paged results from the server
 * and lists them. Network work runs on plain background threads. These threads store results in
 * shared fields (tags, list, adapter, searchList, totalPage, errorMessage) and then post a Message
 * to one of three Handlers, which update the views on the main thread. Person results grow page by
 * page: the scroll listener raises currentPage and starts LoadSearchListThread, and mHandler
 * rebuilds the list adapter from the merged searchList. Follow and unfollow taps go through
 * uploadInfo, and on success mHandlerAdd resets paging and reruns the search from page one.
 */
package cn.com.landeto.paituo.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.landeto.paituo.adapter.TagsAdapter;
import cn.com.landeto.paituo.bean.Search;
import cn.com.landeto.paituo.bean.SearchList;
import cn.com.landeto.paituo.bean.Tag;
import cn.com.landeto.paituo.bean.Tags;
import cn.com.landeto.paituo.bean.UploadReturnMessage;
import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.DownloadImageAsync;
import cn.com.landeto.paituo.util.FileUtil;
import cn.com.landeto.paituo.util.HttpDownloader;
import cn.com.landeto.paituo.util.JsonParse;
import cn.com.landeto.paituo.vertical.R;

import java.net.URLEncoder;
import java.util.List;

public class SearchActivity extends RootActivity implements
		RadioGroup.OnCheckedChangeListener {
	private LinearLayout linearLayoutTags, linearLayoutList;
	private ListView word_listView;
	private TagsAdapter adapter;
	private ListView listView;
	private RadioGroup radioGroup;
	private EditText editText;
	private Button searchButton;
	/**
	 * width and height are the avatar side length in pixels, set once in init and read by every
	 * result row.
	 */
	private int width, height;
	private List<Tag> list;
	private String name;
	private ProgressDialog mProgressDialog;
	private String message;
	private String errorMessage;
	private final String tagUrl = "http://service.example/uchome/phone.php?do=ptag&view=all";
	private Tags tags;
	/**
	 * Decides what the search button does; onCheckedChanged keeps it in step with the radio group,
	 * starting in picture mode.
	 */
	private boolean isSearchPic = true;
	private TextView status;
	private SearchList searchList;// 搜索出的人脉列表
	/**
	 * currentPage is the 1-based page requested next, totalPage comes from the server's page info,
	 * and lastItem is the row mHandler scrolls back to after rebuilding the adapter.
	 */
	private int lastItem = 0, currentPage = 1, totalPage = 1;
	/**
	 * Set while a page request is running so that further scroll events don't start a second one;
	 * mHandler clears it when the request reports back.
	 */
	private boolean isLoad = false;
	private final String dofollowUrl = "http://service.example/uchome/phone.php?do=follow&op=dofollow&uid=";
	private final String unfollowUrl = "http://service.example/uchome/phone.php?do=follow&op=unfollowing&opid=";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		super.setTitleText(getString(R.string.Search));
		setBackButtonVisible(true);
		init();
	}

	private void init() {
		DisplayMetrics dm;
		dm = getResources().getDisplayMetrics();
		// Four twenty-firsts of the screen width with integer division, e.g. 1080 px gives 4320 /
		// 21 = 205 px for each square avatar.
		width = 4 * dm.widthPixels / 21;
		height = width;
		status = (TextView) findViewById(R.id.status);
		listView = (ListView) findViewById(R.id.ListViewExactSearchResult);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
				// Example: first visible row 6 with 4 rows visible gives lastItem 9, the index of
				// the last visible row.
				lastItem = firstVisibleItem + visibleItemCount - 1;// 减一是把底层的Item减掉

				// Fetches the next page only when the bottom row is on screen, more pages remain
				// and no load is running. Example: currentPage 1, totalPage 3, 10 rows, first
				// visible 6, 4 visible: 6 + 4 == 10, so page 2 is requested.
				if (currentPage < totalPage && !isLoad
						&& firstVisibleItem + visibleItemCount == totalItemCount) {
					if (currentPage < totalPage) {
						status.setText(R.string.LoadingList);
						// Raised before the thread starts because LoadSearchListThread reads
						// currentPage to build its URL.
						currentPage++;
						isLoad = true;
						new Thread(new LoadSearchListThread()).start();
					} else {
						status.setText(R.string.LoadDataSuccess);
						currentPage = totalPage;
						CommonUtils.T(SearchActivity.this,
								R.string.no_next_page);
					}
				}
			}
		});
		editText = (EditText) findViewById(R.id.EditTextSearch);
		editText.setHint(R.string.input_keywords);
		// 隐藏键盘（可避免editText 一开始就显示并获得焦点）
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		word_listView = (ListView) findViewById(R.id.tag_sarch_listview);
		word_listView.setEnabled(false);
		searchButton = (Button) findViewById(R.id.ButtonSearch);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty or whitespace-only input shows a hint that depends on the mode, and no
				// search starts.
				if (editText.getText() == null
						|| editText.getText().toString().trim().equals("")) {
					if (isSearchPic) {
						message = getString(R.string.input_pic_tag);
					} else {
						message = getString(R.string.input_nick_name);
					}
					Toast.makeText(SearchActivity.this, message,
							Toast.LENGTH_SHORT).show();
				} else {
					if (isSearchPic) {
						Intent search = new Intent();
						search.setClass(SearchActivity.this,
								SearchPicActivity.class);
						// Picture mode passes the text untrimmed as the "tagId" extra and leaves
						// this screen's paging state untouched.
						search.putExtra("tagId", editText.getText().toString());
						startActivity(search);
					} else {
						// Resets the paging state so that LoadSearchListThread treats the reply as
						// page one; with searchList left set, the new results would be appended
						// after the old ones.
						searchList = null;
						currentPage = 1;
						lastItem = 0;
						isLoad = false;
						name = editText.getText().toString();
						loadProgress();
					}
				}
			}
		});
		loadTags();
		linearLayoutTags = (LinearLayout) findViewById(R.id.LinearLayoutTags);
		linearLayoutList = (LinearLayout) findViewById(R.id.LinearLayoutListPerson);
		radioGroup = (RadioGroup) findViewById(R.id.RadioGroupSearch);
		radioGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * @Title: loadTags
	 * @Description: 加载标签视图的数据
	 */
	private void loadTags() {
		// The thread downloads and parses the tag list and builds the adapter off the main thread.
		// It then reports 0 for any exception, 1 for an empty list and 2 for a ready adapter,
		// which myHandler attaches on the main thread.
		new Thread(new Runnable() {
			Message message = new Message();

			@Override
			public void run() {
				try {
					String s = new HttpDownloader().download(tagUrl, deviceId);
					JsonParse jp = new JsonParse();
					tags = jp.parseJsonForTags(s);
					list = tags.getList();
					adapter = new TagsAdapter(SearchActivity.this, list);
					// A null tags or list result throws here, and the catch turns it into code 0.
					message.what = (list.size() == 0) ? 1 : 2;
					System.out.println(list);
				} catch (Exception e) {
					message.what = 0;
					SearchActivity.this.errorMessage = e.getMessage();
					CommonUtils.writeLog(e);
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Runs on the main thread, so it is the only place in the tag path that touches word_listView.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(
						SearchActivity.this,
						new StringBuilder(
								getString(R.string.read_data_failed))
								.append(Zenvatra.NET_WRONG).toString(), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				CommonUtils.T(SearchActivity.this,
						R.string.toast_tagSearch_noTag);
				break;
			case 2:
				word_listView.setAdapter(adapter);
				break;
			default:
				break;
			}

		}

	};

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Switches which panel is visible; only isSearchPic affects later behaviour, through the
		// search button.
		switch (checkedId) {
		case R.id.RadioButtonPic:// 找图
			isSearchPic = true;
			linearLayoutTags.setVisibility(View.VISIBLE);
			linearLayoutList.setVisibility(View.GONE);
			break;
		case R.id.RadioButtonPerson:// 找人
			linearLayoutTags.setVisibility(View.GONE);
			linearLayoutList.setVisibility(View.VISIBLE);
			isSearchPic = false;
			break;
		default:
			break;
		}
	}

	/**
	 * @Title: loadProgress
	 * @Description:显示进度条 显示正在查询
	 */
	public void loadProgress() {
		// Callers must set name and reset paging first. The dialog stays up until mHandler cancels
		// it when the thread reports back.
		mProgressDialog = CommonUtils.loadProgressDialog(this,
				getString(R.string.querying));
		mProgressDialog.show();
		new Thread(new LoadSearchListThread()).start();
	}

	/**
	 * @Title: LoadSearchListThread
	 * @Description:加载搜索得到人脉列表
	 */
	private class LoadSearchListThread implements Runnable {

		@Override
		public void run() {
			Message message = new Message();
			String s = "";
			try {
				// The name is URL-encoded as UTF-8 so that spaces and non-ASCII nicknames survive
				// in the query, e.g. "a b" becomes "a+b".
				StringBuffer url = new StringBuffer(
						"http://service.example/uchome/phone.php?do=search&page=");
				url.append(currentPage);
				url.append("&suname=" + URLEncoder.encode(name, "utf-8"));
				s = new HttpDownloader().download(url.toString()
						, getPhoneDeviceId(),false);
				// A null list means page one, so the parsed result replaces it; a later page is
				// joined to a copy of the shown rows. Any new search must reset it to null and
				// currentPage to 1.
				if (searchList == null) {// 第一页的数据
					searchList = new JsonParse().parseJsonForSearchList(s);
				} else {// 其他页的数据
					SearchList next = new JsonParse().parseJsonForSearchList(s);
					next.getSearches().addAll(0, searchList.getSearches());
					searchList = next; // 显示中的列表只在主线程改
				}
				// A null parse reaches this check only on page one; on a later page a null result
				// throws at addAll and lands in the catch, so both paths report 0.
				if (searchList != null) {
					message.what = 1;
					// totalPage is refreshed from every reply, so the scroll listener's bound
					// follows the server's latest count.
					totalPage = searchList.getPageInfo().getTotal();
				} else {
					message.what = 0;
				}
			} catch (Exception e) {
				CommonUtils.writeLog(e);
				// 解析错误信息
				if (s != null && !s.equals("")) {
					JsonParse jp = new JsonParse();
					UploadReturnMessage um = jp.parseJsonForUpload(s);
					errorMessage = um.getMsg();
				}
				message.what = 0;
			}
			mHandler.sendMessage(message);

		}

	}

	/**
	 * Each SlowAdapter keeps the searchList it was built with. mHandler builds a new one after
	 * every load, so an adapter never sees pages merged after it was created.
	 */
	private class SlowAdapter extends BaseAdapter {
		private final SearchList searchList;
		private final LayoutInflater mInflater;

		public SlowAdapter(Context context, SearchList searchList) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			this.searchList = searchList;
		}

		/**
		 * The number of items in the list is the number of search results.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return searchList.getSearches().size();
		}

		/**
		 * Returns the search result at the given position.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return searchList.getSearches().get(position);
		}

		/**
		 * Use the list index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Search search = searchList.getSearches().get(position);
			// Every call inflates a fresh row and ignores convertView, so each row repeats its
			// view lookups and starts its own avatar download.
			RelativeLayout row = (RelativeLayout) mInflater.inflate(
					R.layout.search_result_item, parent, false);
			TextView name = (TextView) row
					.findViewById(R.id.TextView_Name);
			TextView textView_fans = (TextView) row
					.findViewById(R.id.TextView_Fans);
			TextView textView_pic_count = (TextView) row
					.findViewById(R.id.TextView_Pic_Count);
			ImageView imageView = (ImageView) row
					.findViewById(R.id.ImageViewPic);
			// Square avatar of height × height pixels, computed in init from the screen width.
			imageView.setLayoutParams(new LinearLayout.LayoutParams(height,
					height));

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping one's own avatar returns to Zenvatra on tab 3, clearing the
					// activities above it and finishing this one.
					if (search.getUid() == Zenvatra.CURRENT_USER_ID) {
						Intent t = new Intent(SearchActivity.this, Zenvatra.class);
						t.putExtra("tabIndex", 3);
						t.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(t);
						finish();
					} else {
						Intent t = new Intent(SearchActivity.this,
								OthersProfileActivity.class);
						t.putExtra("uid", search.getUid());
						t.putExtra("username", search.getName());
						startActivity(t);
					}
				}
			});
			name.setText(search.getName());
			textView_fans.setText(String.format(
					getString(R.string.fans_info), search.getFollowednum()));
			textView_pic_count.setText(String.format(
					getString(R.string.pic_info), search.getPicCount()));
			String filePath = FileUtil.getSdcardImagesPath("/avatar",
					true);
			// The avatar is loaded asynchronously into this row's ImageView, with the user's uid
			// and the avatar directory passed along with the URL.
			new DownloadImageAsync(imageView, search.getAvatar(),
					search.getUid(), filePath).execute(new String[] { "" });
			ImageView others_guanzhu_bt = (ImageView) row
					.findViewById(R.id.others_guanzhu_bt);

			// 设置关注按钮
			switch (search.getFollowstate()) {
			case 0:
				others_guanzhu_bt.setImageResource(R.drawable.add_guanzhu);
				others_guanzhu_bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						uploadInfo(true, search);
					}
				});
				break;
			case 1:
				others_guanzhu_bt.setImageResource(R.drawable.single_guanzhu);
				others_guanzhu_bt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						uploadInfo(false, search);
					}
				});
				break;
			case 2:
				others_guanzhu_bt.setImageResource(R.drawable.add_guanzhu);
				others_guanzhu_bt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						uploadInfo(true, search);
					}
				});
				break;
			case 3:
				others_guanzhu_bt.setImageResource(R.drawable.each_guanzhu);
				others_guanzhu_bt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						uploadInfo(false, search);
					}
				});
				break;
			default:
				others_guanzhu_bt.setImageResource(R.drawable.each_guanzhu);
				others_guanzhu_bt.setVisibility(View.INVISIBLE);
				break;
			}

			// The user's own row always hides the follow button, whatever its followstate.
			if (search.getUid() == Zenvatra.CURRENT_USER_ID) {
				others_guanzhu_bt.setImageResource(R.drawable.each_guanzhu);
				others_guanzhu_bt.setVisibility(View.INVISIBLE);
			}
			return row;
		}

	}

	/**
	 * Code 1 rebuilds the adapter from the merged list and scrolls back to lastItem; code 0 shows
	 * errorMessage. Both paths hide status, clear isLoad and cancel the dialog so that paging can
	 * resume.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {// 成功
				listView.setAdapter(new SlowAdapter(SearchActivity.this,
						searchList));
				listView.setSelection(lastItem);
				// Zero results still count as success, so the user gets a toast naming the
				// searched nickname rather than an error.
				if (searchList.getSearches().size() == 0) {
					Toast.makeText(SearchActivity.this,
							String.format(
									getString(R.string.no_nickname_user), name),
							Toast.LENGTH_SHORT).show();
				}
				if (currentPage == totalPage || totalPage == 0) {// 数据结束
					status.setText(R.string.FinishList);
				} else {
					status.setText(R.string.FinishList);
				}
			} else if (msg.what == 0) {// 失败
				Toast.makeText(SearchActivity.this,
						getString(R.string.search_failed) + "," + errorMessage,
						Toast.LENGTH_LONG).show();
				status.setText("");
			}
			status.setVisibility(View.GONE);
			isLoad = false;
			mProgressDialog.cancel();
		}
	};
	/**
	 * On success this resets the same fields as the search button and reruns the search from page
	 * one, so every row's follow state is refetched. It also sets OthersProfileActivity.isChanged.
	 */
	Handler mHandlerAdd = new Handler() {
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			if (msg.what == 1) {
				OthersProfileActivity.isChanged = true;
				searchList = null;
				currentPage = 1;
				lastItem = 0;
				isLoad = false;
				loadProgress();
			} else if (msg.what == 0) {
				Toast.makeText(
						SearchActivity.this,
						getString(R.string.commit_fail)
								+ (errorMessage == null ? "" : ("," + errorMessage)),
						Toast.LENGTH_LONG).show();
				status.setText("");
			}
		}
	};

	/**
	 * @Title: uploadInfo
	 * @Description: 设置信息上传到服务器
	 */
	private void uploadInfo(final boolean follow ,final Search search) {
		// Replaces mProgressDialog with a committing dialog, which mHandlerAdd dismisses on either
		// outcome.
		mProgressDialog = CommonUtils.loadProgressDialog(this,
				getString(R.string.commiting));
		mProgressDialog.show();
		new Thread(new Runnable() {
			Message msg = new Message();

			@Override
			public void run() {
				String url;
				// Follow appends the uid to the follow URL. Unfollow with uid 0 reports failure
				// straight away without sending any request.
				if(follow){//关注
					 url = dofollowUrl + search.getUid();
				}else {//取消关注
					if(search.getUid() == 0){//数据错误
						msg.what = 0;
						mHandlerAdd.sendMessage(msg);
						return;
					}
					url = unfollowUrl + search.getUid();
				}
				try {
					HttpDownloader hd = new HttpDownloader();
					String returnmsg = hd.download(url, deviceId);
					JsonParse jp = new JsonParse();
					UploadReturnMessage ru = jp.parseJsonForUpload(returnmsg);
					// 如果添加成功服务器会返回标志
					if (ru.getCode() == 1) {
						msg.what = 1;
					} else {
						msg.what = 0;
					}
				} catch (Exception e) {
					CommonUtils.writeLog(e);
					errorMessage+=e.getMessage();
					msg.what = 0;
				}
				mHandlerAdd.sendMessage(msg);
			}
		}).start();
	}

	
}
