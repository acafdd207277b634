/*
 * Shows a paged list of private messages fetched from the server, and lets the user reply to a
 * conversation, open its sender's profile, view the whole conversation or delete it. On each
 * resume, init resets the list and loads page 1. Its scroll listener then loads the next page
 * whenever the last row comes into view. Each load runs on a worker thread that downloads and
 * parses one page, appends it to a copy of plist and builds a new adapter. The worker then posts a
 * Message to myHandler, which installs the adapter on the main thread. The fields currentPage,
 * totalPage, loading, plist, adapter, posId and touid are shared between these threads and the
 * handler.
 */
package cn.com.landeto.paituo.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.landeto.paituo.adapter.MypmMoreAdapter;
import cn.com.landeto.paituo.bean.Pmessage;
import cn.com.landeto.paituo.bean.PrivateMessage;
import cn.com.landeto.paituo.bean.UploadReturnMessage;
import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.HttpDownloader;
import cn.com.landeto.paituo.util.JsonParse;
import cn.com.landeto.paituo.vertical.R;

import java.util.ArrayList;
import java.util.List;

public class MypmMoreActivity extends RootActivity {
	/**
	 * The page number is appended to this prefix, so page 2 is requested with "page=2".
	 */
	private String getPmUrl = "http://app.example/uchome/phone.php?do=pm&more=1&page=";
	/**
	 * The ids value appended here is the touid of the tapped message.
	 */
	private String delAllDialogUrl = "http://app.example/uchome/phone.php?do=pm&subop=delete&dl=all&ids=";

	private MypmMoreAdapter adapter;
	private PrivateMessage pm;
	private ListView listView;
	private List<Pmessage> plist;
	private Context context;
	private TextView status;
	private int touid;
	/**
	 * Index of the row tapped last; after a successful delete, the handler removes the row at this
	 * index from the adapter.
	 */
	private int posId;
	private String menuReply;
	private String menuUserDetail;
	private String menuViewDetail;
	private String menuDelete;
	private String[] menus = null;
	/**
	 * The admin menu has no user-detail entry, so its positions 1 and 2 match positions 2 and 3 of
	 * menus.
	 */
	private String[] adminMenus = null;
	// 右键菜单选项常量
	public static final int NUM_ONE = 0;
	public static final int NUM_TWO = 1;
	public static final int NUM_THR = 2;
	public static final int NUM_FOR = 3;
	// 系统消息发送者id为0
	private boolean isAdmin = false;
	private int currentPage = 1;
	private int totalPage = 1;
	private int lastItem = 0;
	/**
	 * True from the start of loadMessage until the handler runs, so the scroll listener does not
	 * start a second fetch meanwhile.
	 */
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm_more);
		menuReply = getResources().getString(R.string.MypmMoreActivityReply);
		menuUserDetail = getResources().getString(
				R.string.MypmMoreActivityUserDetail);
		menuViewDetail = getResources().getString(
				R.string.MypmMoreActivityViewDetailMessage);
		menuDelete = getResources().getString(R.string.MypmMoreActivityDelete);
		// The order must match the switch cases 0 to 3 in the dialog listener: reply, user detail,
		// view detail, delete.
		menus = new String[] { menuReply, menuUserDetail, menuViewDetail, menuDelete };

		adminMenus = new String[] { menuReply, menuViewDetail, menuDelete };

		// The listener is registered statically on MessageActivity, and tab type 1 triggers a
		// reload from page 1.
		MessageActivity
				.setOnMessageTabClickListener(new MessageActivity.MessageTabOnClickListener() {

					@Override
					public void onTabSelectedChanged(int type) {
						// 当切换到 私信 tab 时，重新加载数据
						if (type == 1) {
							if (plist != null) {
								plist = new ArrayList<Pmessage>();// 显示中的列表不改
							}
							// Paging state is reset so the reload starts from page 1 into the
							// new empty list.
							currentPage = 1;
							totalPage = 1;
							lastItem = 0;
							loadProgress();
						}
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because init runs on every resume, returning to this screen fetches page 1 again and
		// attaches fresh listeners.
		this.init();
	}

	public void loadProgress() {
		this.loadMessage();
	}

	public void init() { // 初始化用户列表
		listView = (ListView) findViewById(R.id.pm_more_listView);
		status = (TextView) findViewById(R.id.status);
		// 定义plist的长度
		plist = new ArrayList<Pmessage>();
		// 获得intent传来的context对象
		context = (Context) this.getIntent().getExtras().get("Context");
		// The new empty list is filled again from page 1; the scroll listener set below asks for
		// no further page until page 1 has given the total.
		currentPage = 1;
		totalPage = 1;
		loadProgress();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {// 给listView加入滚动监听器
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {

					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// 当滚动到底部的时候
						lastItem = firstVisibleItem + visibleItemCount - 1;
						// Fetches the next page only when the last row is on screen and the server
						// reported more pages than already loaded, and no page is still on its way.
						if (currentPage < totalPage && !loading && firstVisibleItem
								+ visibleItemCount == totalItemCount) {
							if (currentPage < totalPage) {
								currentPage++;
								loadMessage();
							} else {
								currentPage = totalPage;
								CommonUtils.T(
										MypmMoreActivity.this,
										R.string.no_next_page);
							}
						}
					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
					long id) {
				final Pmessage pm = (Pmessage) adapter.getItem(itemPosition);
				// 如果是系统消息
				isAdmin = false;
				// A sender id of 0 marks a system message, which gets the shorter menu.
				if (pm.getMsgfromid() == 0) {
					isAdmin = true;
				}
				posId = itemPosition;
				// 弹出的对话框
				AlertDialog ad = new AlertDialog.Builder(context)
						.setTitle(R.string.MessageOpetion)
						.setItems((isAdmin) ? adminMenus : menus,
								new DialogInterface.OnClickListener() {// 进行判断出现什么东西
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// 系统消息没有"用户详情"项，其后的选项序号后移一位
										switch (isAdmin &&which != 0?which+1:which) {
										case 0:
											Intent send = new Intent(
													MypmMoreActivity.this,
													PmReplyActivity.class);
											send.putExtra("uid",
													pm.getMsgfromid());
											send.putExtra("username",
													pm.getName());
											send.putExtra("pmid", pm.getPmid());
											send.putExtra("touid", pm.getTouid());
											send.putExtra("replyid",
													pm.getReplyId());
											startActivity(send);
											break;
										case 1:
											Intent t = new Intent(MypmMoreActivity.this,
											OthersProfileActivity.class);
											t.putExtra("uid", pm.getMsgfromid());
											t.putExtra("username", pm.getName());
											startActivity(t);
											break;
										case 2:
											Intent intent = new Intent(
													MypmMoreActivity.this,
													PmDialogActivity.class);
											intent.putExtra("uid",
													pm.getMsgfromid());
											intent.putExtra("touid",
													pm.getTouid());
											intent.putExtra("touname",
													pm.getName());
											intent.putExtra("pmid",
													pm.getPmid());
											intent.putExtra("replyid",
													pm.getReplyId());
											startActivity(intent);
											break;
										case 3: // 删除和他人的对话
											// Stored in a field because the worker thread in
											// DelALLDialog reads it to build the request URL.
											touid = pm.getTouid();
											DelALLDialog();

											break;
										default:
											break;
										}
										dialog.dismiss();
									}
								}).create();
				ad.show();
			}
		});

	}

	// 请求远程数据
	public void loadMessage() {
		status.setVisibility(View.VISIBLE);
		status.setText(R.string.LoadingList);
		loading = true;
		new Thread(new Runnable() {
			Message msg = new Message();

			@Override
			public void run() {
				try {
					String newurl = getPmUrl + currentPage; // 计算数据URL
					HttpDownloader hd = new HttpDownloader();
					String ret = hd.download(newurl, deviceId);
					JsonParse jp = new JsonParse();
					pm = jp.parseJsonForPrivateMessage(ret);
					// The server's page total bounds further fetching; with a total of 3,
					// scrolling can request pages 2 and 3 and then stops.
					totalPage = pm.getPageInfo().getTotal();
					plist = new ArrayList<Pmessage>(plist); // 显示中的列表只在主线程改
					plist.addAll(pm.getList());
					// The adapter is only built here; it reaches the ListView in handler case 1 on
					// the main thread.
					adapter = new MypmMoreAdapter(MypmMoreActivity.this, plist);
					msg.what = 1;
				} catch (Exception e) { // 请求失败提示错误信息
					CommonUtils.writeLog(e);
					// Any exception, such as a download or parse failure, makes the handler show
					// the failure toast.
					msg.what = 0;
				}
				// myHandler is created while the activity is constructed, so handleMessage runs on
				// the main thread.
				myHandler.sendMessage(msg); // 调用Handler发送Message
			}
		}).start();
	}

	private void DelALLDialog() { // 删除和他人或管理员的全部会话
		new Thread(new Runnable() {
			Message m = new Message();
			@Override
			public void run() {
				try {
					String newurl = delAllDialogUrl + touid;
					// 计算数据URL
					HttpDownloader hd = new HttpDownloader();
					String ret = hd.download(newurl, deviceId);
					JsonParse jp = new JsonParse();
					UploadReturnMessage um = jp.parseJsonForUpload(ret);
					// A code of 1 from the server means the delete succeeded; anything else is
					// reported as a failure.
					if (um.getCode() == 1) {
						m.what = 3;
					} else {
						m.what = 0;
					}

				} catch (Exception e) { // 请求失败提示错误信息
					CommonUtils.writeLog(e);
					m.what = 0;
				}
				myHandler.sendMessage(m); // 调用Handler发送Message给主线程
			}
		}).start();

	}




	/**
	 * Message codes: 0 is a failed request, 1 is a loaded page and 3 is a successful conversation
	 * delete.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 不同状态下的提示工作
			switch (msg.what) {
			case 0:
				Toast.makeText(MypmMoreActivity.this,
						getResources().getString(R.string.LoadDataFail)
								+ Zenvatra.NET_WRONG, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				listView.setAdapter(adapter);
				listView.setSelection(lastItem);
				status.setText(R.string.FinishList);
				break;
			case 3:
				// Removes only the row at posId from the adapter, then resets the adapter on the
				// list.
				adapter.remove(posId);
				listView.setAdapter(adapter);
				CommonUtils.T(MypmMoreActivity.this,
						R.string.del_msg_suc);
				break;
			}
			status.setVisibility(View.GONE);
			// Cleared for every code, so a failed load still allows the next scroll to fetch
			// again.
			loading = false;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Only the first back press closes the screen; repeats from a held key go to the
			// default handling.
			finish();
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
