/*
 * Lists the fans of a user in a paged grid, fetched from the social server. onCreate picks the
 * request URL from the uid extra, sizes the grid cells from a drawable and shows a progress
 * dialog. init then wires the page buttons and calls loadFans, which downloads and parses one page
 * on a worker thread and posts a code to myHandler. On the UI thread the handler dismisses the
 * dialog, installs the adapter or shows a toast, and clears loading. The follow and unfollow
 * methods post code 3 on success, which reloads the current page, or code 4 with the collected
 * error text.
 */
package cn.com.landeto.paituo.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.landeto.paituo.adapter.MyFansAdapter;
import cn.com.landeto.paituo.bean.MyConcern;
import cn.com.landeto.paituo.bean.MyConcernList;
import cn.com.landeto.paituo.bean.UploadReturnMessage;
import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.HttpDownloader;
import cn.com.landeto.paituo.util.JsonParse;
import cn.com.landeto.paituo.vertical.R;
import cn.com.landeto.paituo.widget.RegisterPromptDialog;

import java.util.List;

public class MyFansActivity extends RootActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	
	/**
	 * Zero means no user was passed; onCreate then requests the signed-in user's own list, and
	 * only then does the handler show the no-fans toast for an empty page.
	 */
	public int uid; // 用户id
	private String cancelUrl = "http://social.example/uchome/phone.php?do=follow&op=unfollowing&opid=";
	private String addUrl = "http://social.example/uchome/phone.php?do=follow&op=dofollow&uid=";
	private String cancelFansUrl = "http://social.example/uchome/phone.php?do=follow&op=unfollowed&opid=";
	public int followid;
	private int width;
	private int height;
	private ProgressDialog mProgressDialog;
	private GridView gridView;
	private List<MyConcernList> list;
	private MyConcern myConcern;
	private Intent intent;
	private LinearLayout preImageView;
	private LinearLayout nextImageView;
	private MyFansAdapter adapter;
	private String fansUrl;
	/**
	 * A 1-based page number appended to fansUrl; each load overwrites it from the server's page
	 * info, and onClick keeps it within 1..totalPage.
	 */
	private int currentPage = 1;
	private int totalPage = 1;
	/**
	 * Cleared by the handler after every message; the reload button starts loadFans only while
	 * this is false.
	 */
	private boolean loading = false;
	/**
	 * Error text from failed follow requests; each failure appends to it rather than replacing it,
	 * and code 4 shows the whole string.
	 */
	private String uploadErrorMessage = "";
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every code dismisses the dialog, so it must exist before any worker posts;
			// loadProgress creates it before init starts the first load.
			mProgressDialog.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(MyFansActivity.this,
						getResources().getString(R.string.LoadDataFail)+ Zenvatra.NET_WRONG,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Code 1 means the page came back empty; the toast appears only for the signed-in
				// user's own list (uid 0).
				if(uid==0){
					CommonUtils.T(MyFansActivity.this, R.string.toast_no_fans);
				}
				gridView.setAdapter(adapter);
				break;
			case 2:
				gridView.setAdapter(adapter);
				break;
			case 3:
				// A follow change succeeded, so the current page is fetched again to reflect it.
				loadFans();
				break;
			case 4:
				Toast.makeText(MyFansActivity.this,
						getResources().getString(R.string.CommitDataFail)
								+ uploadErrorMessage, Toast.LENGTH_SHORT).show();
				break;
			}
			loading = false;
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfans);
		setBackButtonVisible(true);
		setReloadButtonVisible(true);
		intent = getIntent();
		uid = intent.getIntExtra("uid", 0);
		if (uid == 0) {
			fansUrl = "http://social.example/uchome/phone.php?do=follow&op=followed&page=";
		}else{
			// The {?} placeholder takes the uid, e.g. uid 42 gives
			// ...uid=42&op=followed&more=1&page=, with the page number appended at load time.
			fansUrl = "http://social.example/uchome/phone.php?do=follow&uid={?}&op=followed&more=1&page=";
			fansUrl = fansUrl.replace("{?}", uid+"");
		}
		Drawable drawable = getResources().getDrawable(R.drawable.pic_bg);
		// The cell size passed to MyFansAdapter is the pic_bg drawable's minimum size less 6 and
		// 10 pixels, e.g. a 100x120 drawable gives 94x110.
		width = drawable.getMinimumWidth()-6;
		height = drawable.getMinimumHeight()-10;

		loadProgress();

	}

	public void loadProgress() {
		mProgressDialog = CommonUtils.loadProgressDialog(this, getResources()
				.getString(R.string.LoadingData));
		mProgressDialog.show();
		init();
	}

	@Override
	public void fireClickRoloadButton() {
		if(!loading){
			loadFans();
		}
	}

	private void init() {
		String uName = intent.getStringExtra("uname");
		
		if (uName != null && !uName.equals("")) {
			setTitleText(uName+ getResources().getString(R.string.OtherFanstitle));
		} else {
			setTitleText(getText(R.string.MyFanstitle));
		}
		gridView = (GridView) findViewById(R.id.myfans_gridview);
		preImageView = (LinearLayout) findViewById(R.id.myfans_pre);
		nextImageView = (LinearLayout) findViewById(R.id.myfans_next);
		preImageView.setOnClickListener(this);
		nextImageView.setOnClickListener(this);
		loading = false;
		loadFans();
	}

	private void loadFans() {
		new Thread(new Runnable() {
			Message message = new Message();

			@Override
			public void run() {
				try {
					String requestUrl = fansUrl+currentPage;
					String resultString = new HttpDownloader().download(requestUrl,deviceId);
					myConcern = new JsonParse().parseJsonForMyConcern(resultString);
					// The server's page numbers replace the local ones, so pagination continues
					// from whatever page the server reports.
					currentPage = myConcern.getPageInfo().getCurrent();
					totalPage = myConcern.getPageInfo().getTotal();
					
					list = myConcern.getMyConcernLists();
					adapter = new MyFansAdapter(MyFansActivity.this,
							list, width, height,MyFansActivity.this);
					// 1 for an empty page, 2 otherwise; both make the handler install the adapter
					// built above on the UI thread.
					message.what = list.size() == 0 ? 1 : 2;
				} catch (Exception e) {
					// Any download, parse or null failure ends in code 0 and a network-error
					// toast.
					message.what = 0;
					CommonUtils.writeLog(e);
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
	/**更新关注状态**/
	public void update() {
		// Unregistered users get the registration prompt and no request is sent; addGuanzhu and
		// cancelGuanZhu open with the same guard.
		if (!Zenvatra.getRegisted(this)) {
			new RegisterPromptDialog (this).show();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// The request uses the activity's uid field; a reply code of 1 counts as success
				// (message 3), and anything else is failure (message 4) with the server's msg
				// appended.
				String requestUrl = cancelFansUrl + uid;
				try {
					String msgstr = new HttpDownloader().download(requestUrl,deviceId);
					UploadReturnMessage reply = new JsonParse().parseJsonForUpload(msgstr);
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
	/**
	 * 关注
	 */
public void addGuanzhu() {
		if (!Zenvatra.getRegisted(this)) {
			new RegisterPromptDialog (this).show();
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				// Same reply handling as update, but against the follow endpoint.
				String requestUrl = addUrl + uid;
				try{
					String msgstr = new HttpDownloader().download(requestUrl,deviceId);
					UploadReturnMessage reply = new JsonParse().parseJsonForUpload(msgstr);
					if (reply.getCode() == 1) {
						msg.what = 3;
					} else {
						msg.what = 4;
						uploadErrorMessage += reply.getMsg();
					}
				} catch(Exception e){
					CommonUtils.writeLog(e);
					msg.what = 4;
					uploadErrorMessage += e.getMessage();
				}
				myHandler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * 取消关注
	 */
public void cancelGuanZhu() {
		if (!Zenvatra.getRegisted(this)) {
			new RegisterPromptDialog (this).show();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// Same reply handling as update, but against the unfollow endpoint.
				String requestUrl = cancelUrl + uid;
				try {
					String msgstr = new HttpDownloader().download(requestUrl,deviceId);
					UploadReturnMessage reply = new JsonParse().parseJsonForUpload(msgstr);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myfans_pre:
			// Already on the first page: keep currentPage at 1 and toast, with no request.
			if (currentPage <= 1) {
				currentPage = 1;
				CommonUtils.showToast(this, R.string.no_pre_page, false);
			} else {
				currentPage--;
				// loadFans is asynchronous, so the setAdapter below installs the adapter held
				// right now; the handler installs the new page's adapter when it arrives.
				loadFans();
				gridView.setAdapter(adapter);
			}
			break;
		case R.id.myfans_next:
			// totalPage comes from the last loaded page info; at or past it the page is clamped
			// and nothing is fetched.
			if (totalPage <= currentPage ) {
				currentPage = totalPage;
				CommonUtils.showToast(this, R.string.no_next_page, false);
			} else {
				currentPage++;
				loadFans();
				gridView.setAdapter(adapter);
			}
			break;
		}
	}
}
