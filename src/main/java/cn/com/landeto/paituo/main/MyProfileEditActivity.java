/*
 * Lets the user edit their profile: name, age, sex, province and city, a mood note and an avatar
 * picture. load() starts a background thread that fetches and parses the profile, and every
 * background thread reports back through myHandler using an integer code in Message.what: 0 load
 * or upload failed, 1 profile loaded, 2 avatar uploaded, 3 profile saved, 4 city list loaded, 5
 * commit failed, 8 server rejected a field. Views are looked up and bound only when code 1
 * arrives, so no click, spinner or radio callback can fire before the profile has loaded. Every
 * upload first downloads a fresh form hash and sends it with the request.
 */
package cn.com.landeto.paituo.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import cn.com.landeto.paituo.bean.City;
import cn.com.landeto.paituo.bean.FormHash;
import cn.com.landeto.paituo.bean.MyProfileEdit;
import cn.com.landeto.paituo.bean.UploadReturnMessage;
import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.DownloadImageAsync;
import cn.com.landeto.paituo.util.FileUtil;
import cn.com.landeto.paituo.util.HttpDownloader;
import cn.com.landeto.paituo.util.HttpUploader;
import cn.com.landeto.paituo.util.JsonParse;
import cn.com.landeto.paituo.util.MyConnErrorException;
import cn.com.landeto.paituo.util.SharedPreferencesHelper;
import cn.com.landeto.paituo.vertical.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity acts as its own listener for button clicks, province spinner selection and sex
 * radio changes; a single onClick switch tells the sources apart by view id.
 */
public class MyProfileEditActivity extends RootActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener{
	private static SharedPreferencesHelper sph;
	private final static String TAG_LOG = "MyProfileEditActivity";
	/**
	 * The cropped avatar is always written here, by both the gallery crop and the camera crop, and
	 * UpAvatarThread uploads only this file.
	 */
	private File cutTempFile;//裁剪后图片保存路径
	/**
	 * The camera writes its full-size shot here; it is then handed to the crop activity as input.
	 */
	private File camemraTempFile;//照相后原图图片保存路径
	private static final int SELECT_BY_PHONE = 1;//从本地选择图片
	private static final int SELECT_BY_CAMERA = 2;//拍照选择图片
	private final String getUrl = "http://app.example/uchome/phone.php?do=adminprofile&view=me";//获取我的资料信息
    private final String upAvatarUrl = "http://app.example/uchome/phone.php?do=adminavatar&ac=uploadavatar";//上传图片
    private final String hashUrl = "http://app.example/uchome/phone.php?do=formhash";//Formhash信息
    private final String upInfoUrl = "http://app.example/uchome/phone.php?do=adminprofile&ac=profile";//提交修改个人资料
    private final String upNoteUrl = "http://app.example/uchome/phone.php?do=adminavatar&ac=chgmood"; //上传心情
    /**
     * Rebuilt by LoadCityThread on every province change, with the selected province URL-encoded
     * into the query.
     */
    private String getCityUrl = "";//获取城市列表
	private RadioGroup myprofile_edit_sex;
	private RadioButton myprofile_sex_male,myprofile_sex_female;
	private LinearLayout myprofile_base_upload_phone, myprofile_base_upload_camera;
	private Button profile_edit_bind, sureButton;
	private ImageView myprofile_base_avatar;
	private EditText myprofile_base_name, myprofile_base_age, profile_edit_note;
	private MyProfileEdit myProfileEdit;
	/**
	 * Server sex code, kept in step with the radio group by onCheckedChanged: "1" male, "2"
	 * female, "0" anything else; it starts at "1" before any radio is checked.
	 */
	private String commit_sex = "1";
	private ArrayAdapter<String> proAdapter,cityAdapter,citysAdapter;
	private Spinner proSpinner,citySpinner;
	private ProgressDialog mProgressDialog;
	/**
	 * False while a city list request is in flight; the confirm button refuses to submit until
	 * LoadCityThread sets it back to true, so a stale city is never sent with a new province.
	 */
	private boolean isload = true;
	private String currentProvince;
	/**
	 * errorMessage is appended to by several threads and never shown; commitFailMessage holds the
	 * text that code 8 displays.
	 */
	private String errorMessage = "",commitFailMessage = "";
	/**
	 * Server result code from the last rejected profile commit; code 8 reads it to decide which
	 * input field to clear.
	 */
	private int errorcode = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myprofile_edit);
		sph = new SharedPreferencesHelper(this);
		// Both temp image files live in the same photo directory, so a new pick or shot overwrites
		// the previous one.
		String path = FileUtil.getSdcardImagesPath("/photo");
		cutTempFile = new File(path + "/" + "temp.jpg");
		camemraTempFile = new File(path + "/" + "camera.jpg");
		setTitleText(getResources().getText(R.string.MyprofileEdittitle));
		setBackButtonVisible(true);
		setReloadButtonVisible(true);
		load();
	}
	/**
	 * 第一次加载个人资料信息
	 */
	private void load() {
		mProgressDialog = CommonUtils.loadProgressDialog(this,
				getResources().getString(R.string.LoadingData));
		mProgressDialog.show();
		new Thread(new LoadinfoThread()).start();
	}
    /**
     * 刷新按钮被点击时重新加载个人资料
     */
    @Override
    public void fireClickRoloadButton(){
    	load();
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A camera result is sent to the crop activity under SELECT_BY_PHONE, so the cropped image
		// comes back through the upload branch. Gallery picks are cropped by the chooser itself
		// and go straight to upload.
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_BY_PHONE) {
				mProgressDialog.show();
				new Thread(new UpAvatarThread()).start();
				
			}else if(requestCode == SELECT_BY_CAMERA){
		        // The crop reads camemraTempFile and writes a 1:1, 125 by 125 image to
		        // cutTempFile, matching the size that startPhone requests.
		        Intent intent = new Intent("com.android.camera.action.CROP");
		        intent.setDataAndType(Uri.fromFile(camemraTempFile), "image/*");
	            intent.putExtra("output", Uri.fromFile(cutTempFile));
	            intent.putExtra("crop", "true");
	            intent.putExtra("aspectX", 1);
	            intent.putExtra("aspectY", 1);
	            intent.putExtra("outputX", 125);
	            intent.putExtra("outputY", 125);
	            intent.putExtra("scale", true);
	            startActivityForResult(intent, SELECT_BY_PHONE); 
			}
		}
	}
	
	/**
	 * 使用Handler来处理ui的更新等操作
	 * 
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any result ends the current wait, so the progress dialog is dismissed before the
			// result code is examined.
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			if (msg.what == 2) {
				// After a successful avatar upload, downloading the new bitmap needs network
				// access, so it moves to another thread and posts UI work back through the
				// handler.
				new Thread() {
					public void run() {
						try {
							String avatarurl = myProfileEdit.getAvatar();
							final Bitmap bitmap;
							//头像为默认图片时，重新获取资料中的头像地址
							if(avatarurl.indexOf("noavatar_big")>-1||avatarurl.indexOf("noavatar_small")>-1){
					    		String json = new HttpDownloader().download(getUrl,
							    		deviceId);
								MyProfileEdit myProfile = new JsonParse().parseJsonForMyProfileEdit(json);
								bitmap = HttpDownloader.downLoadBitMap(myProfile.getAvatar(), null, -1, null, null);
					    	}else{
								bitmap = HttpDownloader.downLoadBitMap(
										myProfileEdit.getAvatar(), null, -1, null, null);
					    	}
							// Flags the profile overview so it refreshes once the user returns to
							// it.
							MyProfileActivity.changed = true;
							//保存成功更新头像
							FileUtil.saveAvatarToFile(bitmap, myProfileEdit.getuId());
							FileUtil.saveAvatarToFile(bitmap, myProfileEdit.getuId(),true);
							myHandler.post(new Runnable() {
								public void run() {
									myprofile_base_avatar.setImageBitmap(bitmap);
								}
							});
						} catch (MyConnErrorException e) {
							errorMessage = errorMessage + e.getMessage();
							CommonUtils.writeLog(e);
						}
						// Runs after the try block, so this toast is posted whether or not the
						// bitmap download threw.
						myHandler.post(new Runnable() {
							public void run() {
								CommonUtils.T(MyProfileEditActivity.this,R.string.toast_success_upload_avatar);
							}
						});
					}
				}.start();
				
			} else if (msg.what == 1) {
				// Code 1 means myProfileEdit is filled, so views are bound and populated only now.
				profile_edit_note = (EditText) findViewById(R.id.profile_edit_note);
				myprofile_edit_sex = (RadioGroup) findViewById(R.id.myprofile_edit_sex);
				myprofile_sex_male = (RadioButton) findViewById(R.id.myprofile_sex_male);
				myprofile_sex_female = (RadioButton) findViewById(R.id.myprofile_sex_female);
				myprofile_base_avatar = (ImageView) findViewById(R.id.myprofile_edit_avatar);
				myprofile_base_name = (EditText) findViewById(R.id.myprofile_edit_name);
				// Limits the name to 20 characters. When an edit makes it longer, the character
				// before the cursor is removed. For example, with 21 characters and the cursor at
				// 21, the range 20 to 21 is deleted.
				myprofile_base_name.addTextChangedListener(new TextWatcher() {
					private int selectionStart;
					private int selectionEnd;
					private CharSequence temp;
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						temp = s;
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						selectionStart = myprofile_base_name.getSelectionStart();  
			            selectionEnd = myprofile_base_name.getSelectionEnd();  
			            if(temp.length() > 20){
							myprofile_base_name.setError(getResources().getString(R.string.MyProfileEditActivityNameLengthError, 20));
			                s.delete(selectionStart - 1, selectionEnd); 
			                // setText会再次触发本监听，先保存光标位置
			                int tempSelection = selectionStart;
			                myprofile_base_name.setText(s);
			                myprofile_base_name.setSelection(tempSelection);
			            }
					}
				});
				
				myprofile_base_age = (EditText) findViewById(R.id.myprofile_edit_age);
				myprofile_base_upload_phone = (LinearLayout) findViewById(R.id.myprofile_base_upload_phone);
				myprofile_base_upload_camera = (LinearLayout) findViewById(R.id.myprofile_base_upload_camera);
				profile_edit_bind = (Button) findViewById(R.id.profile_edit_bind);
				proSpinner = (Spinner) findViewById(R.id.myprofile_edit_province);
				proSpinner.setOnItemSelectedListener(MyProfileEditActivity.this);
				citySpinner = (Spinner)findViewById(R.id.myprofile_edit_city);
				// Gives the avatar a square box by using the same constant for width and height.
				myprofile_base_avatar.setLayoutParams(new LinearLayout.LayoutParams(
						Zenvatra.THUMB_W, Zenvatra.THUMB_W));
				myprofile_base_avatar.setOnClickListener(MyProfileEditActivity.this);
				new DownloadImageAsync(myprofile_base_avatar, myProfileEdit.getAvatar(), myProfileEdit.getuId(), FileUtil
						.getSdcardImagesPath("/avatar")).execute("");
				myprofile_base_name.setText(myProfileEdit.getName());
				// An age of 0 means no age is set, so the field is left empty instead of showing
				// 0.
				String age = myProfileEdit.getAge() == 0 ? "" : myProfileEdit
						.getAge() + "";
				myprofile_base_age.setText(age);
				profile_edit_note.setText(myProfileEdit.getNote());
				// Both spinners start from lists that came with the profile. cityAdapter is later
				// replaced by citysAdapter whenever the province changes.
				proAdapter = new ArrayAdapter<String>(MyProfileEditActivity.this, R.layout.myspinner_dropdown_item, myProfileEdit.getProvince());
				cityAdapter = new ArrayAdapter<String>(MyProfileEditActivity.this, R.layout.myspinner_dropdown_item, myProfileEdit.getCity());
				proSpinner.setPrompt(getResources().getString(R.string.MyProfileActivityProvince));
				citySpinner.setPrompt(getResources().getString(R.string.MyProfileActivityCity));
				myprofile_edit_sex.setOnCheckedChangeListener(MyProfileEditActivity.this);
				if("男".equals(myProfileEdit.getSex())){
					myprofile_sex_male.setChecked(true);
				}else if("女".equals(myProfileEdit.getSex())){
					myprofile_sex_female.setChecked(true);
				}
				// currentProvince must be set before proSpinner gets its adapter. The selection
				// callback that follows then matches the saved province and does not start a
				// needless city reload.
				currentProvince = myProfileEdit.getResideprovince();
				citySpinner.setAdapter(cityAdapter);
				// getPosition returns -1 when the saved city is not in the list. An empty or null
				// city falls back to the first entry.
				if(!"".equals(myProfileEdit.getResidecity()) && myProfileEdit.getResidecity() != null){
					citySpinner.setSelection(cityAdapter.getPosition(myProfileEdit.getResidecity()));
				}else{
					citySpinner.setSelection(0);  //设置默认值
				}
				proSpinner.setAdapter(proAdapter);
				if(!"".equals(myProfileEdit.getResideprovince()) && myProfileEdit.getResideprovince() != null){
					proSpinner.setSelection(proAdapter.getPosition(myProfileEdit.getResideprovince()));
				}
				sureButton = (Button) findViewById(R.id.profile_edit_sure);
				myprofile_base_upload_phone.setOnClickListener(MyProfileEditActivity.this);
				myprofile_base_upload_camera.setOnClickListener(MyProfileEditActivity.this);
				sureButton.setOnClickListener(MyProfileEditActivity.this);
				profile_edit_bind.setOnClickListener(MyProfileEditActivity.this);
			}else if(msg.what == 3){
				// Runs onCreate again to rebuild the screen and reload the saved profile. It then
				// records the registered state in memory and in shared preferences, so the flag
				// survives a restart.
				onCreate(null);				//刷新当前activity
				Zenvatra.registed = true;	//表示已经注册过，不进入填写资料页面
				MyProfileActivity.changed = true; //表示个人资料已经改变，刷新个人资料首页			
				Zenvatra.CURRENT_USER_ID = myProfileEdit.getuId();
				sph.putBoolean(SharedPreferencesHelper.KEY_REGISTED, true);
				sph.commit();
			}else if(msg.what == 4){
				// Code 4 swaps in the city list that LoadCityThread fetched for the newly chosen
				// province.
				citySpinner.setAdapter(citysAdapter);
				if(!"".equals(myProfileEdit.getResidecity()) && myProfileEdit.getResidecity() != null){
					citySpinner.setSelection(citysAdapter.getPosition(myProfileEdit.getResidecity()));
				}
				// Picks the first city unless the current province ends with the saved one. For
				// example, if the saved province is A and the user picks B, the saved city is
				// dropped and entry 0 is shown.
				if(myProfileEdit.getResideprovince() == null || !currentProvince.endsWith(myProfileEdit.getResideprovince())){
					citySpinner.setSelection(0);  //设置默认值
				}
			}else if(msg.what == 5){
				Toast.makeText(MyProfileEditActivity.this,getResources().getString(R.string.MyProfileEditActivityCommitFail), Toast.LENGTH_LONG).show();
			}
			else if (msg.what == 0) {
				Toast.makeText(MyProfileEditActivity.this,
						getResources().getString(R.string.LoadDataFail)
								+ Zenvatra.NET_WRONG, Toast.LENGTH_SHORT)
						.show();
			}else if(msg.what == 8){
				// Error code 11 clears the age field and 15 clears the name field; every other
				// code only shows the message.
				if(errorcode == 11){
					myprofile_base_age.setText("");
				}else if (errorcode == 15) {
					myprofile_base_name.setText("");
				}
				Toast.makeText(MyProfileEditActivity.this,
						commitFailMessage, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myprofile_edit_avatar:
			// Tapping the avatar offers a two-item menu: index 0 picks from the gallery, index 1
			// opens the camera.
			AlertDialog dialog = new AlertDialog.Builder(this)
	        .setTitle(R.string.MyProfileEditActivityOption)
	        .setItems(new String[]{getResources().getString(R.string.MyProfileEditActivityOptionFile), getResources().getString(R.string.MyProfileEditActivityOptionCamera)}, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					switch (which) {
					case 0:
						startPhone();
						break;
					case 1:
						startCamera();
						break;
					}
					
				}})
			.create();
			dialog.show();
			break;
		case R.id.myprofile_base_upload_phone:
			startPhone();
			break;
		case R.id.myprofile_base_upload_camera:
			startCamera();
			break;
		case R.id.profile_edit_bind:
			Intent bindIntent = new Intent(this, MyProfileBindActivity.class);
			startActivity(bindIntent);
			break;
		case R.id.profile_edit_sure:
			// Submission is allowed only when no city list request is pending.
			if(isload){
				String name = myprofile_base_name.getText().toString()
						.trim();
				String ages = myprofile_base_age.getText().toString();
				// A name made only of spaces trims to empty; the field is cleared so the hint
				// shows again.
				if ("".equals(name)) {
					myprofile_base_name
							.setError(getResources()
									.getString(
											R.string.MyProfileEditActivityNameEmptyError));
					myprofile_base_name.setText("");
					break;
				}
				if (!CommonUtils.checkName(name)) {
					myprofile_base_name
							.setError(getResources().getString(R.string.MyProfileEditActivityNameError));
					break;
				}
				// An empty age is allowed and is sent as an empty string. A non-empty age must lie
				// between ALLOW_AGE[0] and ALLOW_AGE[1], inclusive, or it is rejected and cleared.
				if(!ages.equals("") && ages != null){
					int age = Integer.valueOf(ages);
					if(age < ALLOW_AGE[0] || age > ALLOW_AGE[1]){
						myprofile_base_age.setError(getString(R.string.error_input));
						myprofile_base_age.setText("");
						break;
					}
				}
				// The dialog is replaced before the commit thread starts, so the handler dismisses
				// this commit dialog when the result arrives.
				mProgressDialog = CommonUtils.loadProgressDialog(this,
						getResources().getString(
								R.string.MyProfileEditActivityCommiting));
				mProgressDialog.show();
				new Thread(new UpdateInfoThread()).start();
			}else{
				CommonUtils.T(MyProfileEditActivity.this, R.string.city_no_load);
			}
			
			break;
		}
		
	}
	/**
	 * 获取本地图片
	 */
	private void startPhone(){
		// Asks the picker to crop to 125 by 125 JPEG straight into cutTempFile. The result returns
		// as SELECT_BY_PHONE and is uploaded without a further crop step.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 125);
        intent.putExtra("outputY", 125);
		intent.putExtra("output", Uri.fromFile(cutTempFile));
		intent.putExtra("outputFormat", "JPEG");
		startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.MyProfileEditActivityChooserPhotoTitle)),SELECT_BY_PHONE);
	}
	/**
	 * 启动照相机获取图片
	 */
	private void startCamera(){
		// The camera writes to camemraTempFile through EXTRA_OUTPUT. onActivityResult then sends
		// that file on to cropping.
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri = Uri.fromFile(camemraTempFile);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(cameraIntent,SELECT_BY_CAMERA);
	}
	/**
	 * 下拉列表选择省
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Fires for every selection, including the one made by setAdapter. A city reload happens
		// only when the province actually differs from currentProvince.
		String tempProvince = proAdapter.getItem(position);
		if(!tempProvince.equals(currentProvince)){
			currentProvince = tempProvince;
			// Submission is blocked here on the UI thread before the thread starts, so there is no
			// gap in which a stale city could be committed.
			isload = false;
			new Thread(new LoadCityThread()).start();
		}
		
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	/**
	 * 性别选择
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId){
		case R.id.myprofile_sex_male:
			commit_sex = "1";
			break;
		case R.id.myprofile_sex_female:
			commit_sex = "2";
			break;
		default:
			commit_sex = "0";
			break;
		}
	}
	
	
	/**
	 * 获取详细资料信息
	 * 
	 */
	class LoadinfoThread implements Runnable {
		/**
		 * A new Runnable is created on each load(), so each load sends its own Message object.
		 */
		Message message = new Message();
		@Override
		public void run() {
			try {
				String json = new HttpDownloader().download(getUrl,
						deviceId);
				// Any exception from download or parsing becomes code 0. In that case views are
				// never bound and the user must press reload.
				myProfileEdit = new JsonParse().parseJsonForMyProfileEdit(json);
				message.what = 1;
			} catch (Exception e) {
				message.what = 0;
				errorMessage = errorMessage + e.getMessage();
				CommonUtils.writeLog(e);
			}
			myHandler.sendMessage(message);
		}
	}
	/**
	 * 读取市区信息
	 *
	 */
	class LoadCityThread implements Runnable {
		@Override
		public void run(){
			Message msg = new Message();
			try{
				// The province is read from the spinner on this thread and URL-encoded into the
				// city query.
				getCityUrl = "http://app.example/uchome/phone.php?do=adminprofile&view=city&province="+URLEncoder.encode(proSpinner.getSelectedItem().toString());
				String s = new HttpDownloader().download(getCityUrl, deviceId);
				City cityBean = new JsonParse().parseJsonForCity(s);
				citysAdapter = new ArrayAdapter<String>(MyProfileEditActivity.this, R.layout.myspinner_dropdown_item,cityBean.getNames());
				msg.what = 4;
				// isload is reset only on success. After a failed city load, submission stays
				// blocked until another province change succeeds.
				isload = true;
			}catch(Exception e){
				CommonUtils.writeLog(e);
				msg.what = 0;
			}
			myHandler.sendMessage(msg);
		}
	}
	/**
	 * 上传图片
	 */
	private class UpAvatarThread implements Runnable{
		@Override
		public void run() {
			Message msg = new Message();
			HttpUploader httpUploader = new HttpUploader();
			InputStream is = null;
			//获取formhash
			try {
				// Fetches a fresh form hash, then uploads the cropped file under the field name
				// adavatar with the extra parameter uploadavatar=1.
				String jsondata = new HttpDownloader().download(hashUrl,
						deviceId);
				FormHash fromhash = new JsonParse().parseJsonForFormHash(jsondata);
				List<String[]> params = new ArrayList<String[]>();
				params.add(new String[]{"uploadavatar","1"});
				is = new FileInputStream(cutTempFile);  
			    // Sizes the buffer from available() and fills it with a single read. The whole
			    // cropped image is sent as one byte array.
			    int length = is.available(); 
			    byte[] bytes = new byte[length];
			    is.read(bytes);
			    String message = httpUploader.uploadFile(upAvatarUrl, deviceId, fromhash.getFormhash(), bytes, "temp.jpg", params, "adavatar");
			    UploadReturnMessage um = new JsonParse().parseJsonForUpload(message);
			    Log.d(TAG_LOG,um.getMsg());
			    // Only server code 1 counts as success and triggers the avatar refresh in code 2;
			    // any other code shows the generic failure toast.
			    if(um.getCode() == 1){
			    	msg.what = 2;
			    }else{
			    	msg.what = 0;
			    }
			} catch (Exception e) {
				CommonUtils.writeLog(e);
				errorMessage = errorMessage + e.getMessage();
				msg.what = 0;
			} finally{
				// The stream is closed whether the upload succeeded or threw.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			myHandler.sendMessage(msg);
		}
	}
	/**
	 * 更新详细资料
	 * 
	 */
	class UpdateInfoThread implements Runnable{
		@Override
		public void run(){
			Message msg = new Message();
			HttpUploader http = new HttpUploader();
			try{
				//获取inFormHash
				String jsondata = new HttpDownloader().download(hashUrl,
						deviceId);
				FormHash fromhash = new JsonParse().parseJsonForFormHash(jsondata);
				List<String[]> params = new ArrayList<String[]>();
				// Field values are read from the views when this thread runs, after validation in
				// onClick has passed.
				params.add(new String[]{"name",myprofile_base_name.getText().toString().trim()});
				params.add(new String[]{"sex",commit_sex});
				params.add(new String[]{"age",myprofile_base_age.getText().toString().trim()});
				params.add(new String[]{"resideprovince",proSpinner.getSelectedItem().toString()});
				params.add(new String[]{"residecity",citySpinner.getSelectedItem().toString()});
				params.add(new String[]{"profile","1"});
				String message = http.upLoadData(upInfoUrl, deviceId, fromhash.getFormhash(), params);
				UploadReturnMessage uploadMessage = new JsonParse().parseJsonForUpload(message);	
				//上传心情
				List<String[]> params2 = new ArrayList<String[]>();
				params2.add(new String[]{"chgmood","1"});
				params2.add(new String[]{"message",profile_edit_note.getText().toString().trim()});
				String jsondatas = new HttpDownloader().download(hashUrl,
						deviceId);
				FormHash fromhashs = new JsonParse().parseJsonForFormHash(jsondatas);
				String message2 = http.upLoadData(upNoteUrl, deviceId, fromhashs.getFormhash(), params2);
				UploadReturnMessage uploadMessage2 = new JsonParse().parseJsonForUpload(message2);
				//判断错误或成功
				if(uploadMessage.getCode() == 1){//信息添加成功
					msg.what = 3;
				}else if(uploadMessage.getCode() == 2){
					// For code 2, both server messages are joined with a comma into errorMessage.
					errorMessage = uploadMessage.getMsg()+","+uploadMessage2.getMsg();
					msg.what = 5;
				}else{
					// errorcode and commitFailMessage are set before the message is sent, so the
					// code 8 branch reads values from this commit.
					errorcode = uploadMessage.getCode();
					commitFailMessage = CommonUtils.getStringByErrorCode(uploadMessage.getCode(), MyProfileEditActivity.this);
					msg.what = 8;
				}
			}catch(Exception e){
				CommonUtils.writeLog(e);
				msg.what = 5;//添加失败
				errorMessage = errorMessage + e.getMessage();
			}
			myHandler.sendMessage(msg);
		}
	}
}
