/*
 * Main screen: a tab host with four tabs driven by a bottom RadioGroup, where tab 0 is an in-place
 * grid of recommended pictures loaded page by page. Worker threads fetch each page and hand the
 * result to mHandler on the UI thread; isLoad, currentPage and totalPage together keep only one
 * page request in flight. Startup also stores screen size, thumbnail width and strings in static
 * fields. A separate thread fetches the current user by device id.
 */
package cn.com.landeto.paituo.main;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.landeto.paituo.bean.AlbumPic;
import cn.com.landeto.paituo.bean.AlbumPicList;
import cn.com.landeto.paituo.bean.MyProfileEdit;
import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.HttpDownloader;
import cn.com.landeto.paituo.util.HttpUtils;
import cn.com.landeto.paituo.util.JsonParse;
import cn.com.landeto.paituo.util.MyConnErrorException;
import cn.com.landeto.paituo.util.SharedPreferencesHelper;
import cn.com.landeto.paituo.util.StatisticsThread;
import cn.com.landeto.paituo.vertical.R;

import com.androidquery.AQuery;

/**
 * 主界面：底部单选按钮切换四个标签页（推荐、关注、排行、管理中心），上传另开界面。
 * 启动时记下屏幕尺寸和当前用户，其他界面都读这里的静态变量。
 */
public class Zenvatra extends RootTabActivity {
	/**
	 * Stays 0 until UserThread succeeds, so anything reading it earlier, or after a failed fetch,
	 * sees 0.
	 */
	public static int CURRENT_USER_ID = 0;
	public static String CURRENT_USER_NAME = "";
	public static String NET_WRONG = "";
	/**
	 * Set in onCreate to a quarter of the screen width minus 4; e.g. a width of 480 pixels gives
	 * 116.
	 */
	public static int THUMB_W = 0;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static String APP_NAME = "";
	public static boolean registed = false;

	private final String meUrl = "http://app.example/uchome/phone.php?do=adminprofile&view=me";
	private final String recommendUrl = "http://server.example/uchome/phone.php?do=recommend&page=";
	/**
	 * Index i in this array is tab i, so the order must match the addTab order in initTabs.
	 */
	private final int[] radioIds = { R.id.radio_button0, R.id.radio_button1,
			R.id.radio_button2, R.id.radio_button3 };

	private TabHost tabHost;
	private RadioGroup mainRadio;
	private GridView editorChoice;
	private ProgressBar progressBar;
	private TextView loadError;
	private LinearLayout reloadLayout;
	private SharedPreferencesHelper sph;
	private List<AlbumPic> allPics = new ArrayList<AlbumPic>();
	private RecommendAdapter adapter;
	private int currentPage = 1;
	/**
	 * Starts at 1, so no second page is requested until a parsed first page reports its total.
	 */
	private int totalPage = 1;
	/**
	 * True from loadRecommend until mHandler handles the reply; both the scroll trigger and
	 * reloadRecommend check it.
	 */
	private boolean isLoad = false;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			// what 1 appends a parsed page to the end of allPics, so pages pile up in the order
			// they are received.
			case 1:
				@SuppressWarnings("unchecked")
				List<AlbumPic> pics = (List<AlbumPic>) msg.obj;
				allPics.addAll(pics);
				adapter.notifyDataSetChanged();
				break;
			// what 0 means json stayed null or parsing threw.
			case 0:
				loadError.setText(getString(R.string.NetWrongMessage) + NET_WRONG);
				loadError.setVisibility(View.VISIBLE);
				reloadLayout.setVisibility(View.VISIBLE);
				break;
			}
			// Cleared after either outcome, which lets scrolling or a reload start the next
			// request.
			isLoad = false;
		}
	};

	public static boolean getRegisted(Context c) {
		// True if the static flag is set; otherwise the stored KEY_REGISTED preference decides,
		// defaulting to false.
		return registed
				|| new SharedPreferencesHelper(c).getBoolean(
						SharedPreferencesHelper.KEY_REGISTED, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Metrics are read before any view is built, because THUMB_W sizes the grid cells that the
		// first load fills.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		THUMB_W = screenWidth / 4 - 4;
		APP_NAME = getString(R.string.app_name);
		NET_WRONG = getString(R.string.NET_WRONG);
		sph = new SharedPreferencesHelper(this);
		setContentView(R.layout.zenvatra);
		// The user fetch runs alongside the first picture load; neither waits for the other.
		new Thread(new UserThread()).start();
		initRecommend();
		initTabs();
	}

	private void initTabs() {
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("0").setIndicator("0")
				.setContent(R.id.LinearLayoutOutter));
		tabHost.addTab(tabHost.newTabSpec("1").setIndicator("1")
				.setContent(new Intent(this, ConcernActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("2").setIndicator("2")
				.setContent(new Intent(this, TopsActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("3").setIndicator("3")
				.setContent(new Intent(this, MyProfileActivity.class)));
		mainRadio = (RadioGroup) findViewById(R.id.main_radio);
		mainRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio_button5) {
					// 上传不是标签页：打开上传界面，底部仍选中当前标签
					startActivity(new Intent(Zenvatra.this, UploadPhotoActivity.class));
					// Checking the current tab's button again fires this listener once more with
					// that button's id, which simply reselects the same tab.
					group.check(radioIds[tabHost.getCurrentTab()]);
					return;
				}
				for (int i = 0; i < radioIds.length; i++) {
					if (radioIds[i] == checkedId) {
						tabHost.setCurrentTab(i);
					}
				}
			}
		});
		// The extra must be 0 to 3, since a larger value throws when indexing radioIds. Checking a
		// different button fires the listener above, which switches tabs.
		int tabIndex = getIntent().getIntExtra("tabIndex", 0);
		mainRadio.check(radioIds[tabIndex]);
	}

	private void initRecommend() {
		editorChoice = (GridView) findViewById(R.id.editorchoice);
		progressBar = (ProgressBar) findViewById(R.id.ProgressBarMain);
		loadError = (TextView) findViewById(R.id.TextViewLoadError);
		reloadLayout = (LinearLayout) findViewById(R.id.LinearLayoutReload);
		adapter = new RecommendAdapter();
		editorChoice.setAdapter(adapter);
		editorChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(Zenvatra.this,
						ViewPhotoDetailActivity.class);
				// The tapped picture goes to the detail screen along with the whole loaded list
				// and its index; AlbumPic must stay Serializable for this extra.
				intent.putExtra("AlbumPic", allPics.get(position));
				intent.putExtra("AlbumPicList", new AlbumPicList(allPics, position));
				startActivity(intent);
			}
		});
		editorChoice.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 滚到最后一张时加载下一页
				if (totalItemCount > 0
						&& firstVisibleItem + visibleItemCount == totalItemCount
						&& !isLoad && currentPage < totalPage) {
					// E.g. with 40 pictures loaded, first visible 28 and 12 visible, 28 + 12
					// equals 40, so if currentPage 1 is below totalPage 3 it becomes 2 and page 2
					// loads. isLoad stops repeated scroll events from requesting the same page
					// again.
					currentPage++;
					loadRecommend();
				}
			}
		});
		((Button) findViewById(R.id.ButtonReloadMain))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						reloadRecommend();
					}
				});
		loadRecommend();
	}

	private void reloadRecommend() {
		// Ignored while a request is running, so that request's reply cannot be appended after the
		// clear.
		if (isLoad) {
			return;
		}
		allPics.clear();
		adapter.notifyDataSetChanged();
		currentPage = 1;
		loadRecommend();
	}

	private void loadRecommend() {
		// Set here on the UI thread before the worker starts, so a scroll event arriving meanwhile
		// cannot start a second request.
		isLoad = true;
		loadError.setVisibility(View.GONE);
		reloadLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		new Thread(new RecommendThread(currentPage)).start();
	}

	/** 取推荐图片的一页；第一页缓存起来，连不上网时用缓存 */
	private class RecommendThread implements Runnable {
		private int page;

		RecommendThread(int page) {
			this.page = page;
		}

		public void run() {
			// The message starts as what 0, the error case; only a successful parse changes it to
			// 1.
			Message msg = mHandler.obtainMessage(0);
			String json = null;
			try {
				if (HttpUtils.isNetworkAvailable(Zenvatra.this)) {
					json = new HttpDownloader().download(recommendUrl + page, deviceId);
					// Only page 1 is cached, replacing any earlier copy; later pages are never
					// stored.
					if (page == 1) {
						sph.putValue(SharedPreferencesHelper.JSON_STRING_FOR_MAIN_PAGE, json);
						sph.commit();
					}
				}
			} catch (MyConnErrorException e) {
				CommonUtils.writeLog(e);
			}
			// Used when the network is unavailable or the download threw: page 1 falls back to the
			// stored copy, while later pages get none and end as what 0.
			if (json == null && page == 1) {
				json = sph.getValue(SharedPreferencesHelper.JSON_STRING_FOR_MAIN_PAGE);
			}
			try {
				if (json != null) {
					List<AlbumPic> pics = new JsonParse().parseJsonForRecommend(json);
					if (!pics.isEmpty()) {
						// The first item's page info supplies the total; an empty page leaves
						// totalPage unchanged but still counts as success. A missing page info
						// throws before what becomes 1, so the reply is treated as an error.
						totalPage = pics.get(0).getPageInfo().getTotal();
					}
					msg.what = 1;
					msg.obj = pics;
				}
			} catch (Exception e) {
				CommonUtils.writeLog(e);
			}
			// Sent in every case, so mHandler always hides the progress bar and clears isLoad.
			mHandler.sendMessage(msg);
		}
	}

	/** 按设备号取当前用户 */
	private class UserThread implements Runnable {
		public void run() {
			try {
				String json = new HttpDownloader().download(meUrl, deviceId);
				MyProfileEdit me = new JsonParse().parseJsonForMyProfileEdit(json);
				CURRENT_USER_ID = me.getuId();
				CURRENT_USER_NAME = me.getName();
				// run() is called directly, so the statistics work happens on this thread, after
				// the user statics are set.
				new StatisticsThread("open").run();
			} catch (Exception e) {
				CommonUtils.writeLog(e);
			}
		}
	}

	private class RecommendAdapter extends BaseAdapter {
		public int getCount() {
			return allPics.size();
		}

		public Object getItem(int position) {
			return allPics.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = (ImageView) convertView;
			if (iv == null) {
				iv = new ImageView(Zenvatra.this);
				iv.setLayoutParams(new AbsListView.LayoutParams(THUMB_W, THUMB_W));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			// AQuery loads the file path appended to the server base, with memory and file caching
			// on, a 200-pixel target width and icon_large as the fallback image.
			new AQuery(iv).id(iv).image("http://server.example/uchome/"
					+ allPics.get(position).getFilePath(), true, true, 200,
					R.drawable.icon_large);
			return iv;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 第 0 项是“刷新”，各标签页的界面改成自己的标题和动作
		menu.add(0, 0, 0, R.string.RefreshRecommend).setIcon(R.drawable.refresh_menu)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						reloadRecommend();
						return true;
					}
				});
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, not auto-repeats, goes to exit(); all other keys take the
		// default path.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
