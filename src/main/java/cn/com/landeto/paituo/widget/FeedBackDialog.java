/*
 * Dialog that collects free-text feedback and submits it in the background. Confirming with
 * non-blank text starts UpdateReportThread and closes the dialog at once. The thread fetches a
 * form hash, posts the text with it, and sends one Message to mHandlerReport, which shows a toast
 * on the thread that built the dialog. reportMessage is the state the worker writes and the
 * handler reads.
 */
package cn.com.landeto.paituo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.landeto.paituo.bean.FormHash;
import cn.com.landeto.paituo.bean.UploadReturnMessage;
import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.HttpDownloader;
import cn.com.landeto.paituo.util.HttpUploader;
import cn.com.landeto.paituo.util.JsonParse;
import cn.com.landeto.paituo.vertical.R;

import java.util.ArrayList;
import java.util.List;

public class FeedBackDialog extends Dialog
{
	private Context context;
	private EditText editText;
	/**
	 * Written by the worker before its message is sent; the handler shows it only for failures
	 * (what == 2).
	 */
	private String reportMessage = "";
	private String deviceId;
	private final String hashUrl = "http://app.example/uchome/phone.php?do=formhash";


	public FeedBackDialog(Context context, String deviceId)
	{
		super(context);
		this.context = context;
		this.deviceId = deviceId;

	}


	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inputvaluedialog);


		TextView messageText = (TextView) findViewById(R.id.TextViewMessage);
		messageText.setText(context.getResources().getString(R.string.FeedBackTitle)); 
		
		editText = (EditText)findViewById(R.id.EditTextInputValue);
		editText.setHint(R.string.FeedBackHint);
		
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					 // Asks the window to open the soft keyboard once the input gains focus.
					 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);  
				}
				
			}
		});
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.LinearLayoutReport);
		final Button buttonYes = (Button) findViewById(R.id.button_save);
		
		editText.setHint(R.string.FeedBackHint);
		
		//隐藏其他不需要的控件
		linearLayout.setVisibility(View.GONE);
		
		buttonYes.setText(R.string.ViewPhotoCommentYes);
		buttonYes.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Disabled at once so a second tap can't start another upload; re-enabled only on
				// the empty-input path, since the other path dismisses the dialog.
				buttonYes.setEnabled(false); 
				String message ;

				// Whitespace-only input counts as empty: three spaces trim to "" and show the
				// empty-message toast.
				if(editText.getText() == null || editText.getText().toString().trim().equals(""))
				{
					message  = context.getResources().getString(R.string.FeedBackEmptyMessage);
					buttonYes.setEnabled(true);
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
				else
				{
					// The upload runs on its own thread; its handler tells the result.
					new Thread(new UpdateReportThread()).start();
					dismiss();
				}


			}
		});
		Button buttonNo = (Button) findViewById(R.id.button_cancel);
		buttonNo.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}
	protected void onStop()
	{
		Log.d("TAG","+++++++++++++++++++++++++++");
	}

	/**
	 * Created when the dialog is constructed, so it runs on that thread's Looper and its toasts
	 * appear there even though the worker sends from a background thread.
	 */
	Handler mHandlerReport = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if(msg.what == 1)
			{

				// Success shows the fixed string, not reportMessage.
				Toast.makeText(context, R.string.FeedBackSuccess, Toast.LENGTH_SHORT).show();

			}
			else if(msg.what == 2)
			{

				Toast.makeText(context, reportMessage, Toast.LENGTH_LONG).show(); 

			}
		}

	};

	class UpdateReportThread implements Runnable
	{

		public void run()
		{

			// what stays 0 until a branch sets it: 1 means the server code was 1, and 2 means any
			// other code or any exception.
			Message messages = new Message();
			HttpUploader hu= new HttpUploader();

			try
			{
				// The device id goes with both requests; the hash parsed from this reply is sent
				// with the upload that follows.
				String jsondata=new HttpDownloader().download(hashUrl, deviceId);

				FormHash formHash = new JsonParse().parseJsonForFormHash(jsondata);
				List<String[]> l = new ArrayList<String[]>();
				l.add(new String[]{"feedbacksubmit", "true" });
				l.add(new String[]{"subject",""});
				l.add(new String[]{"message",editText.getText().toString()});
				String message = hu.upLoadData("http://app.example/uchome/phone.php?do=common&op=feedback", deviceId, formHash.getFormhash(), l);

				// Only code 1 counts as success; the failure text appends the server's msg.
				UploadReturnMessage um = new JsonParse().parseJsonForUpload(message);

				if(um.getCode() == 1)
				{
					reportMessage = context.getResources().getString(R.string.ViewPhotoReportSuccess);
					messages.what= 1;
				}
				else
				{
					reportMessage = context.getResources().getString(R.string.ViewPhotoReportFail) + um.getMsg();

					messages.what = 2;

				}

			}
			catch(Exception e)
			{


				// On an exception reportMessage is not updated, so the toast shows whatever it
				// last held.
				CommonUtils.writeLog(e);
				messages.what = 2;


			}

			// Sent on every path, including errors, so the handler gets exactly one message per
			// upload.
			mHandlerReport.sendMessage(messages);

		}


	}
}
