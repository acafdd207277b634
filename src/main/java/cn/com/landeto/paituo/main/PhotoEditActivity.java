/*
 * Lets the user change an existing photo's description, tag, album and place, then sends the
 * changes to the server. onCreate takes the Photo from the launching intent, and initWidget starts
 * two background loads: the user's albums and the profile data that fills the province list.
 * Worker threads never touch views themselves; they store results in fields and send myHandler a
 * Message whose what code picks the UI step to run on the main thread. Choosing a province starts
 * a city load, and saving is refused until that load has finished. A successful save opens the
 * photo detail screen and closes this one.
 */
package cn.com.landeto.paituo.main;

import android.app.AlertDialog;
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
import cn.com.landeto.paituo.bean.Photo;
import cn.com.landeto.paituo.bean.UploadReturnMessage;
import cn.com.landeto.paituo.bean.ViewAlbum;
import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.HttpDownloader;
import cn.com.landeto.paituo.util.HttpUploader;
import cn.com.landeto.paituo.util.JsonParse;
import cn.com.landeto.paituo.vertical.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 照片信息更新界面
 */
public class PhotoEditActivity extends RootActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {
	private LinearLayout up_info_tag, up_info_album;
	private Button up_info_back, up_info_load;
	private TextView up_info_album_name, up_tag_content;
	private EditText up_info_content;
	/**
	 * currentProvince is the last province a city load was started for; tagContent is the tag that
	 * will be sent on save.
	 */
	private String currentProvince, tagContent;
	private ArrayAdapter<String> citysAdapter, proAdapter;
	private Spinner up_province, up_city;
	private MyProfileEdit myProfileEdit;
	private static final int TAG_REQUEST_CODE = 1;
	private MyProfileViewAlbum viewAlbum;
	private String hashUrl = "http://photo.example/uchome/phone.php?do=formhash";
	private String editPhototUrl = "http://photo.example/uchome/phone.php?do=pic&ac=editpic&subop=update&picid=";
	private String albumUrl = "http://photo.example/uchome/phone.php?do=album&view=me&page=all";
	/**
	 * Album to save into, taken from the intent or the photo and replaced by a choice in the album
	 * dialog.
	 */
	private int upAlbumId;
	private String upAlbumName;
	private Photo photo;
	/**
	 * Album name to id; if two albums share a name, the later one's id wins.
	 */
	private Map<String, Integer> albumIds;
	private String[] albumNames;
	/**
	 * Filled in by worker threads and appended to the failure toast.
	 */
	private String errorMessage;
	private final String profileUrl = "http://photo.example/uchome/phone.php?do=adminprofile&view=me";
	private String getCityUrl = "";
	private boolean isload = false;// 城市加载是否完成
	/**
	 * Message codes: 0 failure toast, 1 profile loaded, 2 albums loaded, 3 save succeeded, 4
	 * cities loaded.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				CommonUtils.T(PhotoEditActivity.this, getText(
						R.string.ViewPhotoModifyPhotoFail)
						+ errorMessage);
				break;
			case 1:
				// The listener is attached before the adapter so that the spinner's selections
				// reach onItemSelected, which starts the matching city load.
				proAdapter = new ArrayAdapter<String>(PhotoEditActivity.this,
						R.layout.myspinner_dropdown_item,
						myProfileEdit.getProvince());
				up_province.setOnItemSelectedListener(PhotoEditActivity.this);
				up_province.setAdapter(proAdapter);
				// The province is preselected only when a city is known; getPosition returns -1
				// for a name that is not in the list.
				if (!"".equals(myProfileEdit.getResidecity())
						&& myProfileEdit.getResidecity() != null)
					up_province.setSelection(proAdapter.getPosition(myProfileEdit.getResideprovince()));
				break;
			case 2:
				// With no album name, the shared-pictures label is shown instead.
				if (!"".equals(upAlbumName) && upAlbumName != null)
					up_info_album_name.setText(upAlbumName);
				else
					up_info_album_name.setText(R.string.shared_pic);
				break;
			case 3:
				CommonUtils.T(PhotoEditActivity.this,
						R.string.ViewPhotoModifyPhotoSuccess);
				// The photo was updated in place by edit(), so the detail screen gets the new
				// values.
				Intent intent = new Intent(PhotoEditActivity.this,
						ViewPhotoDetailActivity.class);
				intent.putExtra("photo", photo);
				startActivity(intent);
				finish();
				break;
			case 4:
				// The adapter was built on the city thread; it is attached here because views may
				// only change on the main thread.
				up_city.setAdapter(citysAdapter);
				if (!"".equals(myProfileEdit.getResidecity())
						&& myProfileEdit.getResidecity() != null)
					up_city.setSelection(citysAdapter.getPosition(myProfileEdit.getResidecity()));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_edit);
		photo = (Photo) getIntent().getExtras().get("photo");
		setTitleText(getString(R.string.Edit)
				+ getString(R.string.UpPhotoInfoTitle));
		initWidget();
	}

	/**
	 * 初始化界面控件
	 */
	private void initWidget() {
		// An extra of 0 counts as absent, so the photo's own album is used.
		upAlbumId = getIntent().getIntExtra("upAlbumId", 0);
		if (upAlbumId == 0)
			upAlbumId = photo.getAlbumid();
		up_info_content = (EditText) findViewById(R.id.up_info_content);
		up_info_content.setText(photo.getTakedescribe());
		up_info_tag = (LinearLayout) findViewById(R.id.up_info_tag);
		up_info_album = (LinearLayout) findViewById(R.id.up_info_album);
		up_info_back = (Button) findViewById(R.id.up_info_back);
		up_info_load = (Button) findViewById(R.id.up_info_load);
		up_province = (Spinner) findViewById(R.id.up_province);
		up_city = (Spinner) findViewById(R.id.up_city);
		up_tag_content = (TextView) findViewById(R.id.up_tag_content);
		up_tag_content.setText(photo.getTag());
		up_info_tag.setOnClickListener(this);
		up_info_album.setOnClickListener(this);
		up_info_back.setOnClickListener(this);
		up_info_load.setOnClickListener(this);
		up_info_album_name = (TextView) findViewById(R.id.up_info_album_name);
		upAlbumName = photo.getAlbumname();
		up_info_album_name.setText(photo.getAlbumname());
		tagContent = photo.getTag();
		// Both loads run at once, so messages 1 and 2 can arrive in either order.
		new Thread(new LoadAlbumThread()).start();
		new Thread(new LoadinfoThread()).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.up_info_tag:
			Intent tagIntent = new Intent(PhotoEditActivity.this,
					UploadPhotoTagActivity.class);
			startActivityForResult(tagIntent, TAG_REQUEST_CODE);
			break;
		case R.id.up_info_album:
			// Lists albumNames as built by readAlbumNames; a pick updates the label, the name and
			// the id together.
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle(
					R.string.select_album).setItems(albumNames,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							up_info_album_name.setText(albumNames[which]);
							upAlbumName = albumNames[which];
							upAlbumId = albumIds.get(albumNames[which]);
						}
					}).create();
			dialog.show();
			break;
		case R.id.up_info_back:
			finish();
			break;
		case R.id.up_info_load:
			// Blocks saving while isload is false, which is set only after a city list arrives.
			if (!isload) {
				CommonUtils.T(PhotoEditActivity.this,
						R.string.city_no_load);
				return;
			}
			edit();
			break;
		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAG_REQUEST_CODE:
				// A result with no tag extra clears the tag rather than keeping the old one.
				if (data.getStringExtra("tag") != null)
					tagContent = data.getStringExtra("tag");
				else
					tagContent = "";
				up_tag_content.setText(tagContent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 读取用户相册列表并把相册名数据转换成数组
	 */
	private void readAlbumNames() {
		// For albums A (id 5) and B (id 9) this yields albumNames ["A","B"] and albumIds {A=5,
		// B=9}; a null viewAlbum leaves both fields as they were.
		if (viewAlbum != null) {
			int count = viewAlbum.getList().size();
			albumIds = new HashMap<String, Integer>();
			ViewAlbum va;
			albumNames = new String[count];
			for (int i = 0; i < count; i++) {
				va = viewAlbum.getList().get(i);
				albumNames[i] = va.getAlbumname();
				albumIds.put(va.getAlbumname(), va.getAlbumid());
			}
		}
	}

	class LoadAlbumThread implements Runnable {
		@Override
		public void run() {
			Message message = new Message();
			try {
				String albumJson = new HttpDownloader().download(albumUrl,
						deviceId);
				viewAlbum = new JsonParse()
						.parseJsonForMyProfileViewAlbum(albumJson);
				readAlbumNames();
				// Code 2 only refreshes the album label; albumNames is already set for the dialog.
				message.what = 2;
			} catch (Exception e) {
				message.what = 0;
				CommonUtils.writeLog(e);
			}
			myHandler.sendMessage(message);
		}
	}

	public void edit() {
		new Thread(new Runnable() {
			public void run() {
				Message message = new Message();
				HttpUploader uploader = new HttpUploader();
				try {
					// A new form hash is fetched for every save and passed along with the upload.
					String jsondata = new HttpDownloader().download(hashUrl,
							deviceId);
					FormHash formHash = new JsonParse()
							.parseJsonForFormHash(jsondata);
					List<String[]> params = new ArrayList<String[]>();
					// Place is stored as "province,city", for example "P,C"; LoadinfoThread splits
					// this same format to preselect the spinners.
					photo.setTakepalce(up_province.getSelectedItem().toString()+","+up_city.getSelectedItem().toString());
					photo.setTakedescribe(up_info_content.getText().toString());
					params.add(new String[] { "take_place", photo.getTakepalce() });
					photo.setTag(tagContent);
					photo.setAlbumid(upAlbumId);
					// The title is always sent empty.
					params.add(new String[] { "title", "" });
					params.add(new String[] { "editpic", "1" });
					params.add(new String[] { "albumid", upAlbumId + "" });
					params.add(new String[] { "describe",photo.getTakedescribe() });
					params.add(new String[] { "pictag", tagContent });
					// The photo's picid is appended to the edit URL to choose which picture is
					// updated.
					String response = uploader.upLoadData(editPhototUrl+photo.getPicid(), deviceId,
							formHash.getFormhash(), params);
					UploadReturnMessage um = new JsonParse()
							.parseJsonForUpload(response);
					// Only code 1 counts as success; any other code shows the server's msg.
					if (um.getCode() == 1) {
						message.what = 3;
					} else {
						errorMessage = um.getMsg();
						message.what = 0;
					}
				} catch (Exception e) {
					CommonUtils.writeLog(e);
					message.what = 0;
					// The exception message is kept so the toast from case 0 can show it.
					errorMessage = e.getMessage();
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		String tempProvince = proAdapter.getItem(position);
		// Selecting the same province again does nothing. A change clears isload before the new
		// load starts, so saving waits for the new cities.
		if (!tempProvince.equals(currentProvince)) {
			currentProvince = tempProvince;
			isload = false;
			new Thread(new LoadCityThread()).start();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * 读取城市数据信息
	 */
	class LoadCityThread implements Runnable {

		@Override
		public void run() {
			Message m = new Message();
			try {
				// Uses the spinner's current selection at run time. The one-argument encode uses
				// the platform's default charset.
				getCityUrl = "http://photo.example/uchome/phone.php?do=adminprofile&view=city&province="
						+ URLEncoder.encode(up_province.getSelectedItem()
								.toString());
				String json = new HttpDownloader().download(getCityUrl, deviceId);
				City city = new JsonParse().parseJsonForCity(json);
				citysAdapter = new ArrayAdapter<String>(PhotoEditActivity.this,
						R.layout.myspinner_dropdown_item, city.getNames());
				m.what = 4;
				// Set only after the adapter is ready; a failed load leaves isload false and
				// saving blocked.
				isload = true;
			} catch (Exception e) {
				CommonUtils.writeLog(e);
				m.what = 0;
			}
			myHandler.sendMessage(m);
		}
	}

	/**
	 * 读取个人资料数据信息
	 */
	class LoadinfoThread implements Runnable {
		/**
		 * Created once per runnable, so each LoadinfoThread instance sends a single message.
		 */
		Message message = new Message();

		@Override
		public void run() {
			try {
				String json;
				json = new HttpDownloader().download(profileUrl, deviceId);
				myProfileEdit = new JsonParse()
						.parseJsonForMyProfileEdit(json);
				// A stored place "P,C" overrides the profile's residence, so the spinners open on
				// the photo's own province P and city C.
				if(photo.getTakepalce().indexOf(",")>-1){
					String[] strs=photo.getTakepalce().split(",");
					myProfileEdit.setResideprovince(strs[0]);
					myProfileEdit.setResidecity(strs[1]);
				}
				message.what = 1;
			} catch (Exception e) {
				message.what = 0;
				// Appends to any earlier text, so one toast can carry more than one failure.
				errorMessage += e.getMessage();
				CommonUtils.writeLog(e);
			}
			myHandler.sendMessage(message);
		}
	}

}
