/*
 * Shows the image at the path from the launching intent and lets the user continue to
 * UploadPhotoInfoActivity, passing along the path and photoFetchWay.
 */
package cn.com.landeto.paituo.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.vertical.R;

public class UploadPhotoImgActivity extends RootActivity implements
		View.OnClickListener {
	private static final String TAG = "UploadPhotoImgActivity";
	private ImageView up_img;
	private Button up_next;
	private Button up_bt_back;
	private String imgpath = "";
	private Bitmap bm;
	private byte[] data;
	private int photoFetchWay = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_photo_img);
		init();

	}

	private void init() {
		up_next = (Button) findViewById(R.id.up_next);
		up_next.setOnClickListener(this);

		up_bt_back = (Button) findViewById(R.id.up_bt_back);
		up_bt_back.setOnClickListener(this);

		up_img = (ImageView) findViewById(R.id.up_img);
		Intent intent = getIntent();
		imgpath = intent.getStringExtra("imgPath");
		photoFetchWay = intent.getIntExtra("photoFetchWay", 0);
		// decodeFile returns null for a missing or undecodable path; then a toast is shown and the
		// screen closes, so the next step never starts without an image.
		bm = BitmapFactory.decodeFile(imgpath);
		if (bm == null) {
			CommonUtils.T(UploadPhotoImgActivity.this, R.string.pic_not_found);
			finish();
		} else {
			up_img.setImageBitmap(bm);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.up_bt_back:
			finish();

			break;
		case R.id.up_next:
			Intent t = new Intent(this, UploadPhotoInfoActivity.class);
			t.putExtra("imgPath", imgpath);
			t.putExtra("photoFetchWay", photoFetchWay);
			startActivity(t);
			// Finishing after starting the info screen removes this preview from the back stack.
			finish();

			break;

		}

	}
}
