/*
 * Shows a paged list of users, either the fans or the followed users of the current user or of the
 * user whose uid arrives in the intent, and lets the viewer follow or unfollow the user in each
 * row. onCreate picks the list URL from the "type" and "uid" extras. A plain thread or a
 * GetDataTask then calls doInbackground, which downloads page currentPage, parses it and appends
 * its rows to allConcerns. mHandler hands that list to SlowAdapter on the main thread and updates
 * the footer button. The isLoad flag is set before a load starts and cleared in mHandler, so
 * refresh, reload and paging requests that arrive meanwhile are ignored. Follow actions run on
 * their own threads, report through myHandler, and on success reload the list from page 1.
 */
package cn.com.landeto.paituo.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.landeto.paituo.bean.MyConcern;
import cn.com.landeto.paituo.bean.MyConcernList;
import cn.com.landeto.paituo.bean.MyProfile;
import cn.com.landeto.paituo.bean.UploadReturnMessage;
import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.DownloadImageAsync;
import cn.com.landeto.paituo.util.FileUtil;
import cn.com.landeto.paituo.util.HttpDownloader;
import cn.com.landeto.paituo.util.HttpUtils;
import cn.com.landeto.paituo.util.JsonParse;
import cn.com.landeto.paituo.util.MyConnErrorException;
import cn.com.landeto.paituo.vertical.R;
import cn.com.landeto.paituo.widget.PullToRefreshListView;
import cn.com.landeto.paituo.widget.RegisterPromptDialog;

import java.util.ArrayList;
import java.util.List;

public class UserActivity extends RootActivity {

	/**
	 * Values of the "type" extra; only FANS and CONCERN have a case in onCreate that sets listUrl
	 * and the title.
	 */
	public static final int FANS = 1;
	public static final int CONCERN = 2;
	public static final int TOP = 3;
	public static final int NEW = 4;
	/**
	 * uid is 0 when the extra is missing, which means the current user's own list; row clicks
	 * later overwrite it with the target of a follow request.
	 */
	private int type;
	private int uid;
	/**
	 * Avatar side length in pixels, computed once in onCreate from the screen width.
	 */
	private int width;
	/**
	 * Index of the last visible row, kept up to date by the scroll listener so mHandler can
	 * restore the position after it resets the adapter.
	 */
	private int lastItem = 1;
	private PullToRefreshListView listView;
	private String listUrl;
	private LinearLayout listFoot;
	private boolean isCurrentUser;
	private MyConcern myConcern;
	/**
	 * Page numbers; currentPage is the page to request next, and doInbackground overwrites both
	 * with the values the server reports.
	 */
	private int currentPage = 1;
	private int totalPage = 1;
	private SlowAdapter slowAdapter;
	private Button status;
	private ProgressDialog mProgressDialog;
	/**
	 * True while a list load is running; cleared only in mHandler, which runs when any load
	 * finishes.
	 */
	private boolean isLoad = false;
	/**
	 * Grows page by page and starts anew only when the list is reloaded from page 1; a page is
	 * added to a copy, which the adapter takes in mHandler.
	 */
	private List<MyConcernList> allConcerns = new ArrayList<MyConcernList>();
	/**
	 * The target user's id is appended to each of these URLs when the request thread runs.
	 */
	private String cancelUrl = "http://api.example/uchome/phone.php?do=follow&op=unfollowing&opid=";
	private String addUrl = "http://api.example/uchome/phone.php?do=follow&op=dofollow&uid=";
	private String cancelFansUrl = "http://api.example/uchome/phone.php?do=follow&op=unfollowed&opid=";
	/**
	 * Each failed follow request appends its reply or exception text here, and the case-4 toast in
	 * myHandler shows the accumulated text.
	 */
	private String uploadErrorMessage = "";

	MyProfile myProfile = new MyProfile();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_list);

		setBackButtonVisible(true);
		setReloadButtonVisible(true);

		// The footer holds the status button, which loads the next page and also shows the
		// loading, finished or no-data state.
		listFoot = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_foot, null);
		status = (Button) listFoot.findViewById(R.id.status);
		status.setText(R.string.MoreList);
		Bundle bundle = getIntent().getExtras();

		// A missing "uid" extra reads as 0, which marks the list as the current user's own and
		// changes which row buttons appear.
		type = bundle.getInt("type");
		uid = bundle.getInt("uid", 0);
		if (uid == 0) {
			isCurrentUser = true;
		}
		String name = bundle.getString("uname");
		// The page number is appended later by doInbackground; for another user the {?}
		// placeholder is replaced with that uid, e.g. uid 42 gives
		// "...uid=42&op=followed&more=1&page=". The title uses the "uname" extra when it is
		// non-empty.
		switch (type) {
		case FANS:
			if (uid == 0) {
				listUrl = "http://api.example/uchome/phone.php?do=follow&op=followed&page=";
			} else {
				listUrl = "http://api.example/uchome/phone.php?do=follow&uid={?}&op=followed&more=1&page=";
				listUrl = listUrl.replace("{?}", uid + "");
			}
			if (name != null && !name.equals("")) {
				setTitleText(name + getResources().getString(R.string.OtherFanstitle));
			} else {
				setTitleText(getText(R.string.MyFanstitle));
			}
			break;
		case CONCERN:
			if (uid == 0) {
				listUrl = "http://api.example/uchome/phone.php?do=follow&op=following&more=1&page=";
			} else {
				listUrl = "http://api.example/uchome/phone.php?do=follow&uid={?}&op=following&more=1&page=";
				listUrl = listUrl.replace("{?}", uid + "");
			}
			if (name != null && !name.equals("")) {
				setTitleText(name + getResources().getString(R.string.OtherConcernMoretitle));
			} else {
				setTitleText(getText(R.string.MyConcernMoretitle));
			}
			break;
		}

		/** avatar size relative to the screen width **/

		DisplayMetrics dm = getResources().getDisplayMetrics();

		// Integer arithmetic: on a 1080-pixel-wide screen, 1080 * 4 / 21 = 4320 / 21 = 205 pixels.
		width = dm.widthPixels * 4 / 21;

		listView = (PullToRefreshListView) findViewById(R.id.ListView);

		listView.addFooterView(listFoot);

		// A pull-to-refresh restarts from page 1 with a new empty list. If a load is already
		// running, it only closes the refresh indicator.
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!isLoad) {
					isLoad = true;
					allConcerns = new ArrayList<MyConcernList>();
					status.setText(R.string.LoadingList);
					currentPage = 1;
					new GetDataTask().execute();
				} else {
					listView.onRefreshComplete();
				}
			}
		});

		// The next page is requested only when the network is up, more pages remain and no load is
		// running. currentPage is incremented before the thread starts because doInbackground
		// reads it to build the URL. The button stays disabled until mHandler re-enables it.
		status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!HttpUtils.isNetworkAvailable(UserActivity.this)) {
					Toast.makeText(UserActivity.this, Zenvatra.NET_WRONG, Toast.LENGTH_LONG).show();
				} else if (currentPage < totalPage && !isLoad) {
					if (currentPage < totalPage) {
						status.setText(R.string.LoadingList);
						status.setEnabled(false);
						currentPage++;
						isLoad = true;
						new Thread(new LoadUsersThread()).start();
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
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// For example, a first visible index of 10 with 6 visible rows gives lastItem 15.
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}
		});

		listView.setSelection(0);
		// The dialog shown for the first load is dismissed by mHandler once that load ends,
		// whether it succeeded or failed.
		mProgressDialog = CommonUtils.loadProgressDialog(this, getResources().getString(R.string.LoadingData));
		mProgressDialog.show();
		loadProgress();

	}

	/**
	 * Does the same as a pull-to-refresh but is ignored while a load runs; myHandler also calls it
	 * after a follow change succeeds, so the follow icons are redrawn from fresh data.
	 */
	@Override
	public void fireClickRoloadButton() {
		if (!isLoad) {
			isLoad = true;
			allConcerns = new ArrayList<MyConcernList>();
			status.setText(R.string.LoadingList);
			currentPage = 1;
			new GetDataTask().execute();
		}

	}

	/**
	 * Runs on a worker thread. The loop makes a single attempt, and a failed download is rethrown
	 * so the caller reports failure with what = 0. On success the page info replaces the local
	 * page counters, e.g. a reply for page 2 of 3 leaves currentPage 2 and totalPage 3, and the
	 * new rows are added to a fresh copy of allConcerns.
	 */
	private void doInbackground() throws MyConnErrorException {
		String jsonData = null;
		for (int i = 0; i < 1; i++) {
			try {
				HttpDownloader downloader = new HttpDownloader();
				jsonData = downloader.download(listUrl + currentPage, deviceId);
				break;
			} catch (MyConnErrorException e) {
				if (i == 0) {
					throw new MyConnErrorException(e.getMessage());
				}
			}

		}
		JsonParse jsonParse = new JsonParse();
		myConcern = jsonParse.parseJsonForMyConcern(jsonData);
		currentPage = myConcern.getPageInfo().getCurrent();
		totalPage = myConcern.getPageInfo().getTotal();
		allConcerns = new ArrayList<MyConcernList>(allConcerns); // 显示中的列表只在主线程改
		allConcerns.addAll(myConcern.getMyConcernLists());
	}

	/**
	 * Runs on the main thread. what 1 means a page was loaded and what 0 means the load failed.
	 * Whatever the value, it ends by clearing isLoad and dismissing mProgressDialog.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (slowAdapter == null) {
					slowAdapter = new SlowAdapter(allConcerns);
				} else {
					slowAdapter.setList(allConcerns);
				}

				// Setting the adapter again resets the scroll position, so a first page selects
				// row 1 and later pages return to lastItem.
				listView.setAdapter(slowAdapter);
				if (currentPage == 1 || lastItem < 1) {
					listView.setSelection(1);
				} else {
					listView.setSelection(lastItem);
				}

				// The checks run in order, so the no-data text appears only when totalPage is 0
				// and currentPage is not. For example, current 1 of total 0 shows NoDataList,
				// while 3 of 3 shows FinishList.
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
				// A single short page, e.g. 5 rows, removes the footer entirely, so the status
				// button no longer appears.
				if (totalPage == 1 && allConcerns.size() < 7) {
					listView.removeFooterView(listFoot);
				}

			} else if (msg.what == 0) {
				// After a failure the footer is blanked and disabled, so a further page can only
				// be requested through refresh or reload.
				Toast.makeText(UserActivity.this, getResources().getString(R.string.LoadDataFail)+Zenvatra.NET_WRONG, Toast.LENGTH_LONG).show();
				 status.setText("");
				 status.setEnabled(false);
			}else if(msg.what == 3)
			{
				myProfile.getFollowingNum();
				myProfile.getFollowedNum();
			}
			isLoad = false;
			mProgressDialog.dismiss();

		}
	};

	/**
	 * Used for refresh and reload. The message is filled in on the background thread and sent from
	 * onPostExecute, and the refresh indicator closes after the message has been queued.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		Message message = new Message();

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				doInbackground();
				message.what = 1;
			} catch (Exception e) {
				message.what = 0;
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
	 * Starts the first load on a plain thread; isLoad is set first so a refresh started meanwhile
	 * is ignored.
	 */
	public void loadProgress() {
		isLoad = true;
		new Thread(new LoadUsersThread()).start();
	}

	/**
	 * Loads one page and always sends a message to mHandler, what 1 on success or 0 on failure; it
	 * is used for the first load and for footer paging.
	 */
	class LoadUsersThread implements Runnable {
		@Override
		public void run() {
			Message message = new Message();
			try {
				doInbackground();
				message.what = 1;

			} catch (Exception e) {
				message.what = 0;
				CommonUtils.writeLog(e);
			}
			mHandler.sendMessage(message);
		}

	};

	/**
	 * Shows the list reference that mHandler passes in, one row per user with the user's counts,
	 * avatar and follow button.
	 */
	private class SlowAdapter extends BaseAdapter {
		private List<MyConcernList> allList;

		private final LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public SlowAdapter(List<MyConcernList> allList) {
			this.allList = allList;
		}

		/**
		 * Takes the list that holds the new rows and notifies the list view, so they are drawn.
		 */
		public void setList(List<MyConcernList> allList) {
			this.allList = allList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return allList.size();
		}

		@Override
		public Object getItem(int position) {
			return allList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final MyConcernList myConcernList = allList.get(position);
			mInflater.inflate(R.layout.user_list_item, parent, false);
			ViewHolder holder = new ViewHolder();

			// rows are always inflated anew, convertView is not reused
			convertView = mInflater.inflate(R.layout.user_list_item, parent, false);

			holder.name = (TextView) convertView.findViewById(R.id.myconcernname);
			holder.followednum = (TextView) convertView.findViewById(R.id.TextView_FansNum);
			holder.picnum = (TextView) convertView.findViewById(R.id.TextView_Pic_ViewNum);
			holder.avatar = (ImageView) convertView.findViewById(R.id.myconcerhead);
			holder.guanzhu = (ImageView) convertView.findViewById(R.id.others_guanzhu_bt);

			// The avatar is square, with each side equal to the width computed in onCreate.
			holder.avatar.setLayoutParams(new RelativeLayout.LayoutParams(width, width));

			// Tapping the current user's own avatar returns to Zenvatra on tab 3; any other avatar
			// opens that user's profile, with the uid and name passed as extras.
			holder.avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (myConcernList.getFansUId() == Zenvatra.CURRENT_USER_ID) {
						Intent cIntent = new Intent(UserActivity.this, Zenvatra.class);
						cIntent.putExtra("tabIndex", 3);
						// CLEAR_TOP closes the activities above an existing Zenvatra instance
						// instead of opening a second one; tab 3 is requested through the extra.
						cIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(cIntent);

					} else {
						Intent intent = new Intent(UserActivity.this, OthersProfileActivity.class);
						intent.putExtra("uid", myConcernList.getFansUId());
						intent.putExtra("username", myConcernList.getFansName());
						UserActivity.this.startActivity(intent);
					}
				}

			});

			convertView.setTag(holder);

			// Bind the data with the holder

			holder.name.setText(myConcernList.getFansName());
			holder.followednum.setText(String.format(getString(R.string.fans_info),
					myConcernList.getFollowednum()));
			holder.picnum.setText(String.format(getString(R.string.pic_info),
					myConcernList.getPicnum()));

			// A DownloadImageAsync is started for each getView call, with the sd-card avatar
			// folder and the user's id passed along with the image address.
			String sdCardAvatarPath = FileUtil.getSdcardImagesPath("/avatar", true);

			new DownloadImageAsync(holder.avatar, myConcernList.getAvatar(), myConcernList.getFansUId(),
					sdCardAvatarPath).execute("");

			// followstat chooses the icon and the action. On the current user's own fans list, 2
			// and 3 both call cancelFans. On other lists, 0 and 2 follow and 1 and 3 unfollow. Any
			// other value gives the button no listener.
			int followstat = myConcernList.getFollowstat();

			if (isCurrentUser && type == FANS) {
				if (followstat == 2) {
					holder.guanzhu.setImageResource(R.drawable.myfans_bt_nothing);
					holder.guanzhu.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The request threads read the uid field, so it is set to this row's
							// user first. listUrl was built in onCreate, so this does not change
							// which list a reload fetches.
							uid = myConcernList.getFansUId();
							if (uid == Zenvatra.CURRENT_USER_ID) {
								CommonUtils.T(UserActivity.this, R.string.guanzhu_refuse_self);
							} else {
								cancelFans();

							}

						}

					});
				} else if (followstat == 3) {
					holder.guanzhu.setImageResource(R.drawable.myfans_bt_each);
					holder.guanzhu.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							uid = myConcernList.getFansUId();
							if (uid == Zenvatra.CURRENT_USER_ID) {
								CommonUtils.T(UserActivity.this, R.string.guanzhu_refuse_self);
							} else {
								cancelFans();

							}

						}

					});
				}
			} else {
				if (followstat == 0) {
					holder.guanzhu.setImageResource(R.drawable.add_guanzhu);
					holder.guanzhu.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							uid = myConcernList.getFansUId();
							if (uid == Zenvatra.CURRENT_USER_ID) {
								CommonUtils.T(UserActivity.this, R.string.guanzhu_refuse_self);
							} else {
								addGuanzhu();
							}

						}

					});

				} else if (followstat == 1) {
					holder.guanzhu.setImageResource(R.drawable.single_guanzhu);
					holder.guanzhu.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							uid = myConcernList.getFansUId();
							if (uid == Zenvatra.CURRENT_USER_ID) {
								CommonUtils.T(UserActivity.this, R.string.guanzhu_refuse_self);
							} else {
								cancelGuanZhu();
							}

						}

					});
				} else if (followstat == 2) {
					holder.guanzhu.setImageResource(R.drawable.myfans_bt_nothing);
					holder.guanzhu.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							uid = myConcernList.getFansUId();
							if (uid == Zenvatra.CURRENT_USER_ID) {
								CommonUtils.T(UserActivity.this, R.string.guanzhu_refuse_self);
							} else {
								addGuanzhu();
							}

						}

					});
				} else if (followstat == 3) {
					holder.guanzhu.setImageResource(R.drawable.myfans_bt_each);
					holder.guanzhu.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							uid = myConcernList.getFansUId();
							if (uid == Zenvatra.CURRENT_USER_ID) {
								CommonUtils.T(UserActivity.this, R.string.guanzhu_refuse_self);
							} else {
								cancelGuanZhu();
							}

						}

					});
				}

			}
			// The current user's own row keeps its button hidden, so the viewer cannot follow
			// themselves from here.
			if (myConcernList.getFansUId() == Zenvatra.CURRENT_USER_ID) {
				holder.guanzhu.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		private class ViewHolder {
			TextView name;
			TextView followednum;
			TextView picnum;
			ImageView avatar;
			ImageView guanzhu;
		}
	}

	/**
	 * Unregistered users get a registration prompt instead of a request. Otherwise the thread
	 * reads uid when it runs, sends what 3 when the reply code is 1, and sends what 4 with the
	 * reply or exception text appended otherwise. addGuanzhu and cancelGuanZhu follow the same
	 * pattern with their own URLs.
	 */
	public void cancelFans() {
		if (!Zenvatra.getRegisted(this)) {
			new RegisterPromptDialog(this).show();
		} else {

			mProgressDialog = CommonUtils.loadProgressDialog(this, getResources().getString(R.string.commit_data));
			mProgressDialog.show();

			new Thread(new Runnable() {

				@Override
				public void run() {
					Message msg = new Message();
					String url = cancelFansUrl + uid;
					String msgstr = null;
					UploadReturnMessage reply;
					try {
						msgstr = new HttpDownloader().download(url, deviceId);

						reply = new JsonParse().parseJsonForUpload(msgstr);
						if (reply.getCode() == 1) {
							msg.what = 3;
						} else {
							msg.what = 4;
							uploadErrorMessage += reply.getMsg();
						}
					} catch (Exception e) {
						msg.what = 4;
						CommonUtils.writeLog(e);
						uploadErrorMessage += e.getMessage();
					}
					myHandler.sendMessage(msg);

				}
			}).start();
		}

	}

	/**
	 * Sends the follow request for the user in uid and reports through myHandler, as cancelFans
	 * does.
	 */
	public void addGuanzhu() {
		if (!Zenvatra.getRegisted(this)) {
			new RegisterPromptDialog(UserActivity.this).show();
		} else {

			mProgressDialog = CommonUtils.loadProgressDialog(UserActivity.this,
					getResources().getString(R.string.commit_data));
			mProgressDialog.show();

			new Thread(new Runnable() {

				@Override
				public void run() {
					Message msg = new Message();
					String url = addUrl + uid;
					String msgstr = null;
					UploadReturnMessage reply;
					try {
						msgstr = new HttpDownloader().download(url, deviceId);

						reply = new JsonParse().parseJsonForUpload(msgstr);
						if (reply.getCode() == 1) {
							msg.what = 3;
						} else {
							msg.what = 4;
							uploadErrorMessage += reply.getMsg();
						}
					} catch (Exception e) {
						CommonUtils.writeLog(e);
						msg.what = 4;
						uploadErrorMessage += e.getMessage();
					}
					myHandler.sendMessage(msg);
				}
			}).start();
		}

	}

	/**
	 * Sends the unfollow request for the user in uid and reports through myHandler, as cancelFans
	 * does.
	 */
	public void cancelGuanZhu() {
		if (!Zenvatra.getRegisted(UserActivity.this)) {
			new RegisterPromptDialog(UserActivity.this).show();
		} else {
			mProgressDialog = CommonUtils.loadProgressDialog(UserActivity.this, getResources().getString(R.string.commit_data));
			mProgressDialog.show();

			new Thread(new Runnable() {

				@Override
				public void run() {
					Message msg = new Message();
					String url = cancelUrl + uid;
					String msgstr = null;
					UploadReturnMessage reply;
					try {
						msgstr = new HttpDownloader().download(url, deviceId);

						reply = new JsonParse().parseJsonForUpload(msgstr);
						if (reply.getCode() == 1) {
							msg.what = 3;
						} else {
							msg.what = 4;
							uploadErrorMessage += reply.getMsg();
						}
					} catch (Exception e) {
						CommonUtils.writeLog(e);
						msg.what = 4;
						uploadErrorMessage += e.getMessage();
					}
					myHandler.sendMessage(msg);
				}
			}).start();
		}

	}

	/**
	 * Handles the results of the follow requests. Case 3 shows a success toast and reloads the
	 * list, and case 4 shows the accumulated error text. Every case ends by dismissing the
	 * progress dialog that the request method opened.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				Toast.makeText(UserActivity.this, getResources().getString(R.string.LoadDataFail)+Zenvatra.NET_WRONG, Toast.LENGTH_SHORT).show();
			}
				break;
			case 1: {
				if(uid==0)
				{
					CommonUtils.T(UserActivity.this, R.string.toast_no_fans);
				}
			}
				break;
			case 3:
				Toast.makeText(UserActivity.this, getResources().getString(R.string.UserActivityCancelConcernSuccess), Toast.LENGTH_SHORT).show();
				fireClickRoloadButton();
				break;
			case 4:{
				Toast.makeText(UserActivity.this, getResources().getString(R.string.CommitDataFail)+uploadErrorMessage, Toast.LENGTH_SHORT).show();
				break;
			}
			}

			mProgressDialog.dismiss();
		}
	};
}
