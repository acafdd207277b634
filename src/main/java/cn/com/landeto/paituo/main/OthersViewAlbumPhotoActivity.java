/*
 * Shows one album's photos as a grid, one page at a time, with the list and page count fetched
 * over HTTP as JSON. load() runs getList() on a worker thread, builds an adapter for the page and
 * keeps it in cacheData by page number. It then posts a message that myHandler handles on the UI
 * thread, either setting the grid adapter or showing errorMessage. Horizontal flings change
 * currentPage and call load() again. The loading flag, list, adapter, currentPage and totalpage
 * are fields shared between the UI thread and the worker thread.
 */
package cn.com.landeto.paituo.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.com.landeto.paituo.adapter.ViewAlbumPhotoAdapter;
import cn.com.landeto.paituo.bean.AlbumPic;
import cn.com.landeto.paituo.bean.UploadReturnMessage;
import cn.com.landeto.paituo.bean.ViewAlbumPhoto;
import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.HttpDownloader;
import cn.com.landeto.paituo.util.JsonParse;
import cn.com.landeto.paituo.vertical.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OthersViewAlbumPhotoActivity extends RootActivity {

	private GridView profile_viewphoto_gridview;
	/**
	 * In both URLs "{?}" becomes albumId and "<?>" becomes uid, and the page number is appended;
	 * for example, with self equal to 1, album 175 and page 2, the request ends in
	 * "id=175&vertical=1&page=2".
	 */
	private String getPhotoUrl = "http://album.example/uchome/phone.php?do=album&id={?}&vertical=1&page=";
	private String getOthersPhotoUrl = "http://album.example/uchome/phone.php?do=album&id={?}&uid=<?>&vertical=1&page=";
	private int currentPage = 1;
	private int totalpage = 1;
	private int albumId = 175;
	private List<AlbumPic> list;
	private ViewAlbumPhotoAdapter adapter;
	/**
	 * Each screen's own, so another album opened on top keeps it; init() replaces it with an empty
	 * map, and onDestroy() clears it and sets it to null.
	 */
	private Map<Integer, ViewAlbumPhotoAdapter> cacheData;
	private ViewAlbumPhoto viewAlbumPhoto;
	private ProgressDialog mProgressDialog;
	private String errorMessage;
	private boolean loading = false;
	private static final String LOG_TAG = "OthersViewAlbumPhotoActivity";
	private LinearLayout profile_viewphoto_page;
	private int newWidth, newHight;

    Handler myHandler = new Handler()
    {
		@Override
		public void handleMessage(Message msg) 
		{
			// The dialog is dismissed and loading is cleared for both success and failure, so
			// flings and the reload button work again.
			mProgressDialog.dismiss();
			loading = false;
			switch (msg.what ) 
			{
			case 0:
				CommonUtils.T(OthersViewAlbumPhotoActivity.this,errorMessage);
				break;
			case 1:
				profile_viewphoto_gridview.setAdapter(adapter);
			default:
				break;
			}
		}
    };
	private GestureDetector gestureDetector;
	private int self;
	private int uid;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.others_view_album_photo);
		Drawable d = getResources().getDrawable(R.drawable.view_photo_bg);
		// These sizes come from the background drawable's minimum size minus fixed margins and are
		// passed to every page adapter.
		newHight = d.getMinimumHeight() - 28;
		newWidth = d.getMinimumWidth() - 15;

		init();
	}

	@Override
	public void fireClickRoloadButton() {
		if (!loading) {
			init();
		}
	}

	private void init() 
    {
		setBackButtonVisible(true);
		Intent intent = this.getIntent();
		// If the intent carries no album id, 175 is used.
		albumId = intent.getIntExtra("albumId", 175);
		self = intent.getIntExtra("self", 0);
		uid = intent.getIntExtra("uid", 0);
		String username = intent.getStringExtra("username");
		String albumname = intent.getStringExtra("albumname");
		setTitleText(String.format(getString(R.string.others_Album_title),
				username, albumname));
		gestureDetector = new GestureDetector(this, new ViewPhotoGestureDetector());
        profile_viewphoto_gridview = (GridView) this.findViewById(R.id.profile_viewphoto_gridview);
        // Each touch first goes to the grid so it still scrolls; the detector's result decides
        // whether the event counts as handled.
        profile_viewphoto_gridview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				profile_viewphoto_gridview.onTouchEvent(event);
				return gestureDetector.onTouchEvent(event);
			}
		});
        profile_viewphoto_gridview.setLongClickable(true);
        // Any reload starts with an empty cache, so every page is fetched again.
        cacheData = new HashMap<Integer, ViewAlbumPhotoAdapter>();
        mProgressDialog = CommonUtils.loadProgressDialog(this,getString(R.string.LoadingData));
        profile_viewphoto_page = (LinearLayout) findViewById(R.id.profile_viewphoto_page);
        mProgressDialog.show();
        load();
	}

	private void load() {
		loading = true;
        new Thread(new Runnable()
        {
          Message message = new Message();
          // The thread keeps the map it saw at start, so its put goes into that map even if the
          // field is later replaced or set to null.
          Map<Integer, ViewAlbumPhotoAdapter> cache = cacheData;

          public void run()
        {
          // A cached page reuses its adapter with no network call and leaves totalpage unchanged.
          if (cache.containsKey(currentPage))
          {
            adapter = cache.get(currentPage);
          }
          else 
          {
            getList();
            // 加载失败时显示错误提示
            if (list == null) {
              this.message.what = 0;
              myHandler.sendMessage(message);
              return;
            }
            adapter = new ViewAlbumPhotoAdapter(OthersViewAlbumPhotoActivity.this, list, "http://album.example/uchome/" ,newWidth, newHight);
            cache.put(currentPage, adapter);
            // The page count is refreshed only after a successful fetch.
            totalpage = viewAlbumPhoto.getPageInfo().getTotal();
          }
          this.message.what = 1;
          myHandler.sendMessage(message);
        }
      }).start();
        
	}

	private void getList() 
	{
	    String newgetPhotoUrl;
	    String s;
	    // The list is reset first so that a failed fetch leaves it null, whatever earlier pages
	    // returned.
	    list = null;
		try 
		{
		  if (self == 1)
		  {
		    newgetPhotoUrl = getPhotoUrl.replace("{?}", ""+albumId)+currentPage;
		  }
		  else
		  {
		    newgetPhotoUrl = getOthersPhotoUrl.replace("{?}", ""+albumId).replace("<?>", ""+uid)+currentPage;
		  }
		  s = new HttpDownloader().download(newgetPhotoUrl,deviceId);
		  if ((s == null) || ("".equals(s)))
		    {
              this.errorMessage = getText(R.string.toast_error_httpconn).toString();
		    }
		  else
		    {
		      // The body is parsed as photo data unless it contains both "display" and "message".
		      // A body with only "message" is still parsed as an album.
		      if ((s.indexOf("display") <= -1) || (s.indexOf("message") <= -1))
          {
            viewAlbumPhoto = new JsonParse().parseJosnForViewAlbumPhoto(s);
            list = viewAlbumPhoto.getList();
          }
          else
          {
            UploadReturnMessage um = new JsonParse().parseJsonForUpload(s);
            this.errorMessage = um.getMsg();
          }
		    }
		} 
		catch (Exception e) 
		{
			CommonUtils.writeLog(e);
			errorMessage = e.getMessage();
			list = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
			return super.onTouchEvent(event);
	}

	class ViewPhotoGestureDetector extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_MIN_DISTANCE = 20;
		private static final int SWIPE_THRESHOLD_VELOCITY = 20;

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			Log.d(LOG_TAG, "onFiling........");
			// A fling while a page loads is ignored.
			if (e1 == null || e2 == null || loading)
				return false;
			// This is a left swipe: for example, a start X of 300 and an end X of 250 give 50,
			// which is more than 20, and the horizontal speed must also exceed 20.
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// 向左滑
				Log.d(LOG_TAG, "next page ...");
				// On the last page the index is clamped and a toast is shown; no load happens.
				if (totalpage <= currentPage) {
					currentPage = totalpage;
					CommonUtils.showToast(OthersViewAlbumPhotoActivity.this,
							R.string.no_next_page, false);
				} else {
					++currentPage;
					load();
					// This sets the adapter already held in the field; the handler sets the new
					// page's adapter once the thread posts.
					profile_viewphoto_gridview.setAdapter(adapter);
				}
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// 向右滑
				Log.d(LOG_TAG, "pre page ...");
				// On the first page the index is held at 1, so it never reaches zero.
				if (currentPage <= 1) {
					currentPage = 1;
					CommonUtils.showToast(OthersViewAlbumPhotoActivity.this,
							R.string.no_pre_page, false);
				} else {
					--currentPage;
					load();
					profile_viewphoto_gridview.setAdapter(adapter);
				}
			}
			// Always returning false makes the touch listener report the final event of a fling as
			// not handled.
			return false;
		}

		/**
		 * Returning true makes the listener report the down event as handled, so the rest of the
		 * gesture keeps arriving.
		 */
		public boolean onDown(MotionEvent e) {
			return true;
		}
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// The map is cleared before its reference is dropped, which releases the cached adapters.
		if (cacheData != null) 
		{
			cacheData.clear();
		}
		cacheData = null;
	}
}
