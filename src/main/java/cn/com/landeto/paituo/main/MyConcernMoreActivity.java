/*
 * Shows, page by page in a grid, the users followed by the signed-in user when there is no uid
 * extra, or by the user whose uid is passed in the intent. onCreate picks the list URL and cell
 * size, init wires the page buttons, and loadConcerns fetches page currentPage on a worker thread,
 * parses it into a new adapter and posts a result code to myHandler. The handler dismisses the
 * progress dialog and sets the adapter on the UI thread. The three follow actions first require
 * registration, then call the service for uid on a worker thread and report through the same
 * handler, where success reloads the current page.
 */
package cn.com.landeto.paituo.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.landeto.paituo.adapter.MyConcernMoreAdapter;
import cn.com.landeto.paituo.bean.MyConcern;
import cn.com.landeto.paituo.bean.MyConcernList;
import cn.com.landeto.paituo.bean.UploadReturnMessage;
import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.HttpDownloader;
import cn.com.landeto.paituo.util.JsonParse;
import cn.com.landeto.paituo.vertical.R;
import cn.com.landeto.paituo.widget.RegisterPromptDialog;

import java.util.List;

/** 
 *  初始化页面内容，加载一些控件
 */
   public class MyConcernMoreActivity extends RootActivity implements AdapterView.OnItemClickListener, View.OnClickListener{
	
	private GridView gridView; //其它用户的列表
	private ProgressDialog mProgressDialog;//弹出加载进度条
	private int width;//列表宽
	private int height;//列表高
	private List<MyConcernList> list;
	private MyConcern myConcern;
	private MyConcernMoreAdapter adapter;
	private String concernUrl;
	/**
	 * Follow-action endpoints; the target uid is appended as the last query value.
	 */
	private String cancelUrl = "http://social.example/uchome/phone.php?do=follow&op=unfollowing&opid=";
	private String addUrl = "http://social.example/uchome/phone.php?do=follow&op=dofollow&uid=";
	private String cancelFansUrl = "http://social.example/uchome/phone.php?do=follow&op=unfollowed&opid=";
	/**
	 * Pages count from 1. Both values are overwritten from the page info of each loaded response,
	 * so the server's numbers replace the local arithmetic in onClick.
	 */
	private int currentPage = 1;
	private int totalPage = 1;
	private LinearLayout preImageView;
	private LinearLayout nextImageView;
	private Intent intent;
	public int uid;
	public int followid;
	/**
	 * Set before the loads started by init and by the reload button, and cleared by myHandler, so
	 * a reload cannot start while one is pending; the page buttons do not check it.
	 */
	private boolean loading = false;
	/**
	 * Text from rejected or failed follow actions is appended here and shown with code 4.
	 */
	private String uploadErrorMessage="";
	
	/**
	 * Message codes: 0 load failed, 1 empty page, 2 page loaded, 3 follow change accepted (reload
	 * the page), 4 follow change rejected or failed. Every message closes the progress dialog and
	 * clears loading.
	 */
	Handler myHandler=new Handler()
    {
        public void handleMessage(Message msg)
        {
        	mProgressDialog.dismiss();
        	switch(msg.what)
            {
	            case 0:
	            	Toast.makeText(MyConcernMoreActivity.this, 
	            			getResources().getString(R.string.LoadDataFail)+Zenvatra.NET_WRONG,Toast.LENGTH_SHORT).show();
	                break;
	            case 1:
	            	// uid 0 means the user's own list, so only then does a toast say nothing is
	            	// followed; another user's empty list just shows an empty grid.
	            	if(uid == 0){
	            		CommonUtils.T(MyConcernMoreActivity.this, R.string.toast_noconcern);
	            	}
	            	gridView.setAdapter(adapter);
	                break;
	            case 2:
	            	gridView.setAdapter(adapter);
	            	break;
            	case 3:
            		loadConcerns();
            		break;
            	case 4:
            		Toast.makeText(MyConcernMoreActivity.this, 
	            			getResources().getString(R.string.CommitDataFail)+uploadErrorMessage,Toast.LENGTH_SHORT).show();
	            	break;
	            default:
	                break;
            }
        	loading = false;
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfans);
		intent = getIntent();
		uid = intent.getIntExtra("uid", 0);
		if (uid == 0){
			concernUrl = "http://social.example/uchome/phone.php?do=follow&op=following&more=1&page=";
		}else{
			concernUrl = "http://social.example/uchome/phone.php?do=follow&uid={?}&op=following&more=1&page=";
			// Substitutes the uid into the {?} placeholder. The page number is appended later by
			// loadConcerns.
			concernUrl = concernUrl.replace("{?}", uid+"");
		}
		Drawable drawable = getResources().getDrawable(R.drawable.pic_bg);
		// The cell size handed to the adapter is the pic_bg drawable's minimum size less 6 and 10
		// pixels.
		width= drawable.getMinimumWidth()-6;//获取display区宽度
		height = drawable.getMinimumHeight()-10;//获取Display区高度
		// loadProgress shows the dialog and then calls init, which starts the first load; the
		// handler dismisses that dialog.
		loadProgress();  
		this.setBackButtonVisible(true);
		this.setReloadButtonVisible(true);
		
	}
	@Override
	public void fireClickRoloadButton(){
		// Reloads the current page unless a load is already pending.
		if(!loading){
			loading = true;
			loadConcerns();
		}
	}
	
	public void loadProgress(){
		mProgressDialog = CommonUtils.loadProgressDialog(this,getResources().getString(R.string.LoadingData)); 
		mProgressDialog.show();        
		this.init();
	}
	
	private void init(){
		String uName = intent.getStringExtra("uname");
		// The uname extra goes into the title when present; otherwise the own-list title is used.
		if(uName!="" && uName!=null){
			setTitleText(uName+this.getResources().getString(R.string.OtherConcernMoretitle));
		}else{
			setTitleText(this.getText(R.string.MyConcernMoretitle));
		}
		gridView = (GridView)findViewById(R.id.myfans_gridview);
		preImageView = (LinearLayout)findViewById(R.id.myfans_pre);
		nextImageView = (LinearLayout)findViewById(R.id.myfans_next);
		preImageView.setOnClickListener(this);
		nextImageView.setOnClickListener(this);
		loading = true;
		loadConcerns();
	}
	
	private void loadConcerns(){
		new Thread(new Runnable(){
			// The Message belongs to this one Runnable, so each load posts a fresh one.
			Message message = new Message();
			@Override
			public void run() {
				try{
					// For page 3 of the own list, 3 is appended to the following URL.
					String requestUrl = concernUrl+currentPage;
					String result = new HttpDownloader().download(requestUrl,deviceId);
					myConcern = new JsonParse().parseJsonForMyConcern(result);
					currentPage = myConcern.getPageInfo().getCurrent();
					totalPage = myConcern.getPageInfo().getTotal();
					list = myConcern.getMyConcernLists();
					adapter = new MyConcernMoreAdapter(MyConcernMoreActivity.this,list,width,height,MyConcernMoreActivity.this);
					// Code 1 for an empty page, 2 otherwise; both make the handler set the new
					// adapter, and any exception above posts 0 instead.
					message.what = list.size() == 0?1:2;
				}catch(Exception e){
					CommonUtils.writeLog(e);
					message.what = 0;
				}
				myHandler.sendMessage(message);
		 }}).start();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
	/**
	 * Unfollows uid. Reply code 1 posts 3, which reloads the list; any other code or an exception
	 * posts 4 with the reason appended to uploadErrorMessage.
	 */
	public void cancelGuanZhu(){
		
		if(!Zenvatra.getRegisted(this)){
		//若未登陆，则弹出登陆注册框
			RegisterPromptDialog dialog = new RegisterPromptDialog(this);
			dialog.show();
		}else{
			mProgressDialog = CommonUtils.loadProgressDialog(this,getResources().getString(R.string.commit_data)); 
			mProgressDialog.show();
			new Thread(new Runnable(){
				@Override
				public void run() {
					Message msg =new Message();
					// With uid 42 the request ends in opid=42.
					String requestUrl = cancelUrl + uid;//加载取消追踪地址
						try{
							String msgstr = new HttpDownloader().download(requestUrl,deviceId);//获取的取消追踪信息
							UploadReturnMessage reply = new JsonParse().parseJsonForUpload(msgstr);//对取消追踪信息解析
							if(reply.getCode()==1){
								msg.what = 3;
							}else{
								msg.what = 4;
								uploadErrorMessage += reply.getMsg();
							}
						}catch (Exception e) {
							msg.what = 4;
							CommonUtils.writeLog(e);
							uploadErrorMessage += e.getMessage();
						}
					myHandler.sendMessage(msg);
				}
			}).start();
		}
	}
	
	/**
	 * Same flow as cancelGuanZhu, but against the unfollowed endpoint for uid.
	 */
	public void update(){
		if(!Zenvatra.getRegisted(this)){
			//若未登陆，则弹出登陆注册框
				RegisterPromptDialog dialog = new RegisterPromptDialog(this);
				dialog.show();
			}else{
				mProgressDialog = CommonUtils.loadProgressDialog(this,getResources().getString(R.string.commit_data)); 
				mProgressDialog.show();
				new Thread(new Runnable(){
					@Override
					public void run() {
						Message msg =new Message();
						String requestUrl = cancelFansUrl + uid;//加载取消粉丝地址
						try {		
							String msgstr = new HttpDownloader().download(requestUrl,deviceId);//获取的取消粉丝信息
							UploadReturnMessage reply = new JsonParse().parseJsonForUpload(msgstr);//对取消粉丝信息解析
							if(reply.getCode()==1){
								msg.what = 3;
							}else{
								msg.what = 4;
								uploadErrorMessage += reply.getMsg();
							}
						} catch (Exception e) {
							CommonUtils.writeLog(e);
							msg.what = 4;
							uploadErrorMessage += e.getMessage();
						}
					myHandler.sendMessage(msg);
					}
				}).start();
			}
	}
	
	/**
	 * Same flow as cancelGuanZhu, but against the follow endpoint for uid.
	 */
	public void addGuanzhu(){
		if(!Zenvatra.getRegisted(this)){
			//若未登陆，则弹出登陆注册框
				RegisterPromptDialog dialog = new RegisterPromptDialog(this);
				dialog.show();
			}else{
				mProgressDialog = CommonUtils.loadProgressDialog(this,getResources().getString(R.string.commit_data)); 
				mProgressDialog.show();
				new Thread(new Runnable(){
					@Override
					public void run() {
						Message msg =new Message();
						String requestUrl = addUrl + uid;//加载追踪地址
						try {		
							String msgstr = new HttpDownloader().download(requestUrl,deviceId);//获取的追踪信息
							UploadReturnMessage reply = new JsonParse().parseJsonForUpload(msgstr);//对追踪信息解析
							if(reply.getCode()==1){
								msg.what = 3;
							}else{
								msg.what = 4;
								uploadErrorMessage += reply.getMsg();
							}
						} catch (Exception e) {
							CommonUtils.writeLog(e);
							msg.what = 4;
							uploadErrorMessage += e.getMessage();
						}
					myHandler.sendMessage(msg);
					}
				}).start();
			}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.myfans_pre:
			// On page 1 only a toast is shown and nothing reloads; otherwise the page number drops
			// by one and loadConcerns fetches it.
			if(currentPage<=1){
				currentPage = 1;
				CommonUtils.showToast(this, R.string.no_pre_page, false);
				break;
			}else{
				currentPage -= 1;
			}
			loadConcerns();
			// Sets the adapter from the previous load at once; the handler sets the new one when
			// the fetch finishes.
			gridView.setAdapter(adapter);
			break;
		case R.id.myfans_next:
			// With totalPage 5 and currentPage 5 the page stays 5 and a toast is shown; at page 4
			// it moves to 5 and reloads.
			if(totalPage<=currentPage){
				currentPage = totalPage;
				CommonUtils.showToast(this, R.string.no_next_page, false);
				break;
			}else{
				currentPage += 1;
			}
			loadConcerns();
			gridView.setAdapter(adapter);
			break;
		}
	}
}
