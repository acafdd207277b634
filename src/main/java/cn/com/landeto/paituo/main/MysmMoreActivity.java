/*
 * Shows a paged list of system notices and deletes one notice or all of them. loadMessage serves
 * two purposes, chosen by isLoad. When isLoad is true, it downloads the page currentPage and
 * appends it to a copy of smList. When isLoad is false, it applies a delete that has already
 * succeeded, either removing the row at position or clearing the list, with no request to the
 * server. delMsg and delAllMsg send the delete request, clear isLoad on success, and the handler
 * then calls loadMessage to rebuild the adapter. The fields are shared between the worker threads
 * and the main-thread handler.
 */
package cn.com.landeto.paituo.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.landeto.paituo.adapter.MysmMoreAdapter;
import cn.com.landeto.paituo.bean.Pmessage;
import cn.com.landeto.paituo.bean.Smessage;
import cn.com.landeto.paituo.bean.SystemMessage;
import cn.com.landeto.paituo.bean.UploadReturnMessage;
import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.HttpDownloader;
import cn.com.landeto.paituo.util.JsonParse;
import cn.com.landeto.paituo.vertical.R;

import java.util.ArrayList;
import java.util.List;

public class MysmMoreActivity extends RootActivity implements View.OnClickListener {
	/**
	 * Context menu item ids, compared with item.getItemId() in onContextItemSelected.
	 */
	public static final int NUM_ONE = 1;
	public static final int NUM_TWO = 2;
	public static final int NUM_THR = 3;
	public static final int NUM_FOR = 4;
	private String getsmUrl = "http://app.example/uchome/phone.php?do=notice&more=1&page=";
	private MysmMoreAdapter adapter;
	private SystemMessage sm;
	private ListView listView;
	private List<Smessage> smList;
	private Context context;
	private TextView status;
	private int currentPage = 1;
	public int posId;
	private int totalPage = 1;
	private int lastItem = 0;
	/**
	 * True means the next loadMessage fetches from the server; false means it applies a pending
	 * local delete.
	 */
	private boolean isLoad = true;
	private boolean loading;
	/**
	 * Id sent in the single-delete URL; position is the index that loadMessage then removes from
	 * smList.
	 */
	public int noteid;
	public int position;
	/**
	 * Selects remove(position) for true and clear() for false when a delete is applied locally.
	 */
	private boolean single = true;
	/**
	 * Filled by the worker threads on failure; delAllMsg and loadMessage append to the previous
	 * value.
	 */
	private String errorMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sm_more);
		// Tab type 2 resets paging, and it also resets isLoad and single so the reload fetches
		// page 1 instead of replaying a delete.
		MessageActivity
				.setOnMessageTabClickListener(new MessageActivity.MessageTabOnClickListener() {
					@Override
					public void onTabSelectedChanged(int type) {
						if (type == 2) {
							smList = new ArrayList<Smessage>();
							currentPage = 1;
							totalPage = 1;
							lastItem = 0;
							isLoad = true;
							single = true;
							loadProgress();
						}
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// init does not fetch anything. loadMessage copies smList, so the list must already exist,
		// and the tab callback creates it before loading.
		this.init();
	}

	public void loadProgress() {
		loadMessage();
	}

	public void init() { // 初始化用户列表
		listView = (ListView) findViewById(R.id.sm_more_listView);
		status = (TextView) findViewById(R.id.status);
		status.setVisibility(View.VISIBLE);
		context = (Context) this.getIntent().getExtras().get("Context");
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {// 给listView加入滚动监听器
							@Override
							public void onScrollStateChanged(AbsListView view,
									int scrollState) {
							}
							@Override
							public void onScroll(AbsListView view,
									int firstVisibleItem, int visibleItemCount,
									int totalItemCount) {// 当滚动到底部的时候
								lastItem = firstVisibleItem + visibleItemCount - 1;
								// isLoad, which a successful delete clears, is set back to true
								// first so the next loadMessage fetches from the server.
								if (currentPage < totalPage && totalItemCount > 0 && !loading) {// 上一页显示后才取下一页
									isLoad = true;
									// 因为是向下翻动页面才需要加载，因此只需要判断该条件
									if (firstVisibleItem + visibleItemCount == totalItemCount) {
										if (currentPage < totalPage) {
											currentPage++;
											loadMessage();
										} else {
											currentPage = totalPage;
											CommonUtils
													.T(
															MysmMoreActivity.this,
															R.string.no_next_page);
										}
									}
								}
							}
						});
	}

	/** 删除某一条消息 */
	public void delMsg() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// Set before the request so that a success is applied as a single-row removal.
				single = true;
				String delurl = "http://app.example/uchome/phone.php?do=notice&ntcop=delete&noteid="
						+ noteid;
				try {
					HttpDownloader hd = new HttpDownloader();
					JsonParse jp = new JsonParse();
					String msgstr = hd.download(delurl, deviceId);
					UploadReturnMessage reply = jp
							.parseJsonForUpload(msgstr);
					if (reply.getCode() == 1) {
						// The handler's follow-up loadMessage then drops the row locally instead
						// of fetching a page.
						isLoad = false;
						msg.what = 2;
					} else {
						msg.what = 0;
						errorMessage = reply.getMsg();
					}
				} catch (Exception e) {
					msg.what = 0;
					CommonUtils.writeLog(e);
					errorMessage = e.getMessage();
				}
				myHandler.sendMessage(msg);
			}
		}).start();
	}

	/** 删除全部消息 */
	public void delAllMsg() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// This request carries no id, so it deletes every notice.
				String delurl = "http://app.example/uchome/phone.php?do=notice&ntcop=delete&dl=all";
				try {
					HttpDownloader hd = new HttpDownloader();
					JsonParse jp = new JsonParse();
					String msgstr = hd.download(delurl, deviceId);
					UploadReturnMessage reply = jp
							.parseJsonForUpload(msgstr);
					if (reply.getCode() == 1) {
						// With single false, the follow-up loadMessage clears the whole list.
						single = false;
						isLoad = false;
						msg.what = 3;
					} else {
						errorMessage = errorMessage + reply.getMsg();
						msg.what = 0;
					}
				} catch (Exception e) {
					msg.what = 0;
					CommonUtils.writeLog(e);
					errorMessage = errorMessage + e.getMessage();
				}
				myHandler.sendMessage(msg);
			}
		}).start();
	}

	private void loadMessage() {
		status.setVisibility(View.VISIBLE);
		status.setText(R.string.LoadingList);
		loading = true;
		new Thread(new Runnable() {
			Message msg = new Message();

			@Override
			public void run() {
				try {
					// The new data goes into a copy, so the list held by the current adapter is
					// not changed off the main thread.
					smList = new ArrayList<Smessage>(smList); // 显示中的列表只在主线程改
					if (isLoad) {
						String newurl = getsmUrl + currentPage; // 计算数据URL
						HttpDownloader hd = new HttpDownloader();
						String ret = hd.download(newurl, deviceId);
						JsonParse jp = new JsonParse();
						sm = jp.parseJsonForSystemMessage(ret);
						totalPage = sm.getPageInfo().getTotal();
						smList.addAll(sm.getList());
					} else {
						// 进行删除操作
						if (single) {
							// position must be a valid index; otherwise the exception is reported
							// as code 0.
							smList.remove(position);
						} else {
							smList.clear();
						}
					}

					// The activity is passed as the third argument; it implements
					// View.OnClickListener.
					adapter = new MysmMoreAdapter(MysmMoreActivity.this, smList,
							MysmMoreActivity.this);

					msg.what = 1;
				} catch (Exception e) {
					msg.what = 0;
					CommonUtils.writeLog(e);
					errorMessage = errorMessage + e.getMessage();
				}
				myHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Codes 2 and 3 both show the success toast and call loadMessage, which applies the deletion
	 * and then posts code 1.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 不同状态下的提示工作
			switch (msg.what) {
			case 0:
				// loading is cleared only for codes 0 and 1; after a delete, the follow-up load
				// clears it when it finishes.
				loading = false;
				Toast.makeText(MysmMoreActivity.this, Zenvatra.NET_WRONG,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				loading = false;
				listView.setAdapter(adapter);
				listView.setSelection(lastItem);
				status.setText(R.string.FinishList);
				break;
			case 3:
				CommonUtils.T(MysmMoreActivity.this,
						R.string.del_msg_suc);
				loadMessage();
				break;
			case 2:
				CommonUtils.T(MysmMoreActivity.this,
						R.string.del_msg_suc);
				loadMessage();
				break;
			}
			status.setVisibility(View.GONE);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		Pmessage pm = (Pmessage) adapter.getItem(info.position);
		posId = info.position;
		// Ids 1 to 3 open reply, profile and conversation screens; id 4 is consumed with no
		// action, and other ids go to the default handling.
		switch (item.getItemId()) {
		case NUM_ONE:
			Intent send = new Intent(MysmMoreActivity.this, PmReplyActivity.class);
			send.putExtra("uid", pm.getMsgfromid());
			send.putExtra("username", pm.getName());
			send.putExtra("pmid", pm.getPmid());
			send.putExtra("touid", pm.getTouid());
			startActivity(send);
			break;
		case NUM_TWO:
			Intent t = new Intent(MysmMoreActivity.this,
			OthersProfileActivity.class);
			t.putExtra("uid", pm.getMsgfromid());
			t.putExtra("username", pm.getName());
			startActivity(t);
			break;
		case NUM_THR:
			Intent intent = new Intent(MysmMoreActivity.this,
					PmDialogActivity.class);
			intent.putExtra("touid", pm.getTouid());
			intent.putExtra("touname", pm.getName());
			intent.putExtra("pmid", pm.getPmid());
			startActivity(intent);
			break;
		case NUM_FOR:
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}
}
