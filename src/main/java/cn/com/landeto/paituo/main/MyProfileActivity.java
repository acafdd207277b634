/*
 * Shows the signed-in user's profile: follow and fan counts, name, age, address, note, avatar and
 * an album grid, plus buttons that open editing, search, messages and the follow lists.
 * LoadContentThread downloads the profile JSON on a worker thread and saves it in preferences, or
 * reads that saved copy when offline, then posts to mHandler, which fills the views through
 * assignment on the UI thread. MessageThread separately fetches the unread message count and posts
 * it to hdlMessage for the badge. When another screen sets the static changed flag, onResume
 * reloads once.
 */
package cn.com.landeto.paituo.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.landeto.paituo.adapter.MyproAlbumAdapter;
import cn.com.landeto.paituo.bean.Album;
import cn.com.landeto.paituo.bean.MyProfile;
import cn.com.landeto.paituo.bean.NewMessage;
import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.DownloadImageAsync;
import cn.com.landeto.paituo.util.FileUtil;
import cn.com.landeto.paituo.util.HttpDownloader;
import cn.com.landeto.paituo.util.HttpUtils;
import cn.com.landeto.paituo.util.JsonParse;
import cn.com.landeto.paituo.util.MyConnErrorException;
import cn.com.landeto.paituo.util.SharedPreferencesHelper;
import cn.com.landeto.paituo.util.WifiAdmin;
import cn.com.landeto.paituo.vertical.R;

public class MyProfileActivity extends RootActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private MyProfile myProfile;
	/**
	 * The profile endpoint; its reply is both parsed and cached under JSON_STRING_FOR_PROFILE.
	 */
	private final String indexurl = "http://social.example/uchome/phone.php?do=adminprofile&view=index";
	private TextView profilename;
	private TextView profileage;
	private TextView profileaddress;
	private TextView profilesex;
	private TextView profilenote;
	private ImageView profileavatar;
	private LinearLayout linearLayoutGuanZhuNums;
	private LinearLayout linearLayoutFansNums;
	private LinearLayout linearLayoutThree;
	private LinearLayout linearLayoutheadPic;
	private LinearLayout linearLayoutsexAndaddress;
	private TextView guanZhuNums;
	private TextView fansNums;
	private TextView viewNums;
	private TextView newMessageText;
	private Button profileset;
	private Button profilesearch;
	private Button buttonMessage;
	private ProgressDialog mProgressDialog;
	private GridView gridView;
	private MyproAlbumAdapter albumAdapter;
	/**
	 * The avatar's side length and the basis for the header row height, set in onCreate from the
	 * screen width.
	 */
	private int THUMB_W;
	/**
	 * Static, so other screens can set it; onResume clears it and reloads, so one set causes one
	 * reload.
	 */
	public static boolean changed=false;
	/**
	 * Set on the load thread and cleared by mHandler; while it is true, the reload button and the
	 * menu item do nothing.
	 */
	private boolean loading=false;
	private NewMessage newMessage;
	
	Handler hdlMessage = new Handler(){
	@Override
	public void handleMessage(Message msg) {
	// arg1 carries the unread count; zero, including when the fetch failed or was skipped, hides
	// the badge.
	if(msg.arg1>0){
		newMessageText.setVisibility(View.VISIBLE);
		newMessageText.setText(msg.arg1+"");
	}else{
		newMessageText.setVisibility(View.GONE);
	}
	super.handleMessage(msg);
	}
	};	
	Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what 1 means myProfile and albumAdapter were both built on the load thread; any
				// other value shows the failure toast and leaves the views as they were.
				if (msg.what == 1) {
					assignment(myProfile);
				} else {
					Toast.makeText(
							MyProfileActivity.this,
							getResources().getString(R.string.MyProfileActivityLoadFail) +","+
									Zenvatra.NET_WRONG, Toast.LENGTH_LONG)
							.show();
				}
				loading=false;
				mProgressDialog.dismiss();
			}
		};	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myprofile);
		profilename = (TextView) findViewById(R.id.profilename);
		profileage = (TextView) findViewById(R.id.profileage);
		profileaddress = (TextView) findViewById(R.id.profileaddress);
		profilesex = (TextView) findViewById(R.id.profilesex);
		profilenote = (TextView) findViewById(R.id.profilenote);
		newMessageText = (TextView) findViewById(R.id.newMessageTotal);
		profileavatar = (ImageView) findViewById(R.id.profileavatar);
		guanZhuNums = (TextView) findViewById(R.id.profile_guanzhu_num);
		fansNums = (TextView) findViewById(R.id.profile_fans_num);
		viewNums = (TextView) findViewById(R.id.profile_viewer_num);
		linearLayoutGuanZhuNums = (LinearLayout) findViewById(R.id.LinearLayoutNumberConcern);
		linearLayoutFansNums = (LinearLayout) findViewById(R.id.LinearLayoutNumberFans);
		linearLayoutheadPic = (LinearLayout) findViewById(R.id.topleft);
		linearLayoutsexAndaddress = (LinearLayout) findViewById(R.id.topmiddle);
		linearLayoutThree = (LinearLayout) findViewById(R.id.myProfileThree_button);
		gridView = (GridView) findViewById(R.id.profile_gallery);
		profileset = (Button) findViewById(R.id.set_Button);
		profilesearch = (Button) findViewById(R.id.profilesearch);
		buttonMessage = (Button) findViewById(R.id.radio_button4);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// A quarter of the screen width less 4, e.g. a 720 px screen gives 176, so the
		// three-button row is 720 wide and 176*3/4 = 132 high.
		THUMB_W = displayMetrics.widthPixels / 4 - 4;
		linearLayoutThree.setLayoutParams(new LinearLayout.LayoutParams(displayMetrics.widthPixels,
				(THUMB_W * 3) / 4));
		profileset.setOnClickListener(this);
		profilesearch.setOnClickListener(this);
		profilenote.setOnClickListener(this);
		linearLayoutGuanZhuNums.setOnClickListener(this);
		linearLayoutFansNums.setOnClickListener(this);
		buttonMessage.setOnClickListener(this);
		linearLayoutheadPic.setOnClickListener(this);
		linearLayoutsexAndaddress.setOnClickListener(this);
		profileaddress.setOnClickListener(this);
	
		//获取未读消息
		new Thread(new MessageThread()).start();
		boolean openWifi = new WifiAdmin(this).isOpen();
		
		// When WifiAdmin.isOpen is false but a network is available, the saved profile JSON is
		// shown at once, before the fresh download in loadProgress; a cache that fails to parse is
		// ignored.
		if(!openWifi && HttpUtils.isNetworkAvailable(this)){
			String savedMyProfile = sph.getValue(SharedPreferencesHelper.JSON_STRING_FOR_PROFILE);
			if (savedMyProfile != null) {
				try {
					myProfile = new JsonParse().parseJsonForMyProfile(savedMyProfile);
					assignment(myProfile);
				} catch (Exception e) {
				}
			}
		
		}
		loadProgress();
	}

	@Override
	public void fireClickRoloadButton() {
		
		if(!loading){
			
		loadProgress();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(changed){
			changed=false;
			loadProgress();
		}
	}
	
	protected void onStop() {
		super.onStop();
		// loadProgress runs in onCreate, so the dialog field is set before onStop can run.
		mProgressDialog.dismiss();
	}
	
	public void loadProgress(){
		// Each call creates a new dialog in the field; mHandler dismisses whichever dialog the
		// field holds when the result arrives.
		mProgressDialog = CommonUtils.loadProgressDialog(this, getResources().getString(R.string.LoadingData));
		mProgressDialog.show();		
		new Thread(new LoadContentThread()).start();
		
	}
	class LoadContentThread implements Runnable {
		@Override
		public void run() {
			loading=true;
			Message message = new Message();
			try {
				String resultString = "";
				// Offline, the last saved JSON is parsed instead of downloading; online, the fresh
				// reply overwrites that cache before parsing, so it is saved even if parsing then
				// fails.
				if (!HttpUtils.isNetworkAvailable(MyProfileActivity.this)) {					
					resultString = sph.getValue(SharedPreferencesHelper.JSON_STRING_FOR_PROFILE);
				} else {
					HttpDownloader httpDownloader = new HttpDownloader();
					resultString = httpDownloader.download(indexurl,deviceId);
					sph.putValue(SharedPreferencesHelper.JSON_STRING_FOR_PROFILE, resultString);
					sph.commit();
				}
				try {
					myProfile = new JsonParse().parseJsonForMyProfile(resultString);
				} catch (Exception e) {
					throw e;
				}

				// Built here off the UI thread; it is attached to the grid only in assignment.
				albumAdapter = new MyproAlbumAdapter(MyProfileActivity.this, myProfile,
						"http://social.example/uchome/", 0, 0);
				message.what = 1;
			} catch (Exception e) {
				message.what = 0;
				CommonUtils.writeLog(e);
			}
			mHandler.sendMessage(message);
		}
	}
	private void assignment(MyProfile myProfile) {
		guanZhuNums.setText(myProfile.getFollowingNum() + "");
		fansNums.setText(myProfile.getFollowedNum() + "");
		viewNums.setText(myProfile.getViewNum() + "");
		profilename.setText(myProfile.getName());
		// Age 0 is shown as an empty string rather than "0".
		profileage.setText((myProfile.getAge() == 0 ? "" : myProfile.getAge()) + "");
		// Joined as province, a comma, then city.
		profileaddress.setText(myProfile.getResideProvince() + ","+ myProfile.getResideCity());
		profilesex.setText(myProfile.getSex());
		profilenote.setMovementMethod(ScrollingMovementMethod.getInstance());
		profilenote.setText(myProfile.getNote());
		profileavatar.setLayoutParams(new LinearLayout.LayoutParams(THUMB_W, THUMB_W));
		// The avatar is fetched asynchronously into a THUMB_W square, given the uid and the
		// /avatar images path.
		new DownloadImageAsync(profileavatar, myProfile.getAvatar(),myProfile.getUid(), FileUtil.getSdcardImagesPath("/avatar")).execute("");
		gridView.setAdapter(albumAdapter);
		// With more than one album, the grid is moved to position 1.
		if (albumAdapter.getCount() > 1) {
			gridView.setSelection(1);
		}
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the avatar block, the note, the sex and address block or the address all open
		// the profile editor.
		case R.id.topleft:
		case R.id.profilenote:
		case R.id.topmiddle:
		case R.id.profileaddress:
			Intent profileIntent = new Intent();
			profileIntent.setClass(this, MyProfileEditActivity.class);
			startActivity(profileIntent);
			break;
		case R.id.profilesearch: // 搜索
			Intent go_search = new Intent(); 
    		go_search.setClass(this, SearchActivity.class); 
    		startActivity(go_search);
			break;
		case R.id.radio_button4:
			Intent messageIntent = new Intent();
			messageIntent.setClass(this, MessageActivity.class);
			startActivity(messageIntent);
			break;
		case R.id.LinearLayoutNumberConcern: // 我的关注人数
			Intent guanzhu = new Intent();
			// type 2 opens the following list and type 1 below opens the fans; uid 0 is the value
			// MyFansActivity reads as the signed-in user's own list.
			guanzhu.putExtra( "type", 2) ;
			guanzhu.putExtra( "uid", 0) ;
			guanzhu.setClass(this, UserActivity.class);
			startActivity(guanzhu);
			break;
		case R.id.LinearLayoutNumberFans: // 我的粉丝人数
			Intent fans = new Intent();
			fans.putExtra("type", 1);
			fans.putExtra("uid", 0);
			fans.setClass(this, UserActivity.class);
			startActivity(fans);
			break;
		case R.id.set_Button: // 更多
			Intent editmore = new Intent();
			editmore.setClass(this, EditMoreActivity.class);
			startActivity(editmore);
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			// position indexes getAlbumList directly, so the adapter must show the albums in that
			// list's order and count.
			Album al =  myProfile.getAlbumList().get(position);
			Intent intent = new Intent(this, ViewAlbumPhotoActivity.class);
			intent.putExtra("albumId", al.getAlbumid());
			intent.putExtra("uid", myProfile.getUid());
			intent.putExtra("self", myProfile.getSelf());
			intent.putExtra("username", myProfile.getName());
			intent.putExtra("albumname", al.getAlbumname());
			startActivity(intent);
	}

	//退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press (not an auto-repeat) calls exit() and consumes the event instead of
		// the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {			
			this.exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret = super.onCreateOptionsMenu(menu);
		// Reuses the first item of the menu built by the superclass and retitles it as refresh;
		// this needs super to have added at least one item.
		MenuItem item = menu.getItem(0);
		item.setTitle(R.string.RefreshManager);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				MyProfileActivity.this.fireClickRoloadButton();
				return true;
			}
		});
		return ret;
	}
	/**
	 * 获取未读信息*/
	class MessageThread implements Runnable{
		@Override
		public void run() {
			Message message = new Message();
			
			try { 
				// The count is fetched only while newMessage is unset; otherwise arg1 stays 0 and
				// the badge is hidden.
				if (newMessage == null) { 	
					String httpURL = "http://social.example/uchome/phone.php?do=pm&subop=newnum"; 
					HttpDownloader httpDownloader = new HttpDownloader(); 
					String json = httpDownloader.download(httpURL,deviceId); 
					
					newMessage = new JsonParse().parseJsonForNewMessage(json); 
					message.arg1 = newMessage.getTotal(); 
				} 
			} catch (MyConnErrorException e) {
				e.printStackTrace();
			}
			hdlMessage.sendMessage(message);
		} 
	} 
}
