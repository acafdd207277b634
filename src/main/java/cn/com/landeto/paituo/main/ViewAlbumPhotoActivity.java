/*
 * Shows one page of an album's photos in a grid. The page is fetched as JSON from the photo server
 * on a worker thread, and the result goes to the main thread through myHandler, which either
 * installs the adapter or shows an error toast. Adapters are cached by page number, so a revisited
 * page skips the network until a reload or a successful delete clears the cache. Horizontal flings
 * change currentPage and call load. Tapped cells are marked and their view ids collected, and the
 * delete button sends those ids to the server together with a fetched form hash.
 */
package cn.com.landeto.paituo.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.landeto.paituo.adapter.ViewAlbumPhotoAdapter;
import cn.com.landeto.paituo.bean.AlbumPic;
import cn.com.landeto.paituo.bean.FormHash;
import cn.com.landeto.paituo.bean.UploadReturnMessage;
import cn.com.landeto.paituo.bean.ViewAlbumPhoto;
import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.HttpDownloader;
import cn.com.landeto.paituo.util.HttpUploader;
import cn.com.landeto.paituo.util.JsonParse;
import cn.com.landeto.paituo.vertical.R;
import cn.com.landeto.paituo.widget.RegisterPromptDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewAlbumPhotoActivity extends RootActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String LOG_TAG = "ViewAlbumPhotoActivity";
	/**
	 * {?} is replaced by the album id and the page number is appended, e.g. album 12, page 3 gives
	 * ...id=12&vertical=1&page=3; used when self is 1.
	 */
	private final String getPhotoUrl = "http://photos.example/uchome/phone.php?do=album&id={?}&vertical=1&page=";// 参数：id:相册id
	/**
	 * Same as above, but <?> takes the owner's uid; used when self is anything other than 1.
	 */
	private final String getOthersPhotoUrl = "http://photos.example/uchome/phone.php?do=album&id={?}&uid=<?>&vertical=1&page=";// 参数：id和uid
	/**
	 * Returns the form hash that the delete upload carries.
	 */
	private final String hashUrl = "http://photos.example/uchome/phone.php?do=formhash";
	/**
	 * Delete endpoint; receives delete=1 and a comma-separated ids field.
	 */
	private final String delPhotoUrl = "http://photos.example/uchome/phone.php?do=pic&ac=delete";// form: delete, ids
	private GridView profile_viewphoto_gridview;
	private ViewAlbumPhotoAdapter adapter;
	private ProgressDialog mProgressDialog;
	private int uid;
	private int self;
	private ViewAlbumPhoto viewAlbumPhoto;
	private List<AlbumPic> list;
	private String errorMessage;
	private int newWidth;// adapter的宽
	private int newHight;// adapter的高
	private Button profile_viewphoto_del;
	private Button profile_viewphoto_up;
	private String albumName;
	/**
	 * Maps a page number to the adapter built for it. It is created in init, emptied on reload and
	 * after a successful delete, and set to null in onDestroy, so code that runs after the screen
	 * closes must check for null.
	 */
	private static Map<Integer, ViewAlbumPhotoAdapter> cacheData;
	private static GestureDetector gestureDetector;
	/**
	 * View ids of the tapped cells; array2Str joins them into the ids sent for deletion. Cleared
	 * on a page change or a successful delete.
	 */
	private List<Integer> seletedList;
	/**
	 * 1-based page number appended to the fetch URL; the fling handler keeps it between 1 and
	 * totalpage.
	 */
	private int currentPage = 1;
	/**
	 * Page count read from the server's page info after each network fetch; a cache hit leaves it
	 * unchanged.
	 */
	private int totalpage = 1;
	/**
	 * Fallback album id; init overwrites it with the intent extra, using the same value as
	 * default.
	 */
	private int albumId = 175;
	/**
	 * Set by load and cleared by myHandler once the result is handled; the reload button and
	 * flings check it so they do not start a load while one is running.
	 */
	private boolean loading = false;

	/**
	 * Runs on the main thread. what 0 means the fetch failed and shows errorMessage; what 1 means
	 * adapter is ready for the grid. Either way the progress dialog is dismissed and loading is
	 * cleared.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(
						ViewAlbumPhotoActivity.this,
						ViewAlbumPhotoActivity.this.getText(R.string.LoadDataFail) + errorMessage + " " + Zenvatra.NET_WRONG,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				profile_viewphoto_gridview.setAdapter(adapter);
				profile_viewphoto_gridview.setOnItemClickListener(ViewAlbumPhotoActivity.this);
				break;
			}
			mProgressDialog.dismiss();
			loading = false;
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置view
		this.setContentView(R.layout.view_album_photo);
		this.setReloadButtonVisible(true);
		Drawable bg = this.getResources().getDrawable(R.drawable.view_photo_bg);
		// The cell size comes from the background drawable's minimum size, less 28 px in height
		// and 15 px in width, and is passed to every adapter built in load.
		this.newHight = bg.getMinimumHeight() - 28;
		this.newWidth = bg.getMinimumWidth() - 15;
		this.setBackButtonVisible(true);
		this.init();
	}

    @Override
    public void fireClickRoloadButton() {
        // Reload starts again from page 1 and drops every cached page, so each page is fetched
        // again when visited.
        if(!loading) {
            currentPage = 1;
            cacheData.clear();
            load();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // A repeat count of 0 limits this to the first press; held-key repeats get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back();
            handled = true;
        }else {
            handled = super.onKeyDown(keyCode, event);
        }
        
        return handled;
    }

    @Override
    public void setBackButtonVisible(boolean visible) {
        final Button buttonBack = (Button)this.findViewById(R.id.ButtonBack);
        if(visible){
            buttonBack.setVisibility(View.VISIBLE);
        }else{
            buttonBack.setVisibility(View.GONE);
        }
        
        // The listener is attached whether or not the button is shown.
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ViewAlbumPhotoActivity.this.back();
            }
        });
    }

    private void back() {
        Intent intent = new Intent(ViewAlbumPhotoActivity.this, Zenvatra.class);
        intent.putExtra("tabIndex", 3);
        // CLEAR_TOP returns to an existing Zenvatra on tab 3 rather than stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        ViewAlbumPhotoActivity.this.finish();
    }

	/**
	 * 初始化数据和控件
	 */
	private void init() {
		Intent intent = this.getIntent();
		albumId = intent.getIntExtra("albumId", 175);
		self = intent.getIntExtra("self", 0);
		uid = intent.getIntExtra("uid", 0);
		albumName = intent.getStringExtra("albumname");
		this.setTitleText(this.getResources().getText(R.string.MypfofileViewtitle) + " - " + albumName);
		// The detector is static and replaced on each init; flings reach it through the grid's
		// touch listener below.
		gestureDetector = new GestureDetector(this, new ViewPhotoGestureDetector());
		
		profile_viewphoto_gridview = (GridView) this.findViewById(R.id.profile_viewphoto_gridview);
		profile_viewphoto_gridview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The grid gets the event first so it still scrolls and reports item clicks. The
				// detector's result is returned, and because its onDown returns true it keeps
				// receiving the gesture and can detect a fling.
				profile_viewphoto_gridview.onTouchEvent(event);
				return gestureDetector.onTouchEvent(event);
			}
		});
		profile_viewphoto_del = (Button) this.findViewById(R.id.profile_viewphoto_del);
		profile_viewphoto_up = (Button) this.findViewById(R.id.profile_viewphoto_up);
		profile_viewphoto_del.setOnClickListener(this);
		profile_viewphoto_up.setOnClickListener(this);
		
		CommonUtils.T(this, R.string.toast_viewPhoto_notice);
		
		// A new map for each screen instance; the previous instance's map is dropped.
		cacheData = new HashMap<Integer, ViewAlbumPhotoAdapter>();
		seletedList = new ArrayList<Integer>();
		// The dialog is shown only here; later loads from flings or reload do not show it again,
		// though myHandler dismisses it after each load.
		mProgressDialog = CommonUtils.loadProgressDialog(this, this.getText(R.string.LoadingData).toString() );
		mProgressDialog.show();
		load();
	}
    
    /**
     * Uses the cached adapter when the current page is in cacheData; otherwise fetches the page
     * through getList, builds an adapter and caches it. The outcome goes to myHandler as what 1,
     * or as what 0 when no list came back. currentPage is read when the thread runs, not when load
     * is called.
     */
    private void load() {
        loading = true;
		new Thread(new Runnable() {
			private Message message = new Message();
			// The map reference is taken when the runnable is created, so onDestroy setting
			// cacheData to null does not affect a thread that has already started.
			private Map<Integer, ViewAlbumPhotoAdapter> cache = cacheData;

			public void run() {
				// A cached page reuses its adapter with no network call.
				if(cache.containsKey(currentPage)){
					adapter = cache.get(currentPage);
				}else{
				    getList();
				    // 加载失败时显示错误提示
				    if (list == null) {
				        message.what = 0;
				        myHandler.sendMessage(message);
				        return;
				    }
	                adapter = new ViewAlbumPhotoAdapter(ViewAlbumPhotoActivity.this, list,
	                        "http://photos.example/uchome/", newWidth, newHight);
	                totalpage = viewAlbumPhoto.getPageInfo().getTotal();
	                cache.put(currentPage, adapter);
				}
				message.what = 1;
				myHandler.sendMessage(message);	
			}
		}).start();
    }

	/**
	 * 获取数据
	 */
	private void getList() {
		// Fills list and viewAlbumPhoto for currentPage. list is left null on a server message
		// reply or on any exception, which load reports as a failure.
		try {
			String jsondata;
			HttpDownloader httpDownloader = new HttpDownloader();
			String url;
			if (self == 1) {
				url = this.getPhotoUrl.replace("{?}", "" + albumId) + currentPage;
			} else {
				url = this.getOthersPhotoUrl.replace("{?}", ""
						+ albumId).replace("<?>", uid + "") + currentPage;
			}
			jsondata = httpDownloader.download(url, deviceId);
			// A body starting with a message key is the server's error reply; its text goes to
			// errorMessage for the failure toast.
			if(jsondata.startsWith("{\"message\":")) {
				UploadReturnMessage uploadMessage = new JsonParse().parseJsonForUpload(jsondata);
				errorMessage = uploadMessage.getMsg();
				list = null;
			}else {
				viewAlbumPhoto = new JsonParse().parseJosnForViewAlbumPhoto(jsondata);
				list = viewAlbumPhoto.getList();
			}
		} catch (Exception e) {
			CommonUtils.writeLog(e);
			list = null;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Empties the static cache so the adapters it holds are released with the screen; the
        // delete callback checks for the null left here.
        if(cacheData != null) {
            cacheData.clear();
        }
		cacheData = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cell's view id is what gets selected. The overlay image takes the position as its
		// own id so a later tap can find it.
		int myId = view.getId();
		FrameLayout frame = (FrameLayout) view.findViewById(R.id.profile_viewphoto_framelayout);
		ImageView image = (ImageView) view.findViewById(position);
		// With no selection and no overlay, a check overlay is added and the id recorded.
		// Otherwise the overlay, taken to be the frame's last child, is removed and every copy of
		// the id is dropped.
		if (!seletedList.contains(myId) && image == null) {
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.myprofile_view_dg_normal);
			imageView.setId(position);
			frame.addView(imageView);
			seletedList.add(myId);
		} else {
			if (image != null)
				frame.removeViewAt(frame.getChildCount() - 1);
			if (seletedList.size() > 0) {
				delItem(seletedList, myId);
			}
		}

	}

	// 单击事件的触发
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profile_viewphoto_del:// 删除按钮
			// Unregistered users get the registration prompt instead of the confirmation.
			if (!Zenvatra.getRegisted(this)) {
				RegisterPromptDialog registerdialog = new RegisterPromptDialog(this);
				registerdialog.show();
			} else {
				if (seletedList.size() > 0) {
					AlertDialog dialog = new AlertDialog.Builder(this)
							.setTitle(R.string.friend_notice)
							.setMessage(R.string.del_photo_content)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Network work runs on a worker thread, and the
											// results are posted to the main thread through
											// myHandler.
											new Thread() {
												public void run() {
													try {
														// 获取formHash
														String jsondata = new HttpDownloader().download(hashUrl,deviceId);
														// 拼接Id
														String ids = array2Str(seletedList);
														FormHash formHash = new JsonParse()
																.parseJsonForFormHash(jsondata);
														List<String[]> paramsList = new ArrayList<String[]>();
														paramsList.add(new String[] {
																"delete", "1" });
														paramsList.add(new String[] {"ids", ids });
														String message = new HttpUploader().upLoadData(delPhotoUrl,deviceId,formHash.getFormhash(),paramsList);
														final UploadReturnMessage uploadReturnMessage = new JsonParse().parseJsonForUpload(message);
														myHandler.post(new Runnable() {
															public void run() {
																// On success, every cached page is dropped, because
																// deleting photos shifts the photos on all later
																// pages. Once the screen has closed, cacheData is null
																// and there is nothing left to reload.
																if (uploadReturnMessage != null&& uploadReturnMessage.getCode() == 1) {
																	CommonUtils.T(ViewAlbumPhotoActivity.this,R.string.del_photo_suc);
																	if (cacheData == null) return;
																	cacheData.clear();
																	seletedList.clear();
																	load();
																} else {
																	// A failed reply whose message contains the
																	// permission string gets its own toast; any other
																	// failure gets the generic one.
																	if (uploadReturnMessage.getMsg().indexOf(ViewAlbumPhotoActivity.this.getText(R.string.permission).toString()) > -1) {
																		// 权限问题
																		CommonUtils.T(ViewAlbumPhotoActivity.this,R.string.toast_forbid_del);
																	} else {
																		CommonUtils.T(ViewAlbumPhotoActivity.this,R.string.del_photo_failed);
																	}
																}
															}
														});

													} catch (Exception e) {
														// An exception from the hash fetch, the upload or
														// parsing ends here, and the failure toast is shown
														// on the main thread.
														CommonUtils.writeLog(e);
														myHandler.post(new Runnable() {
															public void run() {
																CommonUtils.T(ViewAlbumPhotoActivity.this,R.string.del_photo_failed);
															}
														});
													}
												}
											}.start();
										}
									})
							.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create();
					dialog.show();
				} else {
					CommonUtils.T(this, R.string.toast_delPic_noselected);
				}
			}
			break;
		case R.id.profile_viewphoto_up:
			// Opens the upload screen for this album and closes this one.
			Intent intent = new Intent(ViewAlbumPhotoActivity.this,UploadPhotoActivity.class);
			intent.putExtra("albumName", albumName);
			intent.putExtra("albumId", albumId);
			startActivity(intent);
			ViewAlbumPhotoActivity.this.finish();
			break;
		}
	}

	/**
	 * 数组转为以逗号间隔的字符串
	 * 
	 * @param selected 选中的id
	 * @return 逗号间隔的字符串
	 */
	private String array2Str(List<Integer> selected) {
		// Each id is followed by a comma, and the last comma is cut off, e.g. [4, 9] gives "4,9,"
		// and then "4,9". The list must not be empty, since an empty builder makes substring(0,
		// -1) throw.
		StringBuilder temp = new StringBuilder("");
		for (Integer i : selected) {
			temp.append(i + ",");
		}
		return temp.substring(0, temp.length() - 1);
	}

	private void delItem(List<Integer> list, int item) {
		// Walks backwards so that removing an element does not shift the indices still to be
		// visited, and every occurrence of item is removed. The comparison unboxes to int, so
		// values are compared.
		for (int i = (list.size() - 1); i >= 0; i--) {
			if (list.get(i) == item)
				list.remove(i);

		}
	}
	
	
	/**
	 * Turns horizontal flings over the grid into page changes: a fling left moves to the next
	 * page, a fling right to the previous one. Distances are in pixels and speeds in pixels per
	 * second.
	 */
	class ViewPhotoGestureDetector extends GestureDetector.SimpleOnGestureListener{
		private static final int SWIPE_MIN_DISTANCE = 50;
		private static final int SWIPE_THRESHOLD_VELOCITY = 50;
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			Log.d(LOG_TAG, "onFiling........");
			// A fling while a page loads is ignored, as the reload button is.
			if (e1 == null || e2 == null || loading)   
			    return false; 
			
		    // Example: a drag from x 300 to x 200 moves 100 px left, more than 50, so with enough
		    // speed it counts as next page. On the last page (totalpage 3, currentPage 3) only a
		    // toast is shown.
		    if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE &&   
		        Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {  
		    	Log.d(LOG_TAG, "next page ...");
				// Fling left
		        if(totalpage <= currentPage) {
		        	currentPage = totalpage;
		        	CommonUtils.showToast(ViewAlbumPhotoActivity.this, R.string.no_next_page, false);
		        }else{
		        	++currentPage;
		        	ViewAlbumPhotoActivity.this.load();
		  	  		seletedList.clear();
		  	  		// The grid gets the adapter from before the load starts; myHandler sets the
		  	  		// new page's adapter when the load finishes.
		  	  		profile_viewphoto_gridview.setAdapter(adapter);
		        }
		  	  
		    }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE &&   
		            Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {   
		        Log.d(LOG_TAG, "pre page ...");
		        // Fling right
			        if(currentPage <= 1) {
			        	currentPage = 1;
			        	CommonUtils.showToast(ViewAlbumPhotoActivity.this, R.string.no_pre_page, false);
			        }else {
			        	--currentPage;
			        	seletedList.clear();
				  	  	ViewAlbumPhotoActivity.this.load();
		        		profile_viewphoto_gridview.setAdapter(adapter);
			  	  	}
		    }  
			
			// Returns false, so the fling is not reported as consumed.
			return false;
		}
 
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true for the down event lets the detector go on to report the fling.
			return true;
		}
		
	}

}
