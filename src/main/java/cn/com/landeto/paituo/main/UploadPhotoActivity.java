/*
 * Starts adding a photo to an album. It stores the target album from the launching intent in
 * static fields and offers the gallery or the in-app camera. Gallery results arrive under
 * SELECT_BY_PHONE and camera results under SELECT_BY_CAMERA. Either way, the resulting file path
 * is forwarded to UploadPhotoImgActivity together with photoFetchWay.
 */
package cn.com.landeto.paituo.main;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.FileUtil;
import cn.com.landeto.paituo.vertical.R;

public class UploadPhotoActivity extends RootActivity implements View.OnClickListener {
	private static final int SELECT_BY_PHONE = 1;
	private static final int SELECT_BY_CAMERA = 2;
	private static final String TAG = "UploadPhotoActivity";
	private boolean isSetImg = false;
	private Button up_bt_back;
	private Button up_phone_album;
	private Button up_take_camera;
	private int photoFetchWay = 0;

	/**
	 * Static, so they belong to the class and are overwritten by each onCreate; albumId falls back
	 * to 0 when the extra is absent.
	 */
	public static String albumName = "";
	public static int albumId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_photo_frame);
		up_bt_back = (Button) findViewById(R.id.up_bt_back);
		up_phone_album = (Button) findViewById(R.id.up_phone_album);
		up_take_camera = (Button) findViewById(R.id.up_take_camera);
		Intent t = this.getIntent();
		albumName = t.getStringExtra("albumName");
		albumId = t.getIntExtra("albumId", 0);
		addListener();
	}

	private void addListener() {
		up_bt_back.setOnClickListener(this);
		up_phone_album.setOnClickListener(this);
		up_take_camera.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.up_bt_back:
			finish();
			break;
		case R.id.up_phone_album:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, SELECT_BY_PHONE);
			break;
		case R.id.up_take_camera:
			// The camera path needs external storage; without it only a toast is shown and no
			// activity starts.
			if (FileUtil.hasSDCard()) {
				Intent intents = new Intent(this, MyCameraActivity.class);
				startActivityForResult(intents, SELECT_BY_CAMERA);
			} else {
				Toast.makeText(this, R.string.toast_nosdcard, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			/* 取得相片后返回本画面 */
			boolean flag = false;
			String imgPath = "";
			if (requestCode == SELECT_BY_PHONE) {
				Uri uri = data.getData();
				// A file: URI holds the path directly; any other URI is resolved through the content
				// resolver.
				if ("file".equals(uri.getScheme())) {
					imgPath = uri.getPath();
				} else {
					ContentResolver cr = this.getContentResolver();
					imgPath = CommonUtils.getRealPathFromURI(cr, uri);
				}
				flag = true;
				// Marks a gallery pick; the camera branch does not change this field.
				photoFetchWay = 1;
			} else if (requestCode == SELECT_BY_CAMERA) {
				// A camera result counts only when MyCameraActivity set cameraData to true; the
				// path then comes from its imgPath extra.
				boolean isSend = data.getBooleanExtra("cameraData", false);
				if (isSend) {
					imgPath = data.getStringExtra("imgPath");
					flag = true;
				}
			}
			// flag is true only when a path was obtained; this screen stays beneath the preview,
			// and isSetImg is always true when sent.
			if (flag) {
				isSetImg = true;
				Intent intent = new Intent(this, UploadPhotoImgActivity.class);
				intent.putExtra("isSetImg", isSetImg);
				intent.putExtra("imgPath", imgPath);
				intent.putExtra("photoFetchWay", photoFetchWay);
				startActivity(intent);
			} else {
				// A failed fetch is only logged; the user stays on this screen.
				Log.e(TAG, getText(R.string.fetch_pic_failed).toString());
			}
		}
	}
}
