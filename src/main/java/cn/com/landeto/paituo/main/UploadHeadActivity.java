/*
 * Lets the user pick an image, shows it, and uploads it as JPEG bytes through the same button. The
 * button first opens an image picker. When a decodable image comes back, onActivityResult
 * re-encodes it and swaps in an UploadImage listener holding the bytes. A click then runs a worker
 * thread that fetches a form hash from hashUrl and posts the bytes plus fixed form fields to
 * actionUrl. The server's message is shown through showDialog, and errors are shown in a toast.
 */
package cn.com.landeto.paituo.main;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.landeto.paituo.bean.FormHash;
import cn.com.landeto.paituo.bean.UploadReturnMessage;
import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.HttpDownloader;
import cn.com.landeto.paituo.util.HttpUploader;
import cn.com.landeto.paituo.util.JsonParse;
import cn.com.landeto.paituo.vertical.R;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class UploadHeadActivity extends RootActivity {

	private static final String LOG_TAG = "UploadHeadActivity";
	private ImageView headImg;
	private Button uploadButton;
	/**
	 * actionUrl receives the upload; hashUrl is queried first for the form hash each upload must
	 * carry.
	 */
	private String actionUrl = "http://photos.example/uchome/phone.php?do=pic&ac=upload";
	private String hashUrl = "http://photos.example/uchome/phone.php?do=formhash";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uploadhead);
		headImg = (ImageView) findViewById(R.id.headimg);
		uploadButton = (Button) findViewById(R.id.uploadbutton);
		// This first listener only opens the picker; onActivityResult replaces it after a
		// successful pick, turning the button from choose into upload.
		uploadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				// 开启Pictures画面Type设定为image
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// 使用Intent. ACTION_GET_CONTENT这个Action
				intent.putExtra("crop", "true");
				// 开启裁剪：打开的Intent所显示的View可裁剪
				// 取得相片后返回本画面

				startActivityForResult(intent, 1);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only RESULT_OK is handled, so a cancelled pick leaves the button as a picker;
		// requestCode is not checked.
		if (resultCode == RESULT_OK) {

			Uri uri = data.getData();
			ContentResolver cr = this.getContentResolver();
			try {
				InputStream is = cr.openInputStream(uri);

				// decodeStream returns null when the content is not a decodable image; then
				// nothing changes and the button keeps opening the picker.
				Bitmap bitmap = BitmapFactory.decodeStream(is);

				if (bitmap != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					// Whatever the source format, the decoded bitmap is re-encoded as JPEG at
					// quality 100, so the uploaded bytes come from the bitmap, not the original
					// file.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

					byte[] datas = baos.toByteArray();
					headImg.setImageBitmap(bitmap);
					uploadButton.setText("上传图片");
					// From here on the button uploads; each further click starts a new upload of
					// these same bytes.
					uploadButton.setOnClickListener(new UploadImage(datas));
				}
			} catch (FileNotFoundException e) {
				CommonUtils.writeLog(e);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called from the upload worker thread, so building and showing the dialog is posted to the UI
	 * thread; its button only closes it.
	 */
	private void showDialog(final String mess) {
		runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(UploadHeadActivity.this).setTitle("Message")
						.setMessage(mess)
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
		});
	}

	/**
	 * Holds the JPEG bytes captured when the image was picked and uploads them on click.
	 */
	class UploadImage implements View.OnClickListener {

		private byte[] imageBytes;

		public UploadImage(byte[] imageBytes) {
			this.imageBytes = imageBytes;
		}

		public void onClick(View v) {

			// Network calls run off the main thread; each click starts its own thread, so repeated
			// clicks run uploads side by side.
			new Thread() {
				public void run() {
					HttpUploader hu = new HttpUploader();
					try {
						HttpDownloader httpDownloader = new HttpDownloader();
						// A fresh form hash is fetched before every upload, using the inherited
						// deviceId, and is passed with that same deviceId to uploadFile.
						String jsondata = httpDownloader.download(hashUrl, deviceId);
						System.out.println("deviceid=" + deviceId);
						JsonParse jp = new JsonParse();
						FormHash fromhash = jp.parseJsonForFormHash(jsondata);

						// Extra form fields as name/value pairs; all values are fixed here, not
						// taken from user input.
						List<String[]> l = new ArrayList<String[]>();
						l.add(new String[] { "take_time", "take_time" });
						l.add(new String[] { "take_place", "中关村·" });
						l.add(new String[] { "title", "中关村手机店" });
						l.add(new String[] { "albumid", "1" });
						l.add(new String[] { "describe", "去中关村看电脑" });
						l.add(new String[] { "ptagid", "1" });
						l.add(new String[] { "upload", "1" });

						System.out.println("is lenght = " + imageBytes.length);
						String message = hu.uploadFile(actionUrl, deviceId, fromhash.getFormhash(),
								imageBytes, "menubg.jpg", l, "filename");

						// A null reply is reported as no connection; otherwise the JSON reply is
						// parsed and its msg is shown whether or not code is 1.
						if (message != null) {
							UploadReturnMessage um = new JsonParse().parseJsonForUpload(message);

							if (um.getCode() == 1) {

								showDialog(um.getMsg());

							} else {
								showDialog(um.getMsg());

							}
						} else {
							showDialog("无法连接服务器.");
						}
					} catch (final Exception e) {
						CommonUtils.writeLog(e);
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(UploadHeadActivity.this, "连接错误!" + e.getMessage(),
										Toast.LENGTH_LONG).show();
							}
						});
					}

				}
			}.start();
		}
	}

}
