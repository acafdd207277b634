/*
 * Shows a paged grid of pictures, four per row, from the top or the new list depending on the
 * "type" extra. Each load runs off the UI thread through doInbackground, which fetches page
 * currentPage, caches page one in shared preferences, parses it and appends it to allPics.
 * mHandler then rebinds SlowAdapter and sets the footer button's text and enabled state. isLoad is
 * the shared guard: it is set before a load starts and cleared in the handler, and
 * pull-to-refresh, the footer button and the menu item each check it before starting a load.
 */
package cn.com.landeto.paituo.main;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.landeto.paituo.bean.AlbumPic;
import cn.com.landeto.paituo.bean.AlbumPicList;
import cn.com.landeto.paituo.bean.TopHotPic;
import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.HttpDownloader;
import cn.com.landeto.paituo.util.HttpUtils;
import cn.com.landeto.paituo.util.JsonParse;
import cn.com.landeto.paituo.util.MyConnErrorException;
import cn.com.landeto.paituo.util.SharedPreferencesHelper;
import cn.com.landeto.paituo.util.WifiAdmin;
import cn.com.landeto.paituo.vertical.R;
import cn.com.landeto.paituo.widget.PullToRefreshListView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

public class TopPicActivity extends RootActivity {

	private PullToRefreshListView listView;

	/**
	 * Footer button that shows the load state and, while enabled, loads the next page when tapped.
	 */
	private Button status;

	private SlowAdapter slowAdapter;

	/**
	 * Index of the last visible row, kept current by onScroll and used to restore the position
	 * after rows are appended.
	 */
	private int lastItem = 1;

	/**
	 * 1-based page number that doInbackground appends to the URL.
	 */
	private int currentPage = 1;

	/**
	 * Page count from the most recent response; 0 means the list is empty.
	 */
	private int totalPage = 1;

	/**
	 * True from the start of a load until mHandler handles its result.
	 */
	private boolean isLoad = false;

	private TopHotPic topHotPic;

	/**
	 * Pictures from every page loaded so far; cleared on refresh and then refilled from page one.
	 */
	private List<AlbumPic> allPics = new ArrayList<AlbumPic>();

	private int type;

	/**
	 * Preference key of the cached first-page JSON, chosen by type in onCreate.
	 */
	private String key;

	/**
	 * Thumbnail size in pixels, computed in onCreate and applied to every image view.
	 */
	private int width;

	private int height;

	/**
	 * Base URLs; doInbackground appends the page number, so page 3 requests picTop + "3".
	 */
	private String picTop = "http://pictures.example/uchome/" + URL_TOPHOT;

	private String picNew = "http://pictures.example/uchome/" + URL_NEWPIC;

	/**
	 * Taken from the intent extras and passed to CommonUtils.exit on back.
	 */
	private Context context;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what is 1 after a successful load and 2 after a failure.
			if (msg.what == 1) {
				// The first success creates the adapter; later ones rebuild its rows from the same
				// allPics list.
				if (slowAdapter == null) {
					slowAdapter = new SlowAdapter(TopPicActivity.this,
							allPics);
				} else {
					slowAdapter.setList(allPics);
				}
				listView.setAdapter(slowAdapter);
				// Setting the adapter resets the scroll, so after a later page the view jumps back
				// to the row the user last saw.
				if (currentPage != 1 && lastItem >= 1) {
					listView.setSelection(lastItem);
				} else {
					listView.setSelection(1);
				}
				// The order of checks matters. With one page, currentPage equals totalPage, so the
				// list is finished. A totalPage of 0 never equals a currentPage of 1, so it falls
				// through to "no data". Page 2 of 5 leaves the button enabled for more.
				if (currentPage == totalPage) {
					status.setText(R.string.FinishList);
					status.setEnabled(false);
				} else if (totalPage == 0) {
					status.setText(R.string.NoDataList);
					status.setEnabled(false);
				} else {
					status.setText(R.string.MoreList);
					status.setEnabled(true);
				}
			} else if (msg.what == 2) {
				Toast.makeText(TopPicActivity.this,
						getResources().getString(R.string.LoadDataFail) + Zenvatra.NET_WRONG, Toast.LENGTH_LONG)
						.show();
				status.setText("");
				status.setEnabled(false);
			}
			// Cleared on both outcomes so the next refresh, tap or menu action can start a load.
			isLoad = false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.top_pic);

		LinearLayout listFoot = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.list_foot, null);
		status = (Button) listFoot.findViewById(R.id.status);
		status.setText(R.string.MoreList);
		Bundle bundle = this.getIntent().getExtras();
		// type picks both the download URL and the cache key.
		type = bundle.getInt("type");
		key = type == TopsActivity.TOP_PIC ? SharedPreferencesHelper.JSON_STRING_FOR_TOP_PIC
				: SharedPreferencesHelper.JSON_STRING_FOR_NEW_PIC;
		context = (Context) bundle.get("Context");
		// Four thumbnails per row
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// On a 720 px wide screen this gives 720 / 4 - 4 = 176 px wide and (int) (176 * 1.0666667)
		// = 187 px high.
		width = dm.widthPixels / 4 - 4;
		height = (int) (width * 1.0666667f);
		listView = (PullToRefreshListView) findViewById(R.id.ListView);
		listView.addFooterView(listFoot);

		// Pull to refresh reloads from the first page
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// While a load is running, the refresh is just closed, so two loads never append
				// to allPics at once.
				if (!isLoad) {
					isLoad = true;
					// Restarts from page one; GetDataTask closes the refresh indicator once it has
					// posted its result.
					allPics.clear();
					status.setText(R.string.LoadingList);
					currentPage = 1;
					new GetDataTask().execute();
				} else {
					listView.onRefreshComplete();
				}
			}
		});

		status.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no network, only a toast is shown and the page number is left alone.
				if (!HttpUtils.isNetworkAvailable(TopPicActivity.this)) {
					Toast.makeText(TopPicActivity.this,
							Zenvatra.NET_WRONG, Toast.LENGTH_LONG)
							.show();
				} else if (currentPage < totalPage && !isLoad) {
					if (currentPage < totalPage) {
						status.setText(R.string.LoadingList);
						status.setEnabled(false);
						// Incremented before the thread starts because doInbackground reads
						// currentPage to build the URL.
						currentPage++;
						isLoad = true;
						new Thread(new TopPicThread()).start();
						status.setVisibility(View.VISIBLE);

					} else {
						status.setText(R.string.FinishList);
						currentPage = totalPage;
					}
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, a firstVisibleItem of 3 and 5 visible items give a lastItem of 7.
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}

		});

		listView.setSelection(0);

		// Without Wi-Fi, show the cached list first
		if (!new WifiAdmin(
				TopPicActivity.this).isOpen()
				&& HttpUtils.isNetworkAvailable(TopPicActivity.this)) {

			// The cached list is shown as a preview only when a network other than Wi-Fi is up.
			// Parse errors are swallowed so the live load below still runs, and mHandler later
			// replaces this adapter.
			String json = sph.getValue(key);
			if (json != null) {
				try {
					listView.setAdapter(new SlowAdapter(this,
							new JsonParse().parseJsonForTop(json)
									.getAlbumPicList()));
				} catch (Exception e) {
				}
			}
		}

		// Starts the first-page load and sets isLoad, so user actions wait until it finishes.
		loadProgress();

	}

	private void doInbackground() throws MyConnErrorException {
		String url = type == TopsActivity.TOP_PIC ? picTop : picNew;
		String jsonData = null;

		// With no network, the cached JSON is used directly.
		if (!HttpUtils.isNetworkAvailable(TopPicActivity.this)) {
			jsonData = sph.getValue(key);
		} else {
			try {
				jsonData = new HttpDownloader().download(url + currentPage,
						deviceId);
				// Only page one is cached, so the cache always holds the start of the list.
				if (currentPage == 1) {
					sph.putValue(key, jsonData);
					sph.commit();
				}
			} catch (MyConnErrorException e) {
				// A failed download falls back to the cache on page one only. The exception is
				// rethrown when no JSON is left, so the caller posts what = 2.
				if (currentPage == 1) {
					jsonData = sph.getValue(key);
				}
				//当无法连接网络和网络应该有数据的情况下抛出异常
				if (jsonData == null) {
					throw new MyConnErrorException(e.getMessage());
				}
			}
		}
		// totalPage is overwritten by each response, and its pictures are added after the ones
		// already in allPics.
		topHotPic = new JsonParse().parseJsonForTop(jsonData);
		totalPage = topHotPic.getPageInfo().getTotal();
		allPics.addAll(topHotPic.getAlbumPicList());
	}

	/**
	 * Groups the flat picture list into rows of up to four, one row per list item.
	 */
	private class SlowAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;

		private List<List<AlbumPic>> list = new ArrayList<List<AlbumPic>>();

		private List<AlbumPic> allList;

		/**
		 * Rebuilds the rows from the given list and tells the list view to redraw.
		 */
		public void setList(List<AlbumPic> allList) {
			this.allList = allList;
			setList();
			notifyDataSetChanged();
		}

		private void setList() {
			int size = allList.size();
			list.clear();
			// Ten pictures give the rows [0-3], [4-7] and [8, 9], so three rows, the last one
			// short.
			for (int i = 0; i < size; i += 4) {
				List<AlbumPic> tempList = new ArrayList<AlbumPic>();
				if (i < size) {
					tempList.add(allList.get(i));
				}
				if (i + 1 < size) {
					tempList.add(allList.get(i + 1));
				}
				if (i + 2 < size) {
					tempList.add(allList.get(i + 2));
				}
				if (i + 3 < size) {
					tempList.add(allList.get(i + 3));
				}
				list.add(tempList);
			}
		}

		/**
		 * Rows are built once here; later changes go through setList(List).
		 */
		public SlowAdapter(Context context, List<AlbumPic> allList) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.allList = allList;
			setList();
		}

		/**
		 * The number of rows, each holding up to four pictures.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the pictures of one row.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * Use the array index as a unique id.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			View view = convertView;
			ViewHolder holder;
			List<AlbumPic> listTemp = list.get(position);
			int size = listTemp.size();
			// A short last row leaves its missing slots null.
			AlbumPic ap1 = size > 0 ? listTemp.get(0) : null;

			AlbumPic ap2 = size > 1 ? listTemp.get(1) : null;

			AlbumPic ap3 = size > 2 ? listTemp.get(2) : null;

			AlbumPic ap4 = size > 3 ? listTemp.get(3) : null;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to reinflate it. We only inflate a new View when the
			// convertView supplied
			// by ListView is null.
			if (convertView == null) {

				view = mInflater.inflate(R.layout.top_pic_item, parent, false);

				// Creates a ViewHolder and store references to the four
				// image views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.imageView1 = (ImageView) view
						.findViewById(R.id.ImageView1);
				holder.imageView2 = (ImageView) view
						.findViewById(R.id.ImageView2);
				holder.imageView3 = (ImageView) view
						.findViewById(R.id.ImageView3);
				holder.imageView4 = (ImageView) view
						.findViewById(R.id.ImageView4);
				// Sizes are set only when a view is inflated; recycled rows keep them.
				holder.imageView1
						.setLayoutParams(new LinearLayout.LayoutParams(width,
								height));
				holder.imageView2
						.setLayoutParams(new LinearLayout.LayoutParams(width,
								height));
				holder.imageView3
						.setLayoutParams(new LinearLayout.LayoutParams(width,
								height));
				holder.imageView4
						.setLayoutParams(new LinearLayout.LayoutParams(width,
								height));
				view.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the ImageViews.
				holder = (ViewHolder) view.getTag();
			}

			// Bind the data efficiently with the holder.

			AQuery aq = new AQuery(view);
			if (ap1 != null) {
				// AQuery loads the image with memory and file caching, a target width of 200 and
				// icon_large as the fallback.
				aq.id(R.id.ImageView1).image(
						"http://pictures.example/uchome/" + ap1.getFilePath(), true, true,
						200, R.drawable.icon_large);
				// row * 4 + slot is the picture's index in allList, so row 2, slot 1 is index 9.
				setOnClickListener(holder.imageView1, ap1, position * 4);
			} else {
				// Empty slots are cleared and lose their click handler, since a recycled view
				// still holds the previous row's image and listener.
				holder.imageView1.setBackgroundDrawable(null);
				aq.id(R.id.ImageView1).clear().clicked(null);
			}

			if (ap2 != null) {
				aq.id(R.id.ImageView2).image(
						"http://pictures.example/uchome/" + ap2.getFilePath(), true, true,
						200, R.drawable.icon_large);
				setOnClickListener(holder.imageView2, ap2, position * 4 + 1);

			} else {
				holder.imageView2.setBackgroundDrawable(null);
				aq.id(R.id.ImageView2).clear().clicked(null);
			}

			if (ap3 != null) {
				aq.id(R.id.ImageView3).image(
						"http://pictures.example/uchome/" + ap3.getFilePath(), true, true,
						200, R.drawable.icon_large);
				setOnClickListener(holder.imageView3, ap3, position * 4 + 2);
			} else {
				holder.imageView3.setBackgroundDrawable(null);
				aq.id(R.id.ImageView3).clear().clicked(null);
			}

			if (ap4 != null) {
				aq.id(R.id.ImageView4).image(
						"http://pictures.example/uchome/" + ap4.getFilePath(), true, true,
						200, R.drawable.icon_large);
				setOnClickListener(holder.imageView4, ap4, position * 4 + 3);
			} else {
				holder.imageView4.setBackgroundDrawable(null);
				aq.id(R.id.ImageView4).clear().clicked(null);
			}
			return view;
		}

		/**
		 * The detail screen gets the tapped picture plus the whole list and its index, so it can
		 * move between pictures.
		 */
		private void setOnClickListener(final ImageView iv, final AlbumPic ap,
				final int position) {
			iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(TopPicActivity.this,
							ViewPhotoDetailActivity.class);
					intent.putExtra("AlbumPic", ap);
					intent.putExtra("AlbumPicList", new AlbumPicList(allList,
							position));
					TopPicActivity.this.startActivity(intent);
				}
			});
		}

		/**
		 * Holds the four image views of one row.
		 */
		private class ViewHolder {
			ImageView imageView1;

			ImageView imageView2;

			ImageView imageView3;

			ImageView imageView4;
		}

	}

	/**
	 * Runs doInbackground on a plain thread and posts the outcome to mHandler. Any exception,
	 * including a parse error, is logged and reported as what = 2.
	 */
	class TopPicThread implements Runnable {
		public void run() {
			Message message = new Message();
			try {
				doInbackground();
				message.what = 1;
			} catch (Exception e) {
				message.what = 2;
				CommonUtils.writeLog(e);
			}
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Used by pull-to-refresh. The message is filled in the background and sent from onPostExecute
	 * on the UI thread, before the refresh header is closed.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, String[]> {

		Message message = new Message();

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				doInbackground();
				message.what = 1;
			} catch (Exception e) {
				message.what = 2;
				CommonUtils.writeLog(e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mHandler.sendMessage(message);
			listView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Callers clear allPics and set currentPage first when they want a fresh list.
	 */
	public void loadProgress() {
		isLoad = true;
		new Thread(new TopPicThread()).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean b = super.onCreateOptionsMenu(menu);
		// Takes over the first item of the inherited menu as a refresh action.
		menu.getItem(0).setTitle(R.string.RefreshTop);
		menu.getItem(0).setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {

						if (!isLoad) {
							isLoad = true;
							// An empty adapter clears the grid at once, before the reload starts
							// from page one.
							listView.setAdapter(new SlowAdapter(
									TopPicActivity.this,
									new ArrayList<AlbumPic>()));
							allPics.clear();
							status.setText(R.string.LoadingData);
							status.setVisibility(View.VISIBLE);
							currentPage = 1;
							loadProgress();
						}
						return true;
					}

				});

		return b;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press goes to CommonUtils.exit with the Context from the extras instead
		// of the default back handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			CommonUtils.exit(context, TopPicActivity.this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

}
