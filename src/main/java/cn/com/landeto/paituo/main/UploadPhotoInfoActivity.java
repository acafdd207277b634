/*
 * Collects a description, a tag, an album and a province/city for an image picked on an earlier
 * screen, then posts them with the image bytes. initWidget reads the intent extras and the image
 * file, and starts the album and profile loaders. Each worker thread stores its result in fields
 * and sends a message to myHandler on the main thread. By message code, the handler binds
 * spinners, shows the album name, toasts errorMessage or opens the uploaded album. Choosing a
 * province starts a city load that sets isload false until it succeeds. The upload button needs
 * both isload and isFinish before upload fetches a form hash and posts the form.
 */
package cn.com.landeto.paituo.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.landeto.paituo.bean.City;
import cn.com.landeto.paituo.bean.FormHash;
import cn.com.landeto.paituo.bean.MyProfileEdit;
import cn.com.landeto.paituo.bean.MyProfileViewAlbum;
import cn.com.landeto.paituo.bean.UploadReturnMessage;
import cn.com.landeto.paituo.bean.ViewAlbum;
import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.FileUtil;
import cn.com.landeto.paituo.util.HttpDownloader;
import cn.com.landeto.paituo.util.HttpUploader;
import cn.com.landeto.paituo.util.JsonParse;
import cn.com.landeto.paituo.vertical.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 照片上传, 编辑信息
 * 
 */
public class UploadPhotoInfoActivity extends RootActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Request code for the tag picker; onActivityResult reads the tag only for this code.
	 */
	private static final int TAG_REQUEST_CODE = 1;
	private String albumNames[];
	private EditText up_info_content;
	private LinearLayout up_info_tag, up_info_album;
	private Button up_info_back, up_info_load;
	private TextView up_tag_content; // 标签内容
	private MyProfileViewAlbum viewAlbum;
	private Map<String, Integer> albumIds; // 用于保存相册的列表,key为相册名字,value为相册id
	private TextView up_info_album_name; // 相册名
	/**
	 * Cleared when a new province is picked and set true again only after its cities load, so an
	 * upload never pairs a new province with the old city list.
	 */
	private boolean isload = true;
	private String tagContent = "";
	private Spinner up_province, up_city;
	private ArrayAdapter<String> cityAdapter;
	private ArrayAdapter<String> citysAdapter;
	private ArrayAdapter<String> proAdapter;
	private ProgressDialog mProgressDialog;
	private MyProfileEdit myProfileEdit;

	private String currentProvince, upAlbumName, errorMessage;
	/**
	 * Read once in initWidget; stays null if the file can't be read, and upload then skips the
	 * local copy.
	 */
	private byte[] cameraData;
	/**
	 * Set only by handler case 1, after the profile's provinces and cities are bound; until then
	 * the upload button only shows a network toast.
	 */
	private boolean isFinish = false;
	// 照片获取方式
	private int photoFetchWay;

	public static void setUploadPhotoListener(UploadPhotoListener listener) {
	}

	/**
	 * Created with the activity on the main thread, so every loader's result is applied to views
	 * here. The progress dialog is hidden first whatever the message code is.
	 */
	Handler myHandler = new Handler() {
		// 2.重写消息处理函数
		public void handleMessage(Message msg) {
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.hide();
			switch (msg.what) {
			case 2:
				// Falls back to the shared-album label when no name came from UploadPhotoActivity,
				// the album dialog or readAlbumNames.
				if (!"".equals(upAlbumName) && upAlbumName != null)
					up_info_album_name.setText(upAlbumName);
				else
					// 当相册用户没有建立时
					up_info_album_name.setText(R.string.shared_pic);
				break;
			case 0:
				CommonUtils.T(UploadPhotoInfoActivity.this,
						errorMessage);
				break;
			case 3:
				CommonUtils.T(UploadPhotoInfoActivity.this,
						R.string.toast_up_suc);
				Intent i = new Intent(UploadPhotoInfoActivity.this,
						ViewAlbumPhotoActivity.class);
				// Sends the same album id that upload posted, so the next screen opens that album.
				i.putExtra("albumId", upAlbumId);
				i.putExtra("uid", Zenvatra.CURRENT_USER_ID);
				i.putExtra("self", 1);
				i.putExtra("username", Zenvatra.CURRENT_USER_NAME);
				i.putExtra("albumname", upAlbumName);
				startActivity(i);
				finish();
				break;
			// Sent by LoadCityThread, which built citysAdapter on its worker thread; the city
			// selection is restored from the profile if it has one.
			case 4:
				// 加载城市列表
				up_city.setAdapter(citysAdapter);
				if (!"".equals(myProfileEdit.getResidecity())
						&& myProfileEdit.getResidecity() != null)
					up_city.setSelection(citysAdapter.getPosition(myProfileEdit.getResidecity()));
				break;
			// The listener is registered before the adapter is set, so the spinner's first
			// selection also reaches onItemSelected. currentProvince starts null, so cities for
			// that province are then loaded.
			case 1:
				proAdapter = new ArrayAdapter<String>(
						UploadPhotoInfoActivity.this,
						R.layout.myspinner_dropdown_item,
						myProfileEdit.getProvince());
				cityAdapter = new ArrayAdapter<String>(
						UploadPhotoInfoActivity.this,
						R.layout.myspinner_dropdown_item,
						myProfileEdit.getCity());

				up_province.setOnItemSelectedListener(UploadPhotoInfoActivity.this);
				up_province.setAdapter(proAdapter);
				if (!"".equals(myProfileEdit.getResidecity())
						&& myProfileEdit.getResidecity() != null)
					up_province.setSelection(proAdapter.getPosition(myProfileEdit.getResideprovince()));
				up_city.setAdapter(cityAdapter);
				isFinish = true;
				break;
			}
		}
	};

	public interface UploadPhotoListener {
		void uploadSuc();

		void uploadFail();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_photo_info);
		setTitleText(getString(R.string.UpPhotoInfoTitle));
		initWidget();
	}

	private void initWidget() {
		Intent i = this.getIntent();
		// 0 means no album was given; readAlbumNames then fills in the shared album's id.
		upAlbumId = i.getIntExtra("upAlbumId", 0);
		imgpath = i.getStringExtra("imgPath"); // 获取文件路径
		photoFetchWay = i.getIntExtra("photoFetchWay", 0); // 获取照片方式
		up_info_content = (EditText) findViewById(R.id.up_info_content);
		up_info_tag = (LinearLayout) findViewById(R.id.up_info_tag);
		up_info_album = (LinearLayout) findViewById(R.id.up_info_album);
		up_info_back = (Button) findViewById(R.id.up_info_back);
		up_info_load = (Button) findViewById(R.id.up_info_load);
		up_province = (Spinner) this.findViewById(R.id.up_province);
		up_city = (Spinner) this.findViewById(R.id.up_city);
		up_tag_content = (TextView) this.findViewById(R.id.up_tag_content);

		up_info_tag.setOnClickListener(this);
		up_info_album.setOnClickListener(this);
		up_info_back.setOnClickListener(this);
		up_info_load.setOnClickListener(this);
		up_info_album_name = (TextView) findViewById(R.id.up_info_album_name);
		if (UploadPhotoActivity.albumName != null
				|| !"".equals(UploadPhotoActivity.albumName)) {
			up_info_album_name.setText(UploadPhotoActivity.albumName);// 指定默认相册
			upAlbumName = UploadPhotoActivity.albumName;
			upAlbumId = UploadPhotoActivity.albumId;
		}
		// The two loaders run in parallel, each posting its own message, so case 1 and case 2 may
		// arrive in either order.
		new Thread(new LoadAlbumThread()).start();
		new Thread(new LoadinfoThread()).start();

		// The image is read here on the main thread; a failure is only printed and leaves
		// cameraData null.
		try {
			cameraData = CommonUtils.inputStream2Byte(new FileInputStream(
					new File(imgpath)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.up_info_tag:
			Intent i = new Intent(UploadPhotoInfoActivity.this,
					UploadPhotoTagActivity.class);
			startActivityForResult(i, TAG_REQUEST_CODE);
			break;
		// Album ids are looked up by display name in albumIds, so the chosen name must match a
		// key built in readAlbumNames.
		case R.id.up_info_album:
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.select_album)
					.setItems(albumNames,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
									up_info_album_name.setText(albumNames[i]);
									upAlbumName = albumNames[i];
									// Names map to ids through albumIds, so if two albums share a
									// name, both entries get the id of the later one in the list.
									upAlbumId = albumIds
											.get(albumNames[i]);
								}
							}).create();
			dialog.show();
			break;
		case R.id.up_info_back:
			finish();
			break;
		case R.id.up_info_load:
			// A pending city load is checked before the profile load, so its toast wins when both
			// are unfinished.
			if (!isload) {
				CommonUtils.T(this, R.string.city_no_load);
			} else if (!isFinish) {
				CommonUtils.T(this, R.string.NET_WRONG);
			} else {
				// The handler hides this dialog on success and on failure alike.
				mProgressDialog = CommonUtils.loadProgressDialog(this,
						getString(R.string.up_picing));
				mProgressDialog.show();
				upload();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAG_REQUEST_CODE:
				// The tag screen returns an empty string when no tag is selected, and that clears
				// the label.
				if (data.getStringExtra("tag") != null) {
					tagContent = data.getStringExtra("tag");
				} else {
					tagContent = "";
				}
				up_tag_content.setText(tagContent);
				break;
			}
		}
	}

	private int upAlbumId;

	/**
	 * Fills albumNames in list order and albumIds by name. The shared album fills in only what is
	 * still unset. For example, with upAlbumId 0 and a shared album of id 57, upAlbumId becomes
	 * 57, but an id of 12 from the intent stays 12. It runs on the album loader thread.
	 */
	private void readAlbumNames() {
		if (viewAlbum != null) {
			int count = viewAlbum.getList().size();
			albumIds = new HashMap<String, Integer>();
			albumNames = new String[count];
			for (int i = 0; i < count; i++) {
				ViewAlbum va = viewAlbum.getList().get(i);
				albumNames[i] = va.getAlbumname();
				if (albumNames[i].equals(getText(R.string.shared_pic)
						.toString())) {
					upAlbumId = upAlbumId == 0 ? va.getAlbumid() : upAlbumId;
					upAlbumName = (upAlbumName == null || "".equals(upAlbumName)) ? albumNames[i]
							: upAlbumName;
				}
				albumIds.put(va.getAlbumname(), va.getAlbumid());
			}
		}
	}

	private final String profileUrl = "http://api.example/uchome/phone.php?do=adminprofile&view=me";

	private String imgpath = "";

	/**
	 * 加载个人资料线程
	 */
	class LoadinfoThread implements Runnable {
		/**
		 * One Message per thread; its what code tells the handler whether the profile parsed (1)
		 * or failed (0).
		 */
		Message message = new Message();

		public void run() {
			try {
				HttpDownloader hd = new HttpDownloader();
				String json = hd.download(profileUrl, deviceId);
				JsonParse jp = new JsonParse();
				myProfileEdit = jp.parseJsonForMyProfileEdit(json);
				message.what = 1;
			} catch (Exception e) {
				message.what = 0;
				errorMessage = getString(R.string.LoadDataFail);
				CommonUtils.writeLog(e);
			}
			myHandler.sendMessage(message);
		}
	}

	// 城市URL
	private String getCityUrl = "";

	class LoadCityThread implements Runnable {
		public void run() {
			Message m = new Message();
			try {
				// Reads the spinner's current item from this worker thread. Single-argument
				// URLEncoder.encode uses the platform default charset.
				getCityUrl = "http://api.example/uchome/phone.php?do=adminprofile&view=city&province="
						+ URLEncoder.encode(up_province.getSelectedItem()
								.toString());
				HttpDownloader hd = new HttpDownloader();
				String s = hd.download(getCityUrl, deviceId);
				JsonParse jp = new JsonParse();
				City city = jp.parseJsonForCity(s);
				citysAdapter = new ArrayAdapter<String>(
						UploadPhotoInfoActivity.this,
						R.layout.myspinner_dropdown_item, city.getNames());
				m.what = 4;
				// Only success reopens uploads. On failure isload stays false until a different
				// province is picked, because onItemSelected skips the same province.
				isload = true;
			} catch (Exception e) {
				CommonUtils.writeLog(e);
				errorMessage = getString(R.string.LoadDataFail);
				m.what = 0;
			}
			myHandler.sendMessage(m);
		}
	}

	/**
	 * 加载相册线程
	 */
	private String albumUrl =  "http://api.example/uchome/phone.php?do=album&view=me&page=all";

	class LoadAlbumThread implements Runnable {
		public void run() {
			Message message = new Message();
			try {
				HttpDownloader hd = new HttpDownloader();
				String s = hd.download(albumUrl, deviceId);
				JsonParse jp = new JsonParse();
				viewAlbum = jp.parseJsonForMyProfileViewAlbum(s);
				readAlbumNames(); // 封装数据
				message.what = 2;
			} catch (Exception e) {
				errorMessage = getString(R.string.LoadDataFail);
				message.what = 0;
				CommonUtils.writeLog(e);
			}
			myHandler.sendMessage(message);
		}
	}

	// 选择城市列表
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Comparing with currentProvince keeps a reselect of the same province, or a repeated
		// layout callback, from starting another city load.
		String tempProvince = proAdapter.getItem(position);
		// 选择了不同的省才联动
		if (!tempProvince.equals(currentProvince)) {
			currentProvince = tempProvince;
			isload = false;
			new Thread(new LoadCityThread()).start();
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	// 上传图片
	private String hashUrl = "http://api.example/uchome/phone.php?do=formhash";
	private String upLoadUrl = "http://api.example/uchome/phone.php?do=pic&ac=upload";

	/**
	 * All network work runs on a new thread: first a form hash, then a multipart post of the
	 * fields below with cameraData as the file. Every path ends in one message: 3 on a server code
	 * of 1, otherwise 0 with the server's message or the exception text in errorMessage.
	 */
	public void upload() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message m = new Message();
				HttpUploader hu = new HttpUploader();
				try {
					HttpDownloader hd = new HttpDownloader();
					String jsondata = hd.download(hashUrl, deviceId);
					JsonParse jp = new JsonParse();
					FormHash fromhash = jp.parseJsonForFormHash(jsondata);
					List<String[]> l = new ArrayList<String[]>();
					l.add(new String[] { "take_time", "" });
					// Sent as "province,city" from the two spinners' current items.
					l.add(new String[] {
							"take_place",
							up_province.getSelectedItem().toString() + ","
									+ up_city.getSelectedItem().toString() });
					l.add(new String[] { "title", "" });
					// Stays 0 if no album was given, chosen or matched to the shared album.
					l.add(new String[] { "albumid", upAlbumId + "" });
					l.add(new String[] { "describe",
							up_info_content.getText().toString() });
					l.add(new String[] { "pictag", tagContent });
					l.add(new String[] { "upload", "1" });
					l.add(new String[] { "photoFetchWay", photoFetchWay + "" });
					String message = hu.uploadFile(upLoadUrl, deviceId,
							fromhash.getFormhash(), cameraData, "temp.jpg", l, "filename");
					JsonParse jsonparse = new JsonParse();
					UploadReturnMessage um = jsonparse
							.parseJsonForUpload(message);
					// On success the bytes are also saved under the photo folder with the server's
					// toUrl as the name, but only if that name resolves inside the folder.
					if (um.getCode() == 1) {
						if (cameraData != null
								&& isInsideFolder(String.valueOf(FileUtil
										.getSdcardImagesPath("/photo")),
										um.getToUrl())) {
							FileUtil.saveFile(cameraData,
									FileUtil.getSdcardImagesPath("/photo"),
									um.getToUrl());
						}
						m.what = 3;
					} else {
						errorMessage = um.getMsg();
						m.what = 0;
					}
				} catch (Exception e) {
					CommonUtils.writeLog(e);
					m.what = 0;
					errorMessage = e.getMessage();
				}
				myHandler.sendMessage(m);
			}
		}).start();

	}

	private void fireUpload() {

	}

	/**
	 * Resolves both paths with getCanonicalPath, which removes ".." and follows links, then checks
	 * the prefix. With folder /s/photo, the name "a/b.jpg" gives /s/photo/a/b.jpg and true, while
	 * "../x.jpg" gives /s/x.jpg and false. A null name returns true.
	 */
	private static boolean isInsideFolder(String folder, String name)
			throws IOException {
		if (name == null) {
			return true;
		}
		String base = new File(folder).getCanonicalPath();
		String target = new File(folder, name).getCanonicalPath();
		// The trailing separator makes a sibling such as /s/photo2/x fail the prefix test for
		// /s/photo.
		return target.startsWith(base.endsWith(File.separator) ? base
				: base + File.separator);
	}

}
