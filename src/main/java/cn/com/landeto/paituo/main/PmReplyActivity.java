/*
 * Lets the user write a reply to a private message and sends it. onClick checks the trimmed text,
 * disables the send button and starts a thread that fetches a form hash and then posts the message
 * with that hash. The parsed result is handled on the UI thread: success opens PmDialogActivity
 * for the same user and closes this screen, while failure shows the server's message and enables
 * the button again.
 */
package cn.com.landeto.paituo.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.landeto.paituo.bean.FormHash;
import cn.com.landeto.paituo.bean.UploadReturnMessage;
import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.HttpDownloader;
import cn.com.landeto.paituo.util.HttpUploader;
import cn.com.landeto.paituo.util.JsonParse;
import cn.com.landeto.paituo.vertical.R;

import java.util.ArrayList;
import java.util.List;

public class PmReplyActivity extends RootActivity implements View.OnClickListener {
	private static final String TAG = "PmReplyActivity";
	private EditText pm_reply_edit;
	private TextView pm_reply_nums;
	private Button pm_reply_send;
	private String username;
	private int uid;
	private int touid;
	private int pmid;
	private int replyid;
	private ProgressDialog dialog;
	private String errorMessage;
	private final String hashUrl = "http://app.example/uchome/phone.php?do=formhash";

	/**
	 * "{?}" is replaced with touid, and replyid (not pmid) is appended.
	 */
	private String replyUrl = "http://app.example/uchome/phone.php?do=pm&subop=send&touid={?}&pmid=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm_reply);
		setBackButtonVisible(true);

		Intent intent = getIntent();
		uid = intent.getIntExtra("uid", 0);
		pmid = intent.getIntExtra("pmid", 0);
		touid = intent.getIntExtra("touid", 0);
		username = intent.getStringExtra("username");
		replyid = intent.getIntExtra("replyid", 0);

		this.setTitleText(getString(R.string.reply_text) + username);
		initWidget();
	}

	private void initWidget() {
		pm_reply_send = (Button) findViewById(R.id.pm_reply_send);
		pm_reply_edit = (EditText) findViewById(R.id.pm_reply_edit);
		pm_reply_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pm_reply_send:
			// Text made only of whitespace trims to empty and is rejected.
			String content = pm_reply_edit.getText().toString().trim();
			if ("".equals(content)) {
				pm_reply_edit.setError(getString(R.string.input_content));
				return;
			}
			// The limit is checked after trimming, so 300 characters pass and 301 are refused.
			if (content.length() > 300) {
				pm_reply_edit.setError(String.format(
						getString(R.string.reply_input_max), 300));
				return;
			}
			dialog = CommonUtils.loadProgressDialog(this,
					getString(R.string.reply_sending));
			dialog.show();
			// Form fields are sent as name/value pairs alongside the form hash.
			final List<String[]> nl = new ArrayList<String[]>();
			nl.add(new String[] { "message",
					pm_reply_edit.getText().toString().trim() });
			nl.add(new String[] { "pmsubmit", "1" });
			// Stays disabled until a result arrives, so a second tap cannot send the message
			// twice.
			pm_reply_send.setEnabled(false);
			new Thread() {
				public void run() {
					try {
						HttpDownloader hd = new HttpDownloader();
						// A fresh form hash is fetched for every send, before the upload that
						// needs it.
						String jsonData = hd.download(hashUrl, deviceId);
						JsonParse parser = new JsonParse();
						FormHash formHash = parser.parseJsonForFormHash(jsonData);
						HttpUploader hu = new HttpUploader();
						String responseText = hu.upLoadData(
								replyUrl.replace("{?}", touid + "") + replyid,
								deviceId, formHash.getFormhash(), nl);
						parser = new JsonParse();
						final UploadReturnMessage uploadReturn = parser
								.parseJsonForUpload(responseText);
						runOnUiThread(new Runnable() {
							public void run() {
								if (uploadReturn.getCode() == 1) {
									dialog.dismiss();
									CommonUtils.showToast(PmReplyActivity.this, R.string.send_msg_suc, false);
									// Only touid, touname and pmid are passed, so PmDialogActivity
									// reads 0 for uid and replyid.
									Intent intent = new Intent(PmReplyActivity.this, PmDialogActivity.class);
									intent.putExtra("touid", touid);
									intent.putExtra("touname", username);
									intent.putExtra("pmid", pmid);
									startActivity(intent);
									// Finishing means Back from the conversation does not return
									// to this form.
									finish();
								} else {
									dialog.dismiss();
									// When the server text contains the reply_sec string, a
									// friendlier reply_faster message is shown instead.
									if (uploadReturn.getMsg().indexOf(
											getString(R.string.reply_sec)) > -1) {
										errorMessage = getString(R.string.reply_faster);
									} else {
										errorMessage = uploadReturn.getMsg();
									}
									CommonUtils.T(PmReplyActivity.this, errorMessage);
									pm_reply_send.setEnabled(true);
								}
							}
						});
					} catch (final Exception e) {
						// Any exception from the hash fetch, the upload or the parsing lands here,
						// and the UI is updated on the main thread.
						runOnUiThread(new Runnable() {
							public void run() {
								dialog.dismiss();
								CommonUtils.showToast(PmReplyActivity.this, R.string.send_msg_failed, false);
								pm_reply_send.setEnabled(true);
								errorMessage = e.getMessage();
							}
						});
					}
				}
			}.start();
			break;
		default:
			break;
		}
	}
}
