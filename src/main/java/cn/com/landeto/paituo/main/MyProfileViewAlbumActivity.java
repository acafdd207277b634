/*
 * Lists the user's albums in a grid, lets the user mark one album and delete it, and opens the
 * create-album screen. Each onStart shows a progress dialog and starts LoadAlbumThread, which
 * downloads and parses the list and builds the adapter. It then sends message 1 or 0 to mHandler,
 * which attaches the adapter and cancels the dialog. The selection lives in delAlbumId,
 * markedFrame, image and checkMark; onItemClick sets or clears these fields and a successful
 * delete resets them. A delete needs a marked album, a registered user and a confirmation, then
 * fetches a form hash and posts to the delete URL with the album id appended.
 */
package cn.com.landeto.paituo.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.com.landeto.paituo.adapter.MyproViewAlbumAdapter;
import cn.com.landeto.paituo.bean.FormHash;
import cn.com.landeto.paituo.bean.MyProfileViewAlbum;
import cn.com.landeto.paituo.bean.UploadReturnMessage;
import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.HttpDownloader;
import cn.com.landeto.paituo.util.HttpUploader;
import cn.com.landeto.paituo.util.JsonParse;
import cn.com.landeto.paituo.vertical.R;
import cn.com.landeto.paituo.widget.RegisterPromptDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看相册列表
 */
public class MyProfileViewAlbumActivity extends RootActivity implements
		View.OnClickListener,AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
	private GridView myprofile_view_gridView;
	private Button profile_view_del;
	private Button profile_view_finish;
	private Button profile_view_create;
	private ProgressDialog mProgressDialog;
	private MyProfileViewAlbum viewAlbum;
	private MyproViewAlbumAdapter adapter;
	/**
	 * Scaled cell size computed from the background drawable in onCreate and passed to the
	 * adapter.
	 */
	private int newWidth = 0;
	private int newHeight;
	/**
	 * 0 means no album is marked; otherwise it holds the view id of the marked grid cell, which is
	 * appended to delAlbumUrl.
	 */
	private int delAlbumId = 0;
	private ImageView checkMark;
	private FrameLayout markedFrame;
	private ImageView image;
	private String albumUrl = "http://photoshare.example/uchome/phone.php?do=album&view=me&page=all";
	/**
	 * The album id is appended directly to this URL when deleting.
	 */
	private String delAlbumUrl = "http://photoshare.example/uchome/phone.php?do=album&ac=delete&id=";
	private String hashUrl = "http://photoshare.example/uchome/phone.php?do=formhash";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myprofile_viewalbum);
		setBackButtonVisible(true);
		myprofile_view_gridView = (GridView) findViewById(R.id.myprofile_gridView);
		profile_view_del = (Button) findViewById(R.id.profile_view_del);
		profile_view_finish = (Button) findViewById(R.id.profile_view_finish);
		profile_view_create = (Button) findViewById(R.id.profile_view_create);
		profile_view_del.setOnClickListener(this);
		profile_view_finish.setOnClickListener(this);
		profile_view_create.setOnClickListener(this);
		setTitleText(getResources().getText(R.string.MypfofileViewtitle));
		Drawable d = getResources().getDrawable(R.drawable.myprofile_view_xiangku_bg);
		myprofile_view_gridView.setClickable(true);
		myprofile_view_gridView.setEnabled(true);
		myprofile_view_gridView.setDrawingCacheEnabled(true);
		myprofile_view_gridView.setDrawingCacheQuality(GridView.DRAWING_CACHE_QUALITY_HIGH);
		myprofile_view_gridView.setOnItemClickListener(this);
		// Worked example: a 160x120 drawable gives a height of (120-60)*4/5 = 48 and a width of
		// (160-26)*3/4 = 100, using integer division.
		newHeight = (d.getMinimumHeight() - 60) * 4 / 5;
		newWidth = (d.getMinimumWidth() - 26) * 3 / 4;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loading in onStart rather than onCreate reloads the list each time the screen comes
		// back, such as after creating an album.
		loadProgress();

	}

	/**
	 * Shows the loading dialog that mHandler cancels once LoadAlbumThread reports back.
	 */
	public void loadProgress() {
		// 加载加载图标
		mProgressDialog = CommonUtils.loadProgressDialog(this,getResources().getString(R.string.LoadingData));
		mProgressDialog.show();
		new Thread(new LoadAlbumThread()).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profile_view_del:

			// With nothing marked, the delete button only shows a toast.
			if(delAlbumId==0){
				CommonUtils.T(this, R.string.toast_delAlbum_noselected);
			}else{
				if(!Zenvatra.getRegisted(this)){
					//非注册用户，删除弹出提示
					new RegisterPromptDialog(this).show();
				}else{
					//弹出确认框
					AlertDialog dialog = new AlertDialog.Builder( this )
					.setTitle( R.string.friend_notice )
					.setMessage( R.string.del_album_content )
					.setPositiveButton( R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The network work runs on a new thread, and its results return to the
							// UI thread through mHandler.post.
							new Thread() {
								public void run() {
									try{
										String jsondata = (new HttpDownloader()).download(hashUrl,deviceId);
										FormHash fromhash = (new JsonParse()).parseJsonForFormHash(jsondata);
										List<String[]> l = new ArrayList<String[]>();
										l.add(new String[] { "delete", "1" });
										// The marked album id is appended to the delete URL, and
										// the form hash fetched just before is sent with the
										// delete flag.
										String response = new HttpUploader().upLoadData(delAlbumUrl + delAlbumId,deviceId,
												fromhash.getFormhash(),l);
										final UploadReturnMessage reply = (new JsonParse()).parseJsonForUpload(response);
										mHandler.post(new Runnable() {
											public void run() {
												// On success the selection state is cleared and the
												// list is reloaded; a message that contains the
												// permission string gets its own toast instead of
												// the generic failure toast.
												if(reply!=null&&reply.getCode()==1){
													CommonUtils.T(MyProfileViewAlbumActivity.this, R.string.toast_delAlbum_suc);
													delAlbumId=0;
													markedFrame = null;
													image = null;
													//重新加载相册列表
													new Thread(new LoadAlbumThread()).start();
												}else if(reply.getMsg().indexOf(getString(R.string.permission))>-1){
													//对一些相册在网页端无权删除
													CommonUtils.T(MyProfileViewAlbumActivity.this, R.string.toast_forbid_del);
												}else{
													CommonUtils.T(MyProfileViewAlbumActivity.this, R.string.toast_delAlbum_failed);
												}
											}
										});
									}catch(Exception e){
										// Any exception during the delete is logged and ends with
										// the failure toast on the UI thread.
										CommonUtils.writeLog(e);
										mHandler.post(new Runnable() {
											public void run() {
												CommonUtils.T(MyProfileViewAlbumActivity.this, R.string.toast_delAlbum_failed);
											}
										});
									}
								}
							}.start();
						}
					} ).setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick( DialogInterface dialog, int which )
						{
							dialog.dismiss();
						}
					} ).create();
					dialog.show();
				}
				
			}
			
			break;
		case R.id.profile_view_finish:
			finish();
			break;
		case R.id.profile_view_create:
			// Opens the create screen, and the list refreshes through onStart when the user
			// returns here.
			Intent create = new Intent();
			create.setClass(this, MyProfileCreAlbumActivity.class);
			startActivity(create);
			break;
		}
	}

	/**
	 * Handler 消息处理
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 1 means LoadAlbumThread built the adapter; any other value shows a load
			// failure toast with Zenvatra.NET_WRONG appended.
			if (msg.what == 1) {
				myprofile_view_gridView.setAdapter(adapter);
			} else {
				Toast.makeText(MyProfileViewAlbumActivity.this,
						getResources().getString(R.string.LoadDataFail) + Zenvatra.NET_WRONG,
						Toast.LENGTH_SHORT).show();
			}
			// The dialog is cancelled in both cases.
			mProgressDialog.cancel();
		}

	};

	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked cell's view id serves as the album id for deletion.
		int myId = view.getId();
		// Only one album can be marked at a time: with nothing marked, a click adds a check mark
		// to the cell's frame; clicking the same cell again removes the mark and clears the state;
		// clicking another cell shows a toast.
		if(delAlbumId==0){
			if(markedFrame==null){
				markedFrame = (FrameLayout) view.findViewById(R.id.myprofile_view_framelayout);
			}
			if(image==null){
				image = (ImageView) view
						.findViewById(position);
			}
			// A new check mark is created each time an album is marked, and that same instance is
			// removed when it is unmarked.
			checkMark = new ImageView(this);
			checkMark.setImageResource(R.drawable.myprofile_view_dg_normal);
			checkMark.setId(position);
			markedFrame.addView(checkMark);
			delAlbumId=myId;
		}else{
			if(delAlbumId==myId){
				markedFrame.removeView(checkMark);
				delAlbumId = 0;
				markedFrame = null;
				image = null;
			}else{
				CommonUtils.T(this, R.string.del_album_onlyone);
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Any exception, including a parse failure, becomes message 0, so the handler shows the
	 * failure toast.
	 */
	class LoadAlbumThread implements Runnable {

		@Override
		public void run() {
			Message message = new Message();
			try {
				String s = (new HttpDownloader()).download(albumUrl,deviceId);
				viewAlbum = (new JsonParse()).parseJsonForMyProfileViewAlbum(s);
				// Passes in newHeight and newWidth from onCreate, the site base URL and
				// AUTH_ARRAY.
				adapter = new MyproViewAlbumAdapter(
						MyProfileViewAlbumActivity.this, viewAlbum.getList(),
						"http://photoshare.example/uchome/", newHeight, newWidth,AUTH_ARRAY);
				message.what = 1;
			} catch (Exception e) {
				message.what = 0;
				CommonUtils.writeLog(e);
			}
			mHandler.sendMessage(message);
		}

	}
}
