/*
 * Shows another user's profile, loaded by uid over HTTP, and lets the viewer follow or unfollow,
 * block or unblock, send a private message, and open the user's following list, fans list or
 * albums. onCreate calls loadProgress, which runs LoadContentThread off the UI thread to fill the
 * shared fields profile and albumAdapter. LoadContentThread then posts to mHandler, which calls
 * assignment on the UI thread to bind the views, so assignment and every click handler rely on
 * profile having loaded first. Follow changes call loadProgress again so the whole screen is
 * rebuilt from the server. Blocking goes through mHandlerAddToBlack, which updates only the block
 * button.
 */
package cn.com.landeto.paituo.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.landeto.paituo.adapter.MyproAlbumAdapter;
import cn.com.landeto.paituo.bean.Album;
import cn.com.landeto.paituo.bean.FormHash;
import cn.com.landeto.paituo.bean.MyProfile;
import cn.com.landeto.paituo.bean.UploadReturnMessage;
import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.DownloadImageAsync;
import cn.com.landeto.paituo.util.FileUtil;
import cn.com.landeto.paituo.util.HttpDownloader;
import cn.com.landeto.paituo.util.HttpUploader;
import cn.com.landeto.paituo.util.JsonParse;
import cn.com.landeto.paituo.vertical.R;
import cn.com.landeto.paituo.widget.RegisterPromptDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both click interfaces itself: onClick serves the two count panels and the block
 * button, and onItemClick serves the album grid.
 */
public class OthersProfileActivity extends RootActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * The target uid is appended to this URL in LoadContentThread.
	 */
	private final String indexurl = "http://server.example/uchome/phone.php?do=adminprofile&view=index&uid=";

	/**
	 * dofollowUrl and unfollowUrl get uid appended and are called with a plain download in
	 * uploadInfo.
	 */
	private final String dofollowUrl = "http://server.example/uchome/phone.php?do=follow&op=dofollow&uid=";
	private final String unfollowUrl= "http://server.example/uchome/phone.php?do=follow&op=unfollowing&opid=";
	/**
	 * uid is appended as the message recipient; the message text goes in the POST body.
	 */
	private final String sendMsgUrl = "http://server.example/uchome/phone.php?do=pm&subop=send&touid=";
	/**
	 * A fresh form hash is downloaded from here before every POST (private message and
	 * block/unblock) and passed to upLoadData.
	 */
	private final String hashUrl = "http://server.example/uchome/phone.php?do=formhash";

	private TextView profilesex;
	private TextView profileage;

	private TextView profileaddress;

	private TextView profilenote;

	private ImageView profileavatar;
	/**
	 * Set in assignment to a quarter of the screen width minus 4, and used as both sides of the
	 * avatar.
	 */
	private int THUMB_W;

	private ImageView others_guanzhu_bt;

	private TextView others_guanzhu_info;

	private TextView guanZhuNums;
	private TextView fansNums;
	private TextView viewNums;

	private GridView gridView;

	private int height = 0;
	private int width = 0;

	private LinearLayout linearLayoutGuanZhuNums;

	private LinearLayout linearLayoutFansNums;

	private boolean loading = false;

	private ProgressDialog mProgressDialog;
	// 页面消息内容

	private String errorMessage = "";

	/**
	 * Stays 0 when the starting Intent has no "uid" extra, and then onCreate loads nothing.
	 */
	private int uid = 0;// 用户ID
	private String uname;// 用户姓名

	/**
	 * Written by LoadContentThread on a worker thread and read on the UI thread only after
	 * mHandler receives what == 1.
	 */
	private MyProfile profile;

	private MyproAlbumAdapter albumAdapter;

	private LinearLayout linearLayoutAll;

	private Button others_pingbi;

	private String addToBlackMessage;

	/**
	 * Static, so it outlives this activity instance; set to true whenever a follow or unfollow is
	 * triggered from this screen.
	 */
	public static boolean isChanged = false;//判断是否从其他人档案中进行关注操作

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.othersprofile);
		Intent intent = getIntent();
		uid = intent.getIntExtra("uid", 0);
		uname = intent.getStringExtra("username");

		setTitleText(String.format(getString(R.string.othersPro_title), uname));

		if (uid != 0) {
			this.setBackButtonVisible(true);
			this.setReloadButtonVisible(true);
			// The reload button is reused as the private-message button, and its taps arrive in
			// fireClickRoloadButton.
			buttonReload.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.other_message));
			buttonReload.setText("");// 私信二字在按键图上
			loadProgress();// 读取记录
		}
	}

	/**
	 * Tapping does nothing while profile is still null. Followstat must be 2 or 3 to open the
	 * message dialog; any other value only shows a toast.
	 */
	@Override
	public void fireClickRoloadButton() {
		// 点击发私信按键,判断是否注册及是否可以发送
		if (!Zenvatra.getRegisted(this)) {
			new RegisterPromptDialog(this).show();
		} else if (profile != null) {// 档案读到后才能发私信
			if (profile.getFollowstat() != 2 && profile.getFollowstat() != 3) {
				Toast.makeText(this, R.string.your_fans_only, Toast.LENGTH_SHORT).show();
			} else {
				new InputValueDialog(this, getString(R.string.send_pm), String
						.format(getString(R.string.to_msg), uname)).show();
			}
		}
	}

	// 加载进度条
	public void loadProgress() {
		// Also called from uploadInfo after a follow change, so each call creates a new progress
		// dialog and starts a full reload.
		mProgressDialog = CommonUtils.loadProgressDialog(this, getString(R.string.LoadingData));
		mProgressDialog.show();
		new Thread(new LoadContentThread()).start();
	}

	// 为组件赋值
	private void assignment(MyProfile profile) {
		DisplayMetrics dm = getResources().getDisplayMetrics();

		// Example: a 480-pixel-wide screen gives 480/4 - 4 = 116 pixels.
		THUMB_W = dm.widthPixels / 4 - 4;

		profileage = (TextView) findViewById(R.id.profileage);
		profileaddress = (TextView) findViewById(R.id.profileaddress);
		profilesex = (TextView) findViewById(R.id.profilesex);
		profilenote = (TextView) findViewById(R.id.profilenote);
		others_guanzhu_info = (TextView) findViewById(R.id.others_guanzhu_info);
		profileavatar = (ImageView) findViewById(R.id.profileavatar);
		profileavatar.setLayoutParams(new LinearLayout.LayoutParams(THUMB_W,
				THUMB_W));
		Log.i("TT", "别人头像宽度" + Zenvatra.THUMB_W);
		others_guanzhu_bt = (ImageView) findViewById(R.id.others_guanzhu_bt);

		guanZhuNums = (TextView) findViewById(R.id.profile_guanzhu_num);
		fansNums = (TextView) findViewById(R.id.profile_fans_num);
		viewNums = (TextView) findViewById(R.id.profile_viewer_num);
		linearLayoutGuanZhuNums = (LinearLayout) findViewById(R.id.LinearLayoutNumberConcern);
		linearLayoutFansNums = (LinearLayout) findViewById(R.id.LinearLayoutNumberFans);
		linearLayoutAll = (LinearLayout) findViewById(R.id.linearLayoutAll);

		linearLayoutGuanZhuNums.setOnClickListener(this);
		linearLayoutFansNums.setOnClickListener(this);
		// With THUMB_W = 116, the panel is full screen width and 116*3/4 = 87 pixels tall (integer
		// division).
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				dm.widthPixels, THUMB_W * 3 / 4);
		linearLayoutAll.setLayoutParams(params);

		others_pingbi = (Button) findViewById(R.id.others_pingbi);
		// The icon and label show the action the button will perform, based on the current black
		// flag; mHandlerAddToBlack repeats this after a change.
		if (profile.isBlack()) {
			others_pingbi.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.bt_ok, 0, 0, 0);
			others_pingbi.setText(R.string.others_cancel_black);
		} else {
			others_pingbi.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.black, 0, 0, 0);
			others_pingbi.setText(R.string.others_shield);
		}
		others_pingbi.setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.profile_gridView);

		guanZhuNums.setText(profile.getFollowingNum() + "");
		fansNums.setText(profile.getFollowedNum() + "");
		viewNums.setText(profile.getViewNum() + "");

		// Age 0 is shown as an empty string. The ternary mixes String and int, so it is boxed to
		// Object and concatenated with "".
		profileage.setText((profile.getAge() == 0 ? "" : profile.getAge()) + "");
		// The address icon is removed only when both province and city are empty. If just one is
		// empty, the text still shows the comma, for example ",City".
		if ("".equals(profile.getResideProvince()) && "".equals(profile.getResideCity())) {
			profileaddress.setText("");
			profileaddress.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);
		} else {
			profileaddress.setText(profile.getResideProvince() + ","
					+ profile.getResideCity());
		}

		profilesex.setText(profile.getSex());
		profilenote.setMovementMethod(ScrollingMovementMethod.getInstance());
		profilenote.setText(profile.getNote());

		// Statuses 0 and 2 show the add button and tap into uploadInfo(true); statuses 1 and 3 tap
		// into uploadInfo(false). Any other value leaves the button without a listener.
		switch (profile.getFollowstat()) {
		case 0:
			others_guanzhu_info.setText(R.string.info_no_follow);
			others_guanzhu_bt.setImageResource(R.drawable.add_guanzhu_other);
			others_guanzhu_bt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					isChanged = true;//标识是否已经关注,如果已经关注,返回时刷新数据
					uploadInfo(true);
				}
			});
			break;
		case 1:
			others_guanzhu_info.setText(R.string.info_followed);
			others_guanzhu_bt.setImageResource(R.drawable.single_guanzhu_other);
			others_guanzhu_bt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					isChanged = true;//标识是否已经关注,如果已经关注,返回时刷新数据
					uploadInfo(false);

				}
			});
			break;
		case 2:
			others_guanzhu_info.setText(R.string.info_no_follow);
			others_guanzhu_bt.setImageResource(R.drawable.add_guanzhu_other);
			others_guanzhu_bt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					isChanged = true;//标识是否已经关注,如果已经关注,返回时刷新数据
					uploadInfo(true);
				}
			});
			break;
		case 3:
			others_guanzhu_info.setText(R.string.info_followeach);
			others_guanzhu_bt.setImageResource(R.drawable.each_guanzhu);
			others_guanzhu_bt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					isChanged = true;//标识是否已经关注,如果已经关注,返回时刷新数据
					uploadInfo(false);
				}
			});
			break;
		}

		// On the viewer's own profile the follow button is hidden. INVISIBLE rather than GONE
		// keeps its space in the layout.
		if (profile.getUid() == Zenvatra.CURRENT_USER_ID) {
			others_guanzhu_bt.setImageResource(R.drawable.each_guanzhu);
			others_guanzhu_bt.setVisibility(View.INVISIBLE);
		}
		
		// The avatar loads asynchronously into profileavatar, using the uid and the SD-card avatar
		// directory that DownloadImageAsync receives.
		new DownloadImageAsync(profileavatar, profile.getAvatar(), profile.getUid(), FileUtil.getSdcardImagesPath("/avatar")).execute("");

		gridView.setAdapter(albumAdapter);
		
		// Selection moves to position 1 only when the adapter has more than one item.
		if(albumAdapter.getCount()>1){
			gridView.setSelection(1);
		}
		
		gridView.setOnItemClickListener(this);
	}

	// 数据加载完成后的处理
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				assignment(profile);
			} else {
				Toast.makeText(
						OthersProfileActivity.this,
						getString(R.string.read_info_failed) + Zenvatra.NET_WRONG, Toast.LENGTH_LONG)
						.show();
			}
			mProgressDialog.dismiss();
			loading = false;
		}
	};

	// 发送短信的提示
	class InputValueDialog extends Dialog {
		private final String message;

		public InputValueDialog(Context context, String title, String message) {
			super(context);
			this.message = message;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.inputvaluedialog);

			TextView messageText = (TextView) this
					.findViewById(R.id.TextViewMessage);
			messageText.setText(message);
			final EditText editText = (EditText) this
					.findViewById(R.id.EditTextInputValue);
			/** 以下是举报所需的变量 */
			LinearLayout linearLayout = (LinearLayout) this
					.findViewById(R.id.LinearLayoutReport);
			final EditText editTextPerson = (EditText) this
					.findViewById(R.id.EditTextReportPerson);
			final EditText editTextEmail = (EditText) this
					.findViewById(R.id.EditTextReportEmail);

			// Pressing the editor action on the person field moves focus to the email field,
			// although the whole report section is set to GONE below.
			editTextPerson
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							editTextEmail.requestFocus();
							return true;
						}
					});

			final Button buttonYes = (Button) this
					.findViewById(R.id.button_save);

			editText.setHint(R.string.input_content);
			linearLayout.setVisibility(View.GONE);
			buttonYes.setText(R.string.send);
			buttonYes.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Input that is empty after trimming is refused with an inline error and sends
					// nothing.
					if ("".equals(editText.getText().toString().trim())) {
						editText.setError(getString(R.string.input_content));
					} else {

						final List<String[]> nl = new ArrayList<String[]>();
						nl.add(new String[] { "message",
								editText.getText().toString().trim() });
						nl.add(new String[] { "pmsubmit", "1" });
						// Disabled while the request is in flight so it can't be sent twice. It is
						// re-enabled on failure, while success dismisses the dialog.
						buttonYes.setEnabled(false);
						
						new Thread() {
							public void run() {
								try
								{
									//重新获取fromhash
									String jsondatas = new HttpDownloader().download(hashUrl, deviceId);
									FormHash fromhashs =  new JsonParse().parseJsonForFormHash(jsondatas);
									
									// The form hash from the previous request must come first,
									// because upLoadData takes it alongside the message pairs.
									String response = new HttpUploader().upLoadData(sendMsgUrl + uid, deviceId, fromhashs.getFormhash(), nl);
									final UploadReturnMessage reply = new JsonParse().parseJsonForUpload(response);
									runOnUiThread(new Runnable() {
										public void run() {
											if (reply.getCode() == 1) {
												
												//消息发送成功提示信息
												CommonUtils.showToast(OthersProfileActivity.this, R.string.send_msg_suc, false);
												InputValueDialog.this.dismiss();
											} else {
												// When the server message contains the reply_sec
												// text, it is replaced with the reply_faster string;
												// otherwise the server text is shown as is.
												if (reply.getMsg().indexOf(
														getString(R.string.reply_sec)) > -1) {
													errorMessage = getString(R.string.reply_faster);
												} else {
													errorMessage = reply.getMsg();
												}
												CommonUtils.T(
														OthersProfileActivity.this, errorMessage);
												buttonYes.setEnabled(true);
											}
										}
									});
								}catch(final Exception e){
									// errorMessage is shared with LoadContentThread, which appends
									// to it, so this toast may begin with earlier failure text.
									runOnUiThread(new Runnable() {
										public void run() {
											CommonUtils.T(OthersProfileActivity.this, errorMessage + e.getMessage());
											buttonYes.setEnabled(true);
										}
									});
								}
							}
						}.start();
					}
				}
			});

			Button buttonNo = (Button) this.findViewById(R.id.button_cancel);
			buttonNo.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					InputValueDialog.this.dismiss();
				}
			});
		}

		@Override
		protected void onStop() {
			// Only writes a log line when the dialog stops.
			Log.d("TAG", "+++++++++++++++++++++++++++");
		}
	}

	// 加载数据线程
	class LoadContentThread implements Runnable {

		public void run() {
			Message message = new Message();
			loading = true;
			try {
				String url = indexurl + uid;
				String response = new HttpDownloader().download(url, deviceId);
				profile = new JsonParse().parseJsonForMyProfile(response);
				
				Log.i("TT", uid + "######其他人的信息=" + profile);

				// The adapter is built here off the UI thread from the parsed profile and is
				// attached to the grid later in assignment.
				albumAdapter = new MyproAlbumAdapter(OthersProfileActivity.this, profile, "http://server.example/uchome/", height, width);
				message.what = 1;
			} catch (Exception e) {
				message.what = 0;
				// Appends rather than replaces, so errorMessage grows with every failed load.
				errorMessage += e.getMessage();
				CommonUtils.writeLog(e);
			}
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Both count panels open UserActivity for this profile: type 2 from the following-count panel
	 * and type 1 from the fans panel.
	 */
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.LinearLayoutNumberConcern:
			intent = new Intent(this, UserActivity.class);
			intent.putExtra("uname", profile.getName());
			intent.putExtra("uid", profile.getUid());
			intent.putExtra("type", 2);
			this.startActivity(intent);
			break;
		case R.id.LinearLayoutNumberFans:
			intent = new Intent(this, UserActivity.class);
			intent.putExtra("uname", profile.getName());
			intent.putExtra("uid", profile.getUid());
			intent.putExtra("type", 1);
			this.startActivity(intent);
			break;
		case R.id.others_pingbi:
			addToBlack();// 添加到黑名单

			break;
		}
	}

	// 添加到黑名单或取消
	private void addToBlack() {
		// Title and prompt both follow the current black flag, so the dialog offers either
		// blocking or unblocking.
		int title = profile.isBlack() ? R.string.shield_user_cancel : R.string.shield_user;
		int message = profile.isBlack() ? R.string.shield_title_cancel : R.string.shield_title;

		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(String.format(getString(message), profile.getName()))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								mProgressDialog = CommonUtils.loadProgressDialog(
										OthersProfileActivity.this,
										getString(R.string.shield_the_user));
								mProgressDialog.show();

								// One Message is shared by try and catch. The finally block always
								// sends it, even after the return in the catch block.
								final Message message = new Message();
								Thread thread = new Thread(new Runnable() {
									public void run() {
										try {
											
											String jsondata = new HttpDownloader().download(hashUrl, deviceId);
											FormHash fromhash =  new JsonParse().parseJsonForFormHash(jsondata);
											
											List<String[]> l = new ArrayList<String[]>();
											l.add(new String[] { "touid",
													profile.getUid() + "" });
											// Unblocking sends outignoresubmit to the outignore
											// endpoint; blocking sends ignoresubmit to the ignore
											// endpoint.
											if (profile.isBlack()) {
												l.add(new String[] {
														"outignoresubmit",
														"true" });
											} else {
												l.add(new String[] { "ignoresubmit", "true" });
											}
											String response = new HttpUploader().upLoadData("http://server.example/uchome/"+(profile.isBlack()?"phone.php?do=common&op=outignore":"phone.php?do=common&op=ignore"),
													deviceId, fromhash.getFormhash(), l);															
											UploadReturnMessage reply = new JsonParse().parseJsonForUpload(response);
											if (reply != null
													&& reply.getCode() == 1) {
												message.what = 1;
											} else {
												message.what = 2;
												addToBlackMessage = reply.getMsg();
											}
										} catch (Exception e) {
											CommonUtils.writeLog(e);
											message.what = 2;
											addToBlackMessage = e.getMessage();
											return;
										} finally {
											mHandlerAddToBlack.sendMessage(message);
										}
									}
								});
								thread.start();

							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	Handler mHandlerAddToBlack = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Dismisses the progress dialog opened by the positive button, then reports the result
			// before the flag changes, so the toast wording matches the action that was attempted.
			mProgressDialog.dismiss();

			if (msg.what == 1) {
				Toast.makeText(
						OthersProfileActivity.this,
						profile.isBlack() ? R.string.shield_suc_cancel : R.string.shield_suc,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(
						OthersProfileActivity.this,
						profile.isBlack() ? R.string.shield_failed_cancel : R.string.shield_failed,
						Toast.LENGTH_SHORT).show();
			}

			// The black flag flips only on success (what == 1), and the button is then redrawn
			// from the new value.
			profile.setBlack(msg.what == 1 ? !profile.isBlack() : profile.isBlack());
			if (profile.isBlack()) {
				others_pingbi.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.bt_ok, 0, 0, 0);
				others_pingbi.setText(R.string.others_cancel_black);
			} else {
				others_pingbi.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.black, 0, 0, 0);
				others_pingbi.setText(R.string.others_shield);
			}
		}
	};

	// 关注用户 true为关注,false为取消关注
	private void uploadInfo(final boolean follow) {
		// Unregistered viewers get the registration prompt and no request is made.
		if (!Zenvatra.getRegisted(this)) {
			new RegisterPromptDialog(this).show();
		} else {

			Thread thread = new Thread(new Runnable() {
				Message msg = new Message();

				public void run() {
					String url = null;
					if (follow == true) {
						url = dofollowUrl + uid;
					} else {
						// An unfollow with uid 0 returns before any request, and no reload
						// follows.
						if (uid == 0) {
							msg.what = 0;
							return;
						} else {
							url = unfollowUrl + uid;
						}
					}

					try {
						String returnmsg = new HttpDownloader().download(url, deviceId);
						UploadReturnMessage ru = new JsonParse().parseJsonForUpload(returnmsg);

						if (ru.getCode() == 1) {
							msg.what = 1;
						} else {
							msg.what = 0;
						}
					} catch (Exception e) {
						msg.what = 0;
						CommonUtils.writeLog(e);
					}
					// Whatever the result, loadProgress is posted to the UI thread so the follow
					// status and counts are reread from the server.
					mHandler.post(new Runnable() {// 关注的结果到后再读档案
						public void run() {
							loadProgress();
						}
					});
				}
			});
			thread.start();
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position indexes profile's album list directly, because albumAdapter was built from the
		// same profile.
		Album al = profile.getAlbumList().get(position);
		Intent intent = new Intent(this, OthersViewAlbumPhotoActivity.class);
		intent.putExtra("albumId", al.getAlbumid());
		intent.putExtra("uid", profile.getUid());
		intent.putExtra("self", profile.getSelf());
		intent.putExtra("username", profile.getName());
		intent.putExtra("albumname", al.getAlbumname());

		this.startActivity(intent);
	}
}
