/*
 * Prompt that invites the user to register. It shows a message formatted with the app name and
 * offers two buttons: OK closes the dialog and opens the profile edit screen, and cancel only
 * closes it.
 */
package cn.com.landeto.paituo.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.com.landeto.paituo.main.Zenvatra;
import cn.com.landeto.paituo.main.MyProfileEditActivity;
import cn.com.landeto.paituo.vertical.R;

/**对话框*/
public class RegisterPromptDialog extends Dialog
{
	private Context context;
	

	public RegisterPromptDialog(Context context)
	{
		super(context);
		this.context = context;

	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Sets the window background from a drawable before the title is dropped and the layout is
		// inflated.
		getWindow().setBackgroundDrawableResource(R.drawable.register_prompt_bg);
		// Must precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_prompt);

		TextView messageText = (TextView) findViewById(R.id.TextViewMessage);
		// APP_NAME fills the format placeholder in the message resource.
		messageText.setText(context.getResources().getString(R.string.RegisterPromptDialogMessage, Zenvatra.APP_NAME)); 

		final Button buttonYes = (Button) findViewById(R.id.button_save);

		buttonYes.setText(R.string.ok);
		buttonYes.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Dismissed first, then the profile activity starts from the context given to the
				// constructor.
				dismiss();
				Intent intent=new Intent(context,MyProfileEditActivity.class);
				context.startActivity(intent);
			}
		});
		Button buttonNo = (Button) findViewById(R.id.button_cancel);
		
		buttonNo.setText(R.string.cancel);
		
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

}
