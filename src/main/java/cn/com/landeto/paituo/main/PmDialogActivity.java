/*
 * Shows a paged private-message conversation with one user, fetching pages on background threads
 * and handing every result to myHandler on the main thread. init reads the intent extras, then
 * wires scrolling (which advances currentPage and calls loadDialog at the list end) and item taps
 * (reply, delete one, delete all). On success, the delete threads set isLoad false and post to the
 * handler, whose loadDialog call then trims the list locally instead of refetching. The fields
 * loading, isLoad, single, position, currentPage and totalPage are shared between the threads and
 * the UI, and every handler message ends by dismissing mProgressDialog, so loadProgress must run
 * first.
 */
package cn.com.landeto.paituo.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.com.landeto.paituo.adapter.PmDialogAdapter;
import cn.com.landeto.paituo.bean.Pmessage;
import cn.com.landeto.paituo.bean.PrivateMessage;
import cn.com.landeto.paituo.bean.UploadReturnMessage;
import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.HttpDownloader;
import cn.com.landeto.paituo.util.JsonParse;
import cn.com.landeto.paituo.vertical.R;

import java.util.ArrayList;
import java.util.List;

public class PmDialogActivity extends RootActivity implements View.OnClickListener {
	public static final String TAG = "PmDialogActivity";
	private List<Pmessage> plist;
	private PmDialogAdapter adapter;
	/**
	 * 1-based page number appended to dialogUrl for each fetch.
	 */
	private int currentPage = 1;
	/**
	 * Page count reported by the server; scrolling requests another page only while currentPage is
	 * below it.
	 */
	private int totalPage = 1;
	private int touid;// 用户id的
	private int uid;
	private int pmid;
	private int replyid;
	/**
	 * Index of the last tapped row, which loadDialog removes after a single delete succeeds.
	 */
	public int position;
	private ListView pmListView;
	/**
	 * True makes loadDialog fetch currentPage from the server; false makes it edit the loaded list
	 * after a delete.
	 */
	private boolean isLoad = true;
	private boolean loading;// 一页在读时不再取下一页
	private String touname;
	/**
	 * In the non-fetch path, picks between removing one row (true) and clearing the list (false).
	 */
	private boolean single = true;
	private PrivateMessage privateMessage;
	private int lastItem = 0;
	/**
	 * "{?}" is replaced with touid and the page number is appended.
	 */
	private String dialogUrl = "http://app.example/uchome/phone.php?do=pm&subop=view&touid={?}&page=";
	/**
	 * "{?}" is replaced with the message sender's id and the pmid is appended.
	 */
	private String delDialgUrl = "http://app.example/uchome/phone.php?do=pm&subop=delete&dluid={?}&pmid=";
	private String delAllDialogUrl = "http://app.example/uchome/phone.php?do=pm&subop=delete&dl=all&ids=";
	private ProgressDialog mProgressDialog;
	private int deluid;
	private String errorMessage = "";
	/**
	 * These indices must follow the order of the menus array built in init.
	 */
	public static final int ITEM_REPLY = 0;
	public static final int ITEM_DELETE = 1;
	public static final int ITEM_DELETE_ALL = 2;

	public String MENU_ONE;
	public String MENU_TWO;
	public String MENU_THR;

	/**
	 * Codes: 1 means a page was loaded, 2 and 3 mean a delete succeeded, 0 means a delete failed,
	 * and 4 means a load failed.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "myHandler....." + msg.what);
			switch (msg.what) {
			case 1:
				// Clearing loading lets onScroll request the next page again.
				loading = false;
				// A new adapter is built on every load, so the list is swapped in whole rather
				// than notified.
				pmListView.setAdapter(adapter);
				Log.i(TAG, "adapter count = " + adapter.getCount());
				break;
			case 2:
				CommonUtils.T(PmDialogActivity.this,
						R.string.del_msg_suc);
				// isLoad was set false before this message, so the reload removes or clears rows
				// without a network call.
				loadDialog();
				break;
			case 3:
				CommonUtils.T(PmDialogActivity.this,
						R.string.del_msg_suc);
				loadDialog();
				break;

			case 0:
				CommonUtils.T(
						PmDialogActivity.this,
						getString(R.string.del_failed)
								+ errorMessage);
				break;
			case 4:
				loading = false;
				CommonUtils.T(PmDialogActivity.this,
						getString(R.string.NET_WRONG)
								+ errorMessage);
				break;
			}
			mProgressDialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm_dialog);
		setBackButtonVisible(true);
		setReloadButtonVisible(true);
		init();
	}

	@Override
	public void fireClickRoloadButton() {
		// Together with currentPage 1 and isLoad true, the next fetch rebuilds the list from page
		// one.
		plist = new ArrayList<Pmessage>();// 显示中的列表不改
		currentPage = 1;
		isLoad = true;
		loadDialog();
	}

	public void loadProgress() {
		mProgressDialog = CommonUtils.loadProgressDialog(this,
				getString(R.string.LoadingData));
		mProgressDialog.show();
	}

	private void init() {
		Log.i(TAG, "init() excute.....");
		MENU_ONE = getString(R.string.MypmMoreActivityReply);
		MENU_TWO = getString(R.string.delthepm);
		MENU_THR = getString(R.string.MypmMoreActivityDelete);
		final String[] menus = { MENU_ONE, MENU_TWO, MENU_THR };
		loadProgress();

		Intent intent = getIntent();
		touid = intent.getIntExtra("touid", 0);
		pmid = intent.getIntExtra("pmid", 0);
		uid = intent.getIntExtra("uid", 0);
		touname = intent.getStringExtra("touname");
		replyid = intent.getIntExtra("replyid", 0);
		pmListView = (ListView) findViewById(R.id.pm_dialog_listView);
		pm_dialog_reply = (Button) findViewById(R.id.pm_dialog_reply);
		pm_dialog_reply.setOnClickListener(this);
		this.setTitleText(String.format(getString(R.string.pmdialog_title),
				touname));
		plist = new ArrayList<Pmessage>();
		pmListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 1;
				// Returning early means nothing is fetched while a page is in flight or when the
				// last page is already loaded.
				if (currentPage < totalPage && totalItemCount > 0 && !loading) {// 上一页显示后才取下一页
					isLoad = true;
				}else{
					return;
				}
				// Fires only when the last row is visible, e.g. first 10 plus 5 visible equals a
				// total of 15.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (currentPage < totalPage) {
						currentPage++;
						loadDialog();
					} else {
						currentPage = totalPage;
						CommonUtils.T(PmDialogActivity.this,
								R.string.no_next_page);
					}
				}
			}
		});
		pmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int pos, long id) {
				final Pmessage pm = (Pmessage) adapter.getItem(pos);
				position = pos;

				final AlertDialog dialog = new AlertDialog.Builder(
						PmDialogActivity.this)
						.setTitle(R.string.MypmMoreActivityDialogTitle)
						.setItems(menus, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case ITEM_REPLY:
									Intent send = new Intent(
											PmDialogActivity.this,
											PmReplyActivity.class);
									send.putExtra("uid", uid);
									send.putExtra("username", touname);
									send.putExtra("pmid", pmid);
									send.putExtra("touid", touid);
									send.putExtra("replyid", replyid);
									startActivity(send);
									break;
								case ITEM_DELETE:
									// Overwrites the pmid field with the tapped message's id, and
									// later reply intents also send that field.
									pmid = pm.getPmid();
									deluid = pm.getMsgfromid();
									delDialog();
									break;
								case ITEM_DELETE_ALL:
									delAllDialog();
									break;
								}
								dialog.dismiss();
							}
						}).create();
				dialog.show();
			}
		});
		loadDialog();
	}

	public void delDialog() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message m = new Message();
				// Tells the follow-up loadDialog to remove only the row at position.
				single = true;
				try {
					String url = delDialgUrl.replace("{?}", deluid + "");
					HttpDownloader hd = new HttpDownloader();
					String response = hd.download(url + pmid, deviceId);
					JsonParse parser = new JsonParse();
					UploadReturnMessage uploadReturn = parser
							.parseJsonForUpload(response);
					if (uploadReturn.getCode() == 1) {
						// Must be set before the message is posted, because the handler's
						// loadDialog reads it.
						isLoad = false;
						m.what = 2;
					} else {
						m.what = 0;
						if (uploadReturn != null) {
							errorMessage = uploadReturn.getMsg() == null ? ""
									: uploadReturn.getMsg();
						}
					}
				} catch (Exception e) {
					CommonUtils.writeLog(e);
					m.what = 0;
				}
				myHandler.sendMessage(m);
			}
		}).start();
	}

	private void delAllDialog() {
		new Thread(new Runnable() {
			Message m = new Message();

			@Override
			public void run() {
				try {
					HttpDownloader hd = new HttpDownloader();
					String response = hd.download(delAllDialogUrl + touid,
							deviceId);
					JsonParse parser = new JsonParse();
					UploadReturnMessage uploadReturn = parser
							.parseJsonForUpload(response);
					if (uploadReturn.getCode() == 1) {
						// single false makes the follow-up loadDialog clear the whole list.
						single = false;
						isLoad = false;
						m.what = 3;
					} else {
						if (uploadReturn != null) {
							errorMessage = uploadReturn.getMsg() == null ? ""
									: uploadReturn.getMsg();
						}
						m.what = 0;
					}

				} catch (Exception e) {
					CommonUtils.writeLog(e);
					m.what = 0;
				}
				myHandler.sendMessage(m);
			}
		}).start();

	}

	private void loadDialog() {
		// Set before the thread starts so that scroll events cannot start a second fetch
		// meanwhile.
		loading = true;
		new Thread(new Runnable() {
			Message m = new Message();

			@Override
			public void run() {
				try {
					plist = new ArrayList<Pmessage>(plist); // 显示中的列表只在主线程改
					if (isLoad) {
						Log.i(TAG, "loadDialog when isLoad is true.....");
						String url = dialogUrl.replace("{?}", touid + "");
						HttpDownloader hd = new HttpDownloader();
						url = url + currentPage;
						String string = hd.download(url, deviceId);
						Log.i(TAG, "string = " + string);
						JsonParse parser = new JsonParse();
						privateMessage = parser
								.parseJsonForPrivateMessage(string);
						// Each page refreshes totalPage, so later scrolling uses the server's
						// current count.
						totalPage = privateMessage.getPageInfo().getTotal();
						// The new page is appended after the rows already shown.
						plist.addAll(privateMessage.getList());
					} else {
						Log.i(TAG, "loadDialog when isLoad is false.....");
						if (single) {
							plist.remove(position);
						} else {
							plist.clear();
						}
					}
					adapter = new PmDialogAdapter(PmDialogActivity.this, plist,
							PmDialogActivity.this);
					m.what = 1;
				} catch (Exception e) {
					// The exception text is appended to the network-error toast shown for code 4.
					errorMessage = e.getMessage();
					CommonUtils.writeLog(e);
					m.what = 4;
				}
				myHandler.sendMessage(m);
			}
		}).start();
	}

	private Button pm_dialog_reply;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pm_dialog_reply:
			// Opens the reply screen with the same extras as the Reply menu entry.
			Intent send = new Intent(PmDialogActivity.this,
					PmReplyActivity.class);
			send.putExtra("uid", uid);
			send.putExtra("username", touname);
			send.putExtra("pmid", pmid);
			send.putExtra("touid", touid);
			send.putExtra("replyid", replyid);
			startActivity(send);
			break;
		default:
			break;
		}
	}
}
