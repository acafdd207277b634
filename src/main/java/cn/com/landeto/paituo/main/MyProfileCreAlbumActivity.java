/*
 * Lets a registered user create an album whose name has at most 10 characters, with a visibility
 * chosen from a spinner. A tap on the button checks the name and the registration, then shows a
 * progress dialog and starts CreAlbumThread. That thread first downloads a form hash, then posts
 * the name, the visibility code and a create flag together with that hash. It reports message 1
 * for success or 2 for failure to mHandler, which closes the dialog and either returns to the main
 * screen or shows a failure toast.
 */
package cn.com.landeto.paituo.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import cn.com.landeto.paituo.bean.FormHash;
import cn.com.landeto.paituo.bean.UploadReturnMessage;
import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.HttpDownloader;
import cn.com.landeto.paituo.util.HttpUploader;
import cn.com.landeto.paituo.util.JsonParse;
import cn.com.landeto.paituo.util.MyConnErrorException;
import cn.com.landeto.paituo.vertical.R;
import cn.com.landeto.paituo.widget.RegisterPromptDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建相册
 */
public class MyProfileCreAlbumActivity extends RootActivity implements
		View.OnClickListener,AdapterView.OnItemSelectedListener {

	private EditText myprofile_create_et1;
	private Spinner myprofile_create_auth;
	private Button profile_create_sure;
	private ArrayAdapter<String> adapter;
	private ProgressDialog mProgressDialog;
	// 创建相册地址
	private String createUrl = "http://photoshare.example/uchome/phone.php?do=album&ac=create";
	/**
	 * Queried before each create request, because the form hash it returns must be sent with the
	 * upload.
	 */
	private String hashUrl = "http://photoshare.example/uchome/phone.php?do=formhash";
	/**
	 * Visibility code posted as the friend field; it starts at 0 and onItemSelected keeps it in
	 * step with the spinner.
	 */
	private String commit_auth = "0";
	/**
	 * Filled by the worker thread from the server reply or the exception message; mHandler does
	 * not read it.
	 */
	private String errorMessage="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myprofile_crealbum);
		setBackButtonVisible(true);
		myprofile_create_et1 = (EditText) findViewById(R.id.myprofile_create_et1);
		myprofile_create_auth = (Spinner) findViewById(R.id.myprofile_create_auth);
		profile_create_sure = (Button) findViewById(R.id.profile_create_sure);
		// The spinner lists AUTH_ARRAY, so onItemSelected turns the chosen position into
		// commit_auth.
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, AUTH_ARRAY);
		myprofile_create_auth.setAdapter(adapter);
		myprofile_create_auth.setOnItemSelectedListener(this);
		profile_create_sure.setOnClickListener(this);
		setTitleText(getResources().getText(R.string.CreAlbumtitle));
		// The hint is formatted with the same 10-character limit that the watcher and onClick
		// enforce.
		myprofile_create_et1.setHint(getResources().getString(R.string.MyProfileCreAlbumActivityNameLengthHint,10));
		myprofile_create_et1.addTextChangedListener(new TextWatcher(){
			private CharSequence temp;  
			private int selectionStart;  
			private int selectionEnd;  
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Keeps the text from before the edit so afterTextChanged can test its length.
				temp = s;  
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				  
		        selectionStart = myprofile_create_et1.getSelectionStart();  
		        selectionEnd = myprofile_create_et1.getSelectionEnd();  
		        // When the text is over 10 characters, deletes from one before the selection start
		        // to the selection end, then puts the edited text back into the field.
		        if (temp.length() > 10) {  
		            s.delete(selectionStart - 1, selectionEnd);  
		            int tempSelection = selectionStart;  
		            myprofile_create_et1.setText(s);  
		            myprofile_create_et1.setSelection(tempSelection);  
		        } 
				
			}
		});

	}

	@Override
	public void onClick(View v) {
		// The checks run in order: empty name, then a length over 10, then registration; the
		// request starts only when all three pass.
		String albumName = myprofile_create_et1.getText().toString();
		if("".equals(albumName)){
			CommonUtils.T(this, R.string.toast_creAlbum_noname);
		}else if(albumName.length()>10){
			myprofile_create_et1.setError(getResources().getString(R.string.MyProfileCreAlbumActivityNameLengthError,10));
		}else if(!Zenvatra.getRegisted(this)){
			// 非注册用户，创建相册弹出提示
			new RegisterPromptDialog(this).show();
		}else{
			// 加载提示进度条
			mProgressDialog = CommonUtils.loadProgressDialog(this,getResources().getString(R.string.MyProfileCreAlbumActivityCommiting));
			// The dialog stays up until mHandler receives the thread's result and dismisses it.
			mProgressDialog.show();
			// 启动线程
			new Thread(new CreAlbumThread()).start();
		}
	}

	/**
	 * Runs off the UI thread so that the two network calls block there instead; it passes its
	 * result back only through mHandler.
	 */
	class CreAlbumThread implements Runnable {

		@Override
		public void run() {
			Message message = new Message();
			try {
				// The form hash must be fetched first, because upLoadData sends it along with the
				// fields.
				String jsondata = (new HttpDownloader()).download(hashUrl,deviceId);
				
				FormHash fromhash = (new JsonParse()).parseJsonForFormHash(jsondata);
				List<String[]> l = new ArrayList<String[]>();
				l.add(new String[] { "albumname",
						myprofile_create_et1.getText().toString() });
				l.add(new String[] { "friend", commit_auth });
				l.add(new String[] { "create", "1" });

				String response = new HttpUploader().upLoadData(createUrl,deviceId,
						fromhash.getFormhash(),l);
				UploadReturnMessage reply = new JsonParse().parseJsonForUpload(response);
				// Only a parsed reply with code 1 counts as success; a null reply or any other
				// code gives message 2.
				if (reply != null && reply.getCode() == 1) {
					message.what = 1;
				} else {
					errorMessage = reply != null ? reply.getMsg() : "";
					message.what = 2;
				}
			} catch (MyConnErrorException e) {
				// Connection failures also become message 2, and the exception is logged.
				message.what = 2;
				errorMessage = e.getMessage();
				CommonUtils.writeLog(e);
			}
			// Sent after both the success path and the failure paths, so the handler can close the
			// progress dialog.
			mHandler.sendMessage(message);
		}

	}


	/**
	 * Handler 消息处理
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			if (msg.what == 1) {
				CommonUtils.T(MyProfileCreAlbumActivity.this, R.string.toast_creAlbum_suc);
				// On success, goes back to Zenvatra on tab 3. FLAG_ACTIVITY_CLEAR_TOP drops the
				// activities stacked above it.
				Intent t = new Intent(MyProfileCreAlbumActivity.this,
						Zenvatra.class);
				t.putExtra("tabIndex", 3);
				t.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				MyProfileCreAlbumActivity.this.startActivity(t);
				MyProfileCreAlbumActivity.this.finish();
			} else {
				Toast.makeText(MyProfileCreAlbumActivity.this, getResources().getString(R.string.MyProfileCreAlbumActivityFailed),
						Toast.LENGTH_LONG).show();
			}
		}

	};

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Maps spinner positions to the posted code: position 1 sends 3, and every other position
		// sends its own index, so 0 sends 0 and 2 sends 2.
		if (position == 1) {
			commit_auth = "3";
		}
		else {
			commit_auth = "" + position;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
