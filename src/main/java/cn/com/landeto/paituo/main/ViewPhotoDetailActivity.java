/*
 * Shows the detail screen for one picture and lets the viewer like, comment on or report it, or
 * edit and delete it when it is their own. onCreate reads an AlbumPic, an AlbumPicList or a Photo
 * from the launching intent, then LoadPicThread fills the photo field from a static per-picid
 * cache or by downloading and parsing JSON. The worker thread posts a Message to mHandler, which
 * runs updateUI on the UI thread. The like, delete and report/comment Runnables follow the same
 * pattern: each posts a what code to its own Handler, and shared fields such as photo,
 * likeMessage, reportMessage and errorMessage carry results between the threads. Horizontal flings
 * move through AlbumPicList by starting a new instance of this activity at the next or previous
 * index, and a single tap opens ViewBigPicActivity.
 */
package cn.com.landeto.paituo.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.landeto.paituo.bean.AlbumPic;
import cn.com.landeto.paituo.bean.AlbumPicList;
import cn.com.landeto.paituo.bean.FormHash;
import cn.com.landeto.paituo.bean.Photo;
import cn.com.landeto.paituo.bean.UploadReturnMessage;
import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.DownloadImageAsync;
import cn.com.landeto.paituo.util.FileUtil;
import cn.com.landeto.paituo.util.HttpDownloader;
import cn.com.landeto.paituo.util.HttpUploader;
import cn.com.landeto.paituo.util.HttpUtils;
import cn.com.landeto.paituo.util.JsonParse;
import cn.com.landeto.paituo.vertical.R;
import cn.com.landeto.paituo.widget.RegisterPromptDialog;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewPhotoDetailActivity extends RootActivity {
	
	/**
	 * Cache of loaded Photo objects keyed by picid, shared by every instance of this activity.
	 * LoadPicThread writes and reads it, and fireClickRoloadButton removes the current key so the
	 * next load goes to the network.
	 */
	static Map<Integer, Photo> photoCache = new HashMap<Integer, Photo>();

	private AlbumPic albumPic;
	private AlbumPicList albumPicList;
	private Photo photo;
	private TextView userNameTextView;
	private TextView userPlaceTextView;
	private TextView detailTextView;
	private TextView bottomTextView;
	private Button likeButton;
	private Button commentButton;
	private Button reportButton;
	private ImageView imageView;
	private ImageView imageViewAvatar;
	private ProgressDialog mProgressDialog;
	private Bitmap bm;
	private int photoWidth;
	private int photoHeight;
	/**
	 * The form hash fetched from this address is passed to every form post that follows: delete,
	 * report and comment.
	 */
	private final String hashUrl = "http://photos.example/uchome/phone.php?do=formhash";
	private final String commitCommentUrl = "http://photos.example/uchome/phone.php?do=comment&op=submit";
	private final String reportUrl = "http://photos.example/uchome/phone.php?do=common&op=report";
	/**
	 * Filled in by worker threads and read by the Handlers or by later thread runs, so it only
	 * holds the last failure text.
	 */
	private String errorMessage;
	private String likeMessage ="";
	private String reportMessage = "";
	/**
	 * The photo view's height is this fraction of the screen height. On a 1920-pixel-high screen
	 * it is (int)(1920 * 0.4) = 768 pixels.
	 */
	private final static float RATIO_PHOTO_SCREEN_HEIGHT = 0.4f ;
	private GestureDetector gestureDetector;
	/**
	 * Set to true by LoadPicThread and reset by the Handlers. While it is true,
	 * fireClickRoloadButton ignores reload clicks so two loads never overlap.
	 */
	private boolean loading = false;
	
	/**
	 * True when the picture's uid equals Zenvatra.CURRENT_USER_ID. The like button then acts as
	 * Edit and the report button as Delete.
	 */
	private boolean edit = false;
	/**
	 * Set once a fling has started another instance of this screen, so avatar clicks and single
	 * taps are ignored while this one finishes.
	 */
	private boolean changedPage = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_photo_detail);
		// Any of the three extras may be absent. bundle.get returns null for a missing key, and
		// the code below handles a null albumPic or a null photo.
		Bundle bundle=getIntent().getExtras(); 
		albumPic =(AlbumPic)bundle.get("AlbumPic");
		albumPicList  =(AlbumPicList)bundle.get("AlbumPicList");
		photo = (Photo) bundle.get("photo");
		// When the screen is opened with only a Photo, a minimal AlbumPic is built from its picid
		// and uid. This gives the cache key in LoadPicThread and the ownership check further down
		// something to read.
		if(albumPic == null && photo != null){
			albumPic = new AlbumPic();
			albumPic.setPicId(photo.getPicid());
			albumPic.setUid(photo.getUid());
		}
		setTitleText(getResources().getString(R.string.PhotoInfoTitle));
		setReloadButtonVisible(true);
		setBackButtonVisible(true);
		gestureDetector = new GestureDetector(this, new ViewPhotoGestureDetector());
		imageViewAvatar = (ImageView) findViewById(R.id.ImageViewAvatar);
		imageView = (ImageView) findViewById(R.id.ImageViewPhoto);
		userNameTextView = (TextView) findViewById(R.id.TextViewUsername);
		userPlaceTextView = (TextView) findViewById(R.id.TextViewPlace);
		detailTextView = (TextView) findViewById(R.id.TextViewDetail);
		detailTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
		bottomTextView = (TextView) findViewById(R.id.TextViewBottom);
		likeButton = (Button) findViewById(R.id.ButtonLike);
		commentButton = (Button) findViewById(R.id.ButtonComment);
		reportButton = (Button) findViewById(R.id.ButtonReport);
		likeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks are ignored until a photo is loaded. Unregistered users get the register
				// prompt. In edit mode the click opens PhotoEditActivity; otherwise an already
				// liked photo gives only a toast, and a new like shows a progress dialog and runs
				// UpdateLikeThread, whose result reaches mHandlerLike.
				if(photo != null){
					if(!Zenvatra.getRegisted(ViewPhotoDetailActivity.this)) {
						new RegisterPromptDialog(ViewPhotoDetailActivity.this).show();
						return;
					}
					// The edit flag decides the button's role, so it must be set before any click,
					// which the ownership check below does during onCreate.
					if(edit ==true){
						Intent i = new Intent(ViewPhotoDetailActivity.this, PhotoEditActivity.class);
						i.putExtra("photo", photo);
						startActivity(i);
					}else{
						if(photo.isClicked()){
							Toast.makeText(ViewPhotoDetailActivity.this, R.string.ViewPhotoHasLikeMessage, Toast.LENGTH_SHORT).show();							
						}else{
							mProgressDialog = CommonUtils.loadProgressDialog(ViewPhotoDetailActivity.this,getResources().getString(R.string.ViewPhotoLiking));
							mProgressDialog.show();
					    	  new Thread(new UpdateLikeThread()) . start() ;
						}
					}
				}
			}
		});
		reportButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Needs a loaded photo, a registered user and a network connection. In edit mode
				// the button deletes after a confirmation; otherwise it reports the picture.
				if(photo == null){
					return;
				}
				if(!Zenvatra.getRegisted(ViewPhotoDetailActivity.this)) {
					new RegisterPromptDialog(ViewPhotoDetailActivity.this).show();
					return;
				}
				if(!HttpUtils.isNetworkAvailable(ViewPhotoDetailActivity.this)) {
					Toast.makeText(ViewPhotoDetailActivity.this, R.string.NET_WRONG, Toast.LENGTH_LONG).show();
					return;
				}
				if(edit ==true){
					new AlertDialog.Builder(ViewPhotoDetailActivity.this).setMessage(
		    				R.string.ViewPhotoConfirmDelete)
		    				.setNegativeButton(ViewPhotoDetailActivity.this.getResources()
									.getString(R.string.cancel), new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dlg, int which) {
	                            }
	                        }).setPositiveButton(ViewPhotoDetailActivity.this.getResources()
									.getString(R.string.ok), new DialogInterface.OnClickListener() {
	                            // Deletion runs off the UI thread, and deleteHandler receives the
	                            // outcome.
	                            public void onClick(DialogInterface dlg, int which) {
	                            	new Thread(new DeletePicThread()).start();
	                               	return;
								}
	                        })
	    				.show();
				}else{
					// Report form fields: id is the picid, idtype names the kind of id, and
					// reportsubmit marks the form as submitted. UpdateReportThread with isReport
					// true sends them to reportUrl.
					List<String[]> l = new ArrayList<String[]>();
					l.add(new String[]{"id",photo.getPicid() + ""});
					l.add(new String[]{"idtype","picid"});
					l.add(new String[]{"reportsubmit","true"});
					new Thread(new UpdateReportThread(true,l)) . start() ;
				}
			}
		});
		commentButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!HttpUtils.isNetworkAvailable(ViewPhotoDetailActivity.this)) {
					Toast.makeText(ViewPhotoDetailActivity.this, R.string.NET_WRONG, Toast.LENGTH_LONG).show();
					return;
				}
				if(!HttpUtils.isNetworkAvailable(ViewPhotoDetailActivity.this)) {
					Toast.makeText(ViewPhotoDetailActivity.this, R.string.NET_WRONG, Toast.LENGTH_LONG).show();
					return;
				}
				// Comments are written in CommentActivity, which receives the photo as an extra.
				Intent i = new Intent(ViewPhotoDetailActivity.this,CommentActivity.class);
				i.putExtra("photo", photo);
				startActivity(i);
			}
		});
		if(albumPic != null){
			// Ownership is judged from albumPic's uid, so a screen opened with only a Photo relies
			// on the AlbumPic built above.
			if(albumPic.getUid() == Zenvatra.CURRENT_USER_ID){
				edit = true;
				likeButton.setText(R.string.Edit);
				reportButton.setText(R.string.Delete);
				likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bt_edit, 0, 0, 0);
				reportButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.delete_album, 0, 0, 0);
			}
		}
		// Worked example on a 1080x1920 screen at density 3: marge = 48, photoWidth = 1080*4/5 -
		// 48 = 816, photoHeight = 768, and the avatar side is 1080*3/16 = 202 pixels.
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		int marge = ((int)(dm.density * 16));
		photoWidth = dm.widthPixels*4/5 - marge;
		photoHeight = (int)(dm.heightPixels*RATIO_PHOTO_SCREEN_HEIGHT);
		width = dm.widthPixels * 3 / 16;
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(photoWidth,photoHeight));
		imageViewAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageViewAvatar.setLayoutParams(new LinearLayout.LayoutParams(width,width));
		// Touches on the photo are sent to the gesture detector for swipes and taps. Returning
		// false leaves the event unconsumed, so the view still handles it itself.
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return false;
			}
		});
		// Tapping the avatar on your own picture returns to the main Zenvatra screen with tabIndex
		// 3 and FLAG_ACTIVITY_CLEAR_TOP, then finishes this screen. For anyone else's picture it
		// opens OthersProfileActivity with their uid and name.
		imageViewAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(photo == null || changedPage){
					return;
				}else if(photo.getUid() == Zenvatra.CURRENT_USER_ID){
					Intent t = new Intent(ViewPhotoDetailActivity.this, Zenvatra.class);
					t.putExtra("tabIndex", 3);
					t.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(t);    
					finish();  
				}else{
					Intent t = new Intent(ViewPhotoDetailActivity.this, OthersProfileActivity.class);
					t.putExtra("uid", photo.getUid());
					t.putExtra("username", photo.getUname());
					startActivity(t);    
				}
			}
		});
		// Starts the first load. The progress dialog shown here is dismissed by mHandler.
		loadProgress();
	}
	@Override
	public void fireClickRoloadButton(){
		if(!loading){
			photoCache.remove(albumPic.getPicId());
			photo = null;
			loadProgress();
		}
	}
	/**
	 * Shows a blocking progress dialog and loads the picture on a worker thread. mHandler closes
	 * the dialog whatever the outcome.
	 */
	public void loadProgress(){
		mProgressDialog = CommonUtils.loadProgressDialog(this,getResources().getString(R.string.LoadingData));
		mProgressDialog.show();
		new Thread(new LoadPicThread()) . start();
	}
    /**
     * Receives LoadPicThread's result. what 1 means photo is set: the picture is loaded through
     * AQuery with memory and file caching, an 800-pixel target width and icon_large as the
     * fallback image, then the text views are filled. Any other code shows the network error
     * toast. Both branches clear the loading flag.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1) {
            	AQuery aq = new AQuery(ViewPhotoDetailActivity.this);
            	aq.id(R.id.ImageViewPhoto).image("http://photos.example/uchome/" + photo.getPicurl(), true, true, 800 , R.drawable.icon_large);
        		if(photo != null){
        			updateUI();
        		}
            	mProgressDialog .dismiss();
            }else {
            	Toast.makeText(ViewPhotoDetailActivity.this, Zenvatra.NET_WRONG, Toast.LENGTH_SHORT).show();
    			mProgressDialog.dismiss();
            }
            loading = false;
        }
    };
    /**
     * what 1 means the server accepted the delete. The screen then finishes after a toast that
     * also uses the ViewPhotoModifyReload text. Any other code shows the failure toast and leaves
     * the screen open.
     */
    Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1) {
            	String messeage = getString(R.string.del_photo_suc)+","+
        		getString(R.string.ViewPhotoModifyReload);
            	Toast.makeText(ViewPhotoDetailActivity.this, messeage, Toast.LENGTH_SHORT).show();
            	finish();
            }else {
            	Toast.makeText(ViewPhotoDetailActivity.this, R.string.del_photo_failed, Toast.LENGTH_SHORT).show();
            }
            loading = false;
        }
    };
    /**
     * On success in view mode the like is applied locally: the photo is marked clicked, click_9
     * goes up by one (say 12 to 13), and the count line and icon are refreshed without a reload.
     * Any failure code shows the fail text followed by likeMessage.
     */
    Handler mHandlerLike = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	mProgressDialog .dismiss();
            if(msg.what==1) {
            	if(!edit){
	            	photo.setClicked(true);
	            	photo.setClick_9(photo.getClick_9()+1);
	            	bottomTextView.setText(getBottomString());
	            	likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.has_like, 0, 0, 0);
	            	CommonUtils.T(ViewPhotoDetailActivity.this, R.string.toast_like_suc);
            	}
            }else {
            	Toast.makeText(ViewPhotoDetailActivity.this, new StringBuilder().append(getResources().getString(R.string.ViewPhotoLikeFail)).append(likeMessage), Toast.LENGTH_LONG).show();
            	
            }
        }
		
	};
    /**
     * Codes come from UpdateReportThread: 1 is a successful report, 2 is any failure with its text
     * in reportMessage, and 3 is a successful comment, which shows no toast.
     */
    Handler mHandlerReport = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	mProgressDialog .dismiss();
            if(msg.what==1) {
            	Toast.makeText(ViewPhotoDetailActivity.this, R.string.ViewPhotoReportSuccess, Toast.LENGTH_LONG).show();
            }else if(msg.what==2) {
            	Toast.makeText(ViewPhotoDetailActivity.this, reportMessage, Toast.LENGTH_LONG).show();
            }else if(msg.what==3) {
            }
        }
    };
	/**
	 * Side length in pixels of the square avatar view, set in onCreate.
	 */
	private int width;
	/**
	 * Copies the loaded photo's fields into the views. It is called only from mHandler, so it runs
	 * on the UI thread.
	 */
	private void updateUI(){
		if(bm != null){
			imageView.setImageBitmap(bm);
		}
		if(photo != null){
			userNameTextView.setText(photo.getUname());
			// Joins province and city with a comma. For province "A" and city "B" the text is
			// "A,B"; for an empty province it is "B"; for an empty city it is "A,".
			userPlaceTextView.setText(new StringBuilder()
					.append("".equals(photo.getResideprovince()) ? "" : photo.getResideprovince()+",")
					.append("".equals(photo.getResidecity()) ? "" :  photo.getResidecity())
					.toString());
			// With both parts empty, the place icon is removed so no icon shows beside blank text.
			if(userPlaceTextView.getText().equals("")){
				userPlaceTextView.setCompoundDrawables(null, null, null, null);
			}
			String filePath = FileUtil.getSdcardImagesPath("/avatar", false);
            // Loads the avatar asynchronously into the view, passing the photo's uid and the
            // avatar folder path on the SD card.
            new DownloadImageAsync(imageViewAvatar, photo.getAvatar(), photo.getUid(), filePath).execute("");
			detailTextView.setText(getPicDesc(photo));
			// Swipes and taps over the description are also passed to the gesture detector, so the
			// page can be changed from the text area as well.
			detailTextView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					gestureDetector.onTouchEvent(event);
					return false;
				}
			});
			bottomTextView.setText(getBottomString());
			// In edit mode the button keeps its Edit label and icon. Otherwise the icon shows
			// whether this user already liked the picture.
			if(!edit){
				if(photo.isClicked()){
					likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.has_like, 0, 0, 0);
				}else{
					likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bt_zan, 0, 0, 0);
				}
				likeButton.setText(R.string.ViewPhotoLikeButton);
			}
		}
	}
	/**
	 * Builds HTML from the non-empty fields. Date and place each get a bold colored label followed
	 * by their value and a line break. One more break follows if either was present, and then the
	 * description, labelled, inside a paragraph. A photo with all three fields empty gives empty
	 * text.
	 */
	private Spanned getPicDesc(Photo photo){
		StringBuffer sb = new StringBuffer();
		if(photo.getDateline() != null && !photo.getDateline().equals("")){
			sb.append("<b><font color=#3F536B>").append(getResources().getString(R.string.ConcernPicUpdateTime)).append("</font></b>");
			sb.append(photo.getDateline()).append("<br/>");
		}
		if(photo.getTakepalce() != null && !photo.getTakepalce().equals("")){
			sb.append("<b><font color=#3F536B>").append(getResources().getString(R.string.ConcernPicPlace)).append("</font></b>");
			sb.append(photo.getTakepalce()).append("<br/>");
		}
		if(sb.length() > 0){
			sb.append("<br/>");
		}
		if(photo.getTakedescribe() != null && !photo.getTakedescribe().equals("")){
			sb.append("<b><font color=#3F536B>").append(getResources().getString(R.string.ConcernPicDesc)).append("</font></b><br>");
			sb.append("<p>").append(photo.getTakedescribe()).append("</p><br/>");
		}
		return Html.fromHtml(sb.toString());
	}
	/**
	 * Count line. With click_9 = 12 and comtotal = 3 it reads: like label, ":12", like unit, six
	 * spaces, comment label, ":3", comment unit.
	 */
	private String getBottomString(){
		StringBuffer sbBottom = new StringBuffer();
		sbBottom.append(getResources().getString(R.string.ConcernLike));
		sbBottom.append(":").append(photo.getClick_9());
		sbBottom.append(getResources().getString(R.string.ConcernLikeUnit)).append("      ");
		sbBottom.append(getResources().getString(R.string.ConcernComment));
		sbBottom.append(":").append(photo.getComtotal());
		sbBottom.append(getResources().getString(R.string.ConcernComentUnit));
		return sbBottom.toString();
	}
	/**
	 * Looks for the photo in three steps: a photo passed in the intent, which is also stored in
	 * the cache; then a cache hit by picid; then a download. It reports what 1 only if photo ends
	 * up non-null.
	 */
	private class LoadPicThread implements Runnable { 
        @Override 
        public void run() { 
        	Message message = new Message();
        	// Set on the worker thread at the start, so a reload click during the load is ignored.
        	loading = true;
        	HttpDownloader hd = new HttpDownloader();
        	try{
				if(photo != null){
					photoCache.put(albumPic.getPicId(), photo);
				}else{
					if(photoCache.containsKey(albumPic.getPicId())){
						photo = photoCache.get(albumPic.getPicId());
					}else{
						// The {?} placeholder is replaced with the owner's uid, and the picid is
						// appended to the end of the query.
						StringBuffer url = new StringBuffer("http://photos.example/uchome/phone.php?uid={?}&do=pic&view=standard&picid=");
						url.append(albumPic.getPicId());
						String s = hd.download(url.toString().replace("{?}", String.valueOf(albumPic.getUid())), deviceId);
						// A reply that starts with a message object is an error. Its msg goes to
						// errorMessage and photo stays null, so what becomes 0.
						if(s.startsWith("{\"message\":")){
							// 判斷返回值是否為錯誤信息
							UploadReturnMessage um= new JsonParse().parseJsonForUpload(s);
							errorMessage = um.getMsg();
						}else{
							photo = new JsonParse().parseJsonForPhoto(s);
							photoCache.put(albumPic.getPicId(), photo);
						}
					}
				}
				if(photo!=null){
					message.what = 1;
				}else{
					message.what = 0;
				}
				
        	}catch(Exception e){
        		// Any exception during download or parsing is logged and reported as a failed load
        		// (what 0).
        		message.what = 0;
        		errorMessage = errorMessage +e.getMessage();
        		CommonUtils.writeLog(e);
        	}
			mHandler.sendMessage(message);
        }
 	}
	/**
	 * Fetches a form hash first, then posts delete=1 and ids=picid with that hash. A new Message
	 * has what 0 by default, so every outcome other than code 1 reaches deleteHandler as a
	 * failure.
	 */
	private class DeletePicThread implements Runnable { 
        @Override 
        public void run() { 
        	Message message = new Message();
        	HttpDownloader hd = new HttpDownloader();
        	try{
        		String jsondata = hd.download(hashUrl,deviceId);
        		String ids = photo.getPicid() + "";
        		FormHash fromhash = new JsonParse().parseJsonForFormHash(jsondata);
        		List<String[]> l = new ArrayList<String[]>();
        		l.add(new String[]{"delete","1"});
        		l.add(new String[]{"ids",ids});
        		HttpUploader hu = new HttpUploader();
        		String notemess = hu.upLoadData("http://photos.example/uchome/phone.php?do=pic&ac=delete",deviceId,fromhash.getFormhash(),l);
        		UploadReturnMessage um =new JsonParse().parseJsonForUpload(notemess);
	        	if(um != null && um.getCode() == 1){
	        		message.what = 1;
	        	}else if(um.getMsg().indexOf(getText(R.string.permission).toString())>-1){
	       			message.what = 0;
	        	}
        	}catch(Exception e){
        		try{
        			message.what = 0;
        		}catch(Exception e1){
        			message.what = 0;
        			errorMessage = errorMessage +e1.getMessage();
        			CommonUtils.writeLog(e1);
        		}
        	}
        	deleteHandler.sendMessage(message);
        }
 	}
	/**
	 * Calls the photo's click URL, a path relative to the site root. A reply with code 1 gives
	 * what 1; any other reply or an exception gives what 2, with the reason in likeMessage.
	 */
	class UpdateLikeThread implements Runnable { 
        @Override 
        public void run() { 
        	Message message = new Message();
        	try{
        		HttpUploader hu = new HttpUploader();
	        	String notemess = hu.upLoadData("http://photos.example/uchome/" + photo.getClickurl(),deviceId);
	        	UploadReturnMessage um =new JsonParse().parseJsonForUpload(notemess);
	        	if(um != null && um.getCode() == 1){
	        		message.what = 1;
	        	}else{
	        		message.what = 2;
	        		likeMessage = um.getMsg();
	        	}
        	}catch(Exception e){
        		CommonUtils.writeLog(e);
        		message.what = 2;
        		likeMessage = e.getMessage();
        	}
        	mHandlerLike.sendMessage(message);
        }
	}
	/**
	 * Posts either a report (isReport true, to reportUrl) or a comment (to commitCommentUrl) with
	 * the given form fields, after first fetching a fresh form hash. Results: 1 for a successful
	 * report, 3 for a successful comment, 2 for any failure with the reason in reportMessage.
	 */
	class UpdateReportThread implements Runnable { 
		private final boolean isReport;
		/**
		 * The form fields are passed in by the caller and posted unchanged.
		 */
		private final List<String[]> l;
		UpdateReportThread(boolean isReport,List<String[]> l){
			super();
			this.isReport = isReport;
			this.l= l;
		}
        @Override 
        public void run() { 
            Message message = new Message();
            HttpUploader hu = new HttpUploader(); 
            try {
        			final String commitUrl;
        			String jsondata;
        			jsondata = new HttpDownloader().download(hashUrl,deviceId);
	            	FormHash fromhash = new JsonParse().parseJsonForFormHash(jsondata);
        			if(isReport){
        				commitUrl = reportUrl;
                    	String response = hu.upLoadData(commitUrl, deviceId, fromhash.getFormhash(), l);
                    	UploadReturnMessage um= new JsonParse().parseJsonForUpload(response);
                    	if(um.getCode() == 1){
                        	reportMessage = getResources().getString(R.string.ViewPhotoReportSuccess);
                        	message.what = 1;
                    	}else{
                        	reportMessage = new StringBuilder().append(getResources().getString(R.string.ViewPhotoReportFail)).append(um.getMsg()).toString();
                        	message.what = 2;
                    	}
        			}else{
        				commitUrl = commitCommentUrl;
        				String response = hu.upLoadData(commitUrl, deviceId, fromhash.getFormhash(), l);
                    	UploadReturnMessage um= new JsonParse().parseJsonForUpload(response);
                    	if(um.getCode() == 1){
                    		message.what = 3;
                    	}else{
                    		message.what = 2;
                        	reportMessage = new StringBuilder().append(getResources().getString(R.string.ViewPhotoCommentFail)).append(um.getMsg()).toString();
                    	}
                   	}
            } catch (Exception e) {
            	CommonUtils.writeLog(e);
            	message.what = 2;
            	reportMessage = e.getMessage();
            }
	        					
        	mHandlerReport.sendMessage(message);
        }
	}
	/**
	 * Text input dialog for a report or a comment. Report mode shows extra fields for a person and
	 * an email address, and the hint and button labels switch with isReport.
	 */
	class InputValueDialog extends Dialog {
		private final String message;
		private final boolean isReport;

		public InputValueDialog(Context context,String title , String message,boolean isReport){
			super(context);
			this.message = message;
			this.isReport = isReport;
		}
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
           this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.inputvaluedialog);
            TextView messageText =(TextView)findViewById(R.id.TextViewMessage);
            messageText.setText(message);
            final EditText editText =(EditText)findViewById(R.id.EditTextInputValue);
            LinearLayout linearLayout =(LinearLayout)findViewById(R.id.LinearLayoutReport);
            final EditText editTextPerson =(EditText)findViewById(R.id.EditTextReportPerson);
            final EditText editTextEmail =(EditText)findViewById(R.id.EditTextReportEmail);
            // Pressing the keyboard action in the person field moves focus to the email field and
            // consumes the action.
            editTextPerson.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
					editTextEmail.requestFocus();
					return true;
				}
			});
            final Button buttonYes = (Button)findViewById(R.id.button_save);
            if(isReport){
	            editText.setHint(R.string.ViewPhotoReportHint);
	            linearLayout.setVisibility(View.VISIBLE);
            	buttonYes.setText(R.string.ViewPhotoReportYes);
            }else{
	            editText.setHint(R.string.ViewPhotoCommentHint);
	            linearLayout.setVisibility(View.GONE);
            	buttonYes.setText(R.string.ViewPhotoCommentYes);
            }
            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// The button is disabled at once so a quick second tap cannot post twice.
                	// Every path that rejects the input enables it again.
                	buttonYes.setEnabled(false);
                	// Empty text is rejected only for comments; a report may be sent with no text.
                	if(editText.getText() == null ||editText.getText().toString().trim().equals("")){
                		if(!isReport){
                    		String message =getResources().getString(R.string.ViewPhotoNoCommentEditText);
                    		buttonYes.setEnabled(true);
            				Toast.makeText(ViewPhotoDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                    		return ;
                    	}
                	}
                    // The email is optional. Submission goes ahead when the field is blank or
                    // CommonUtils.checkEmail accepts it.
                    if(editTextEmail.getText().toString().trim().equals("")||CommonUtils.checkEmail(editTextEmail.getText().toString())){
                    	mProgressDialog = CommonUtils.loadProgressDialog(ViewPhotoDetailActivity.this,getResources().getString(R.string.commiting));
            			mProgressDialog.show();
	            		List<String[]> l = new ArrayList<String[]>();
            			l.add(new String[]{"id",photo.getPicid() + ""});
	            		l.add(new String[]{"idtype","picid"});
	            		l.add(new String[]{"commentsubmit","true"});
	            		// Newlines are removed from the text before posting, so "a\nb" is sent as
	            		// "ab".
	            		l.add(new String[]{"message",editText.getText().toString().replaceAll("\n", "")});
	            		new Thread(new UpdateReportThread(isReport,l)) . start() ;
                		InputValueDialog.this.dismiss();
                    }
            		else{
            			buttonYes.setEnabled(true);
            			Toast.makeText(ViewPhotoDetailActivity.this, R.string.ViewPhotoErrorEmail, Toast.LENGTH_SHORT).show();
            		}
                }
            });
            Button buttonNo = (Button)findViewById(R.id.button_cancel);
            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	InputValueDialog.this.dismiss();
                }
            });
		}
		@Override 
		protected void onStop() { 
	        Log.d("TAG", "+++++++++++++++++++++++++++"); 
		}
	}
	/**
	 * Turns horizontal flings into moves to the next or previous picture of albumPicList, and a
	 * single tap into opening the large view. Flings do nothing when the screen was opened without
	 * a list.
	 */
	class ViewPhotoGestureDetector extends GestureDetector.SimpleOnGestureListener{
		private static final int SWIPE_MIN_DISTANCE = 50;
		/**
		 * Both limits must be passed: more than 50 pixels of horizontal travel and more than 50
		 * pixels per second of horizontal speed.
		 */
		private static final int SWIPE_THRESHOLD_VELOCITY = 50;
		@Override
	    public boolean onDown(MotionEvent e) {
	        // Returning true from onDown lets the GestureDetector keep tracking the gesture, so
	        // flings and taps can be detected.
	        return true;
	    }
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	            float velocityY) {
	    	if(albumPicList != null){
		        if (e1 != null && e2 != null) {
		            // A finger moving from x = 300 to x = 200 travels 100 pixels leftward, which
		            // is over the limit, so it moves to the next picture.
		            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE 
		                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
		                // Fling left
		            	if(!albumPicList.hasNext()){
		                	CommonUtils.showToast(ViewPhotoDetailActivity.this,R.string.no_next_pic,false);
		            	}else{
		            		changedPage = true;
		            		// The index is advanced on the list object before it is put in the
		            		// intent, so the new instance starts at the new position. Finishing
		            		// this screen stops the pages from stacking up.
		            		albumPicList.setIndex(albumPicList.getIndex() +1 );
		            		Intent i = new Intent(ViewPhotoDetailActivity.this,ViewPhotoDetailActivity.class);
		     				i.putExtra("AlbumPic", albumPicList.getAblumPicList().get(albumPicList.getIndex()));
		     				i.putExtra("AlbumPicList", albumPicList);
		            		startActivity(i);
		                    finish();
		                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		            	}
		            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
		                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
		            	// Rightward flings mirror the leftward case: they step back one index, or
		            	// show a toast at the first picture.
		            	if(!albumPicList.hasPre()){
		            		CommonUtils.showToast(ViewPhotoDetailActivity.this,R.string.no_pre_pic,false);
		            	}else{
		            		changedPage = true;
		            		albumPicList.setIndex(albumPicList.getIndex() -1 );
		            		Intent i = new Intent(ViewPhotoDetailActivity.this,ViewPhotoDetailActivity.class);
		     				i.putExtra("AlbumPic", albumPicList.getAblumPicList().get(albumPicList.getIndex()));
		     				i.putExtra("AlbumPicList", albumPicList);
		            		startActivity(i);
		                    finish();
		                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		            	}
		                // Fling right
		            }
		        }
	    	}
	        return false;
	    }
	    @Override
	    public boolean onSingleTapUp(MotionEvent e) {
	    	// Ignored after a fling has already started another instance of this screen. The large
	    	// view receives the photo, the AlbumPic and the list.
	    	if(!changedPage){
		    	Intent intent = new Intent(ViewPhotoDetailActivity.this, ViewBigPicActivity.class);
		    	intent.putExtra("photo", photo);
		    	intent.putExtra("AlbumPic", albumPic);
		    	intent.putExtra("AlbumPicList", albumPicList);
		    	startActivity(intent);
	    	}
	        return false;
	    }
	}
	@Override
	protected void onStop() { 
        super.onStop(); 
	}
    @Override 
    public boolean onTouchEvent( final MotionEvent event) {
    	// Touches outside the photo and text views are passed to the gesture detector only when
    	// there is a list to page through. The event is always reported as consumed.
    	if(albumPicList != null){
    		gestureDetector.onTouchEvent(event);
    	}
    	return true;
    	}
}
