/*
 * Builds the detail screen for one game from a string map and links it to the list row's GameBar,
 * which runs the download and reports back through this object's handler. getView fills in the
 * name, stars and icon. It then checks the download folder and the installed packages to choose
 * whether the action button offers install or launch. If the row's own button already shows the
 * cancel label, it re-enters the downloading state and copies the current progress. As the state
 * changes, the button's listener is swapped between DownGameListener, DownCancel and
 * PlayGameListener. Installing goes through the system package installer, and a one-shot receiver
 * flips the button to launch once a package is added.
 */
package cn.com.zenvatra.gameboxWX;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zenvatra.gamebox.GameBoxMain;
import cn.com.zenvatra.gamebox.MyR;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class GameBarInfo {
	
	
	/**
	 * Full activity class name taken from the map's "packagename" entry; packageName is derived
	 * from it in getView.
	 */
	String ActivityName;
	
	String packageName;
	
	ImageView upDataView;
	
	/**
	 * Server version from the map's "version" entry, compared with installedVersionCode from the
	 * package manager; getView replaces both starting values.
	 */
	int lastVersionCode = 999;
	int installedVersionCode = 999;
	
	Button dosth;
	View gameDetail;
	
	
	public static int typeid = 0;
	
	RelativeLayout lo_download;
	
	ProgressBar pb;
	
	TextView tv;
	
	/**
	 * star counts half-stars, so 7 means three full stars and one half star.
	 */
	ImageView[] starview = new ImageView[5];
	int star = 7;
	
	//下载进度消息处理
	private Handler handler = new Handler() {
         // Messages come from GameBar. Case 0 has no break, so after setting the maximum it also
         // runs case 1's progress and percent update. Case -1 shows the bundle's "error" text and
         // cancels, and case 2 finishes the download. For example, 300 of 1200 gives 300*100L/1200
         // = 25, shown as "25%"; the 100L multiplication is done in long, so large byte counts do
         // not overflow int.
         public void handleMessage(Message msg) {
             if (!Thread.currentThread().isInterrupted()) {                 
                 switch (msg.what) {
                     case 0:
 	    				pb.setMax(gBar.fileSize);
 	    				pb.setProgress(gBar.downLoadFileSize);
                     case 1:
 	    				pb.setProgress(gBar.downLoadFileSize);
                     	long result = gBar.downLoadFileSize*100L/gBar.fileSize;                     	
                     	tv.setText(result+"%");                     	
                         break;
                     case -1:
                    	 String error = msg.getData().getString("error");
                    	Toast.makeText(gameBoxMain, error, Toast.LENGTH_LONG).show();                         
                    	downloadCancle();
                         break;
                     case 2:
                    	downloadOk();
                    	break;
                 }
             }
             super.handleMessage(msg);
         }
    };
	
	int gid; //游戏的ID号
	String gamename; //游戏名
	
	GameBoxMain gameBoxMain;
		
	GameBar gBar;
	
	HashMap<String, String> map;
	
	private ImageView iv;
    private AsyncImageLoader asyncImageLoader;
    private Context mContext;
	
	/**
	 * Registers this object's handler with the GameBar so that download progress messages reach
	 * this screen's widgets.
	 */
	public GameBarInfo(GameBoxMain gameBoxMain, GameBar gBar){
		this.gameBoxMain = gameBoxMain;
		this.gBar = gBar;
		this.gBar.setInfoHandler(handler);
		
		//图片懒加载
    	mContext = gameBoxMain;
    	asyncImageLoader=AsyncImageLoader.getImageLoader();
	}
	
	/**
	 * Inflates a fresh layout on every call and ignores convertView; returns null when map is
	 * null.
	 */
	public View getView(HashMap<String, String> map, View convertView){
		if(map!=null){			
			this.map = map;
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			View view = mInflater.inflate(MyR.getLayout("gb_m_lo_gameinfo"), null);
			
			//游戏名字
			TextView nameView = (TextView) view.findViewById(MyR.getId("gb_m_gameName"));
			
			// The map must hold gamename, gameid, gameaddr, version, star, packagename and
			// gamepic; a missing key makes toString or parseInt throw.
			gamename = map.get("gamename").toString();
			nameView.setText(gamename);
			
			//游戏ID
			gid = Integer.parseInt(map.get("gameid").toString());
			
			
			//下载安装游戏
			dosth = (Button) view.findViewById(MyR.getId("gb_m_b_dosth"));
			dosth.setOnClickListener(new DownGameListener());
			//查看游戏是否已下载
			
			int gnameLoc =  map.get("gameaddr").toString().lastIndexOf("/")+1;
			String downLoadName =  map.get("gameaddr").toString().substring(gnameLoc);
			
			File dfile = new File(FinalVariable.SDPATH+"SHLGameBox/"+downLoadName);
			System.out.println("下载路径："+dfile.getAbsolutePath());
			// A file already in the download folder only relabels the button; it stays on
			// DownGameListener, whose downLoad path installs an existing file instead of
			// downloading it.
			if (dfile.exists()){
				dosth.setText("免费安装");
			}
			
			
			lo_download = (RelativeLayout) view.findViewById(MyR.getId("gb_m_rlo_download"));
			lo_download.setVisibility(RelativeLayout.INVISIBLE);
			
			
			//版本信息
			lastVersionCode = Integer.parseInt(map.get("version"));
			
			star = Integer.parseInt(map.get("star"));
			
			//星级
			starview[0] = (ImageView) view.findViewById(MyR.getId("gb_m_star0"));
			starview[1] = (ImageView) view.findViewById(MyR.getId("gb_m_star1"));
			starview[2] = (ImageView) view.findViewById(MyR.getId("gb_m_star2"));
			starview[3] = (ImageView) view.findViewById(MyR.getId("gb_m_star3"));
			starview[4] = (ImageView) view.findViewById(MyR.getId("gb_m_star4"));
			
			// Example: star = 7 fills indexes 0 to 2 (7/2 = 3) and, since 7 % 2 == 1, puts a half
			// star at index 3; a value above 10 would index past the five views.
			for(int i = 0; i < star/2; i++){
				starview[i].setBackgroundResource(MyR.getDrawable("gb_m_starone"));
			}
			if(star%2 == 1){
				starview[star/2].setBackgroundResource(MyR.getDrawable("gb_m_starhalf"));
			}
			
			
			
			
			//已安装游戏更新
			List<PackageInfo> packs = mContext.getPackageManager().getInstalledPackages(0);
			
			ActivityName = map.get("packagename");
			upDataView = (ImageView) view.findViewById(MyR.getId("gb_m_i_updata"));
			upDataView.setVisibility(ImageView.INVISIBLE);
			
			// Drops the last dotted segment, e.g. "com.x.game.Main" becomes "com.x.game"; a name
			// with no dot makes substring(0, -1) throw.
			packageName = ActivityName.substring(0, ActivityName.lastIndexOf("."));
			for(int i=0; i<packs.size(); i++){
				if(packs.get(i).packageName.equals(packageName)){
					installedVersionCode = packs.get(i).versionCode; 
					dosth.setText("启动");
					dosth.setOnClickListener(new PlayGameListener());
					
					if(installedVersionCode < lastVersionCode){
						upDataView.setVisibility(ImageView.VISIBLE);
					}
					break;
				}
			}
			
			
			
			//logo
			String iconUrl = "http://gamebox.example/uchome"+map.get("gamepic").toString().substring(1);
		
			iv=(ImageView)view.findViewById(MyR.getId("gb_m_gameImage"));
			
			// A non-null return is applied at once; otherwise the default icon is set below, and
			// the callback replaces it when imageDrawable arrives.
			Drawable icon = asyncImageLoader.loadDrawable(iconUrl, new AsyncImageLoader.ImageCallback() {
		        
		        @Override
		        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
		        	
		        	ImageView iv=(ImageView)view.findViewById(MyR.getId("gb_m_gameImage"));
		        	
		        	if (imageDrawable!=null) 
		        	{
		        		iv.setBackgroundDrawable(imageDrawable);
		        	}
		        }
		        
		    },0);
						
			if(icon==null)
			{
				iv.setBackgroundResource(MyR.getDrawable("gb_m_icon_game"));
			}
			else
			{
				iv.setBackgroundDrawable(icon);
			}
			
			// The list row's button text is the shared download state: the cancel label means a
			// download is running, so this screen re-enters the progress UI; the zero check keeps
			// a not-yet-known fileSize at 0%.
			String dosth_s = gBar.dosth.getText().toString();
			gameDetail = view;
			if(dosth_s.equals("取消")){
				//正在下载
				//下载
				download();
				
				pb.setMax(gBar.fileSize);
				pb.setProgress(gBar.downLoadFileSize);
            	long result = gBar.fileSize==0?0:(gBar.downLoadFileSize*100L/gBar.fileSize);         	
            	tv.setText(result+"%"); 
			}

			return view;
		}		
		return null;
	}
	
	
	
	/**
	 * The UI is prepared before gBar starts, because the handler writes to pb and tv, which are
	 * assigned only inside downLoad.
	 */
	class DownGameListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			//下载
			download();
			
			gBar.downLoad();			
		}
		
	}
	
	/**
	 * Derives the file name from gameaddr in the same way as getView.
	 */
	public void download(){
		int gnameLoc =  map.get("gameaddr").toString().lastIndexOf("/")+1;
		String downLoadName =  map.get("gameaddr").toString().substring(gnameLoc);	
		downLoad(map.get("gameaddr").toString(), downLoadName);
	}
	
	/**
	 * Transfers nothing itself: a missing file switches the screen into download mode, and an
	 * existing file goes straight to install. mkdir creates only the last folder level.
	 */
	public void downLoad(String addr, String filename){
	
		
		String path = Environment.getExternalStorageDirectory() + "/SHLGameBox/";
		File dir = new File(path);
		if(!dir.exists())
		{
			dir.mkdir();
		}		
		
		String filePath = Environment.getExternalStorageDirectory() + "/SHLGameBox/" + filename;
		File file = new File(filePath);
		if(!file.exists()){		
			
			dosth.setText("取消");
			dosth.setOnClickListener(new DownCancel());
			
			//隐藏星级
			for(int i = 0; i<starview.length; i++){
				starview[i].setVisibility(ImageView.INVISIBLE);
			}
			
			//创建进度条
			pb = (ProgressBar) gameDetail.findViewById(MyR.getId("gb_m_p_download"));
			tv = (TextView) gameDetail.findViewById(MyR.getId("gb_m_t_download"));
			
			
			lo_download.setVisibility(RelativeLayout.VISIBLE);
			pb.setVisibility(ProgressBar.VISIBLE);
			tv.setVisibility(TextView.VISIBLE);
			
			pb.setProgress(0);
			tv.setText("0%");			
			
		}else{
			//文件存在
			upDataView.setVisibility(ImageView.INVISIBLE);
			InstallGame(file);
			CommFun.updateListView();		
		}
	}
	
	class DownCancel implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// 取消下载
			downloadCancle();
		}
		
	}
	
	
	/**
	 * Rescans the installed packages at click time, because the game may have been removed or
	 * updated since getView ran.
	 */
	class PlayGameListener implements View.OnClickListener{			
		@Override
		public void onClick(View v) {	
			//启动游戏
			
			List<PackageInfo> packs = gameBoxMain.getPackageManager().getInstalledPackages(0);
			
			for(int i = 0; i<packs.size(); i++){
				if(packs.get(i).packageName.equals(packageName)){
					installedVersionCode = packs.get(i).versionCode;
					// An older installed version opens a dialog: the positive button launches
					// anyway, and the negative button reuses the download path to fetch the newer
					// build.
					if(installedVersionCode < lastVersionCode){
						upDataView.setVisibility(ImageView.VISIBLE);						
						AlertDialog.Builder builder = new AlertDialog.Builder(gameBoxMain);   
			            builder.setMessage(gamename+"有新的版本，是否立即升级？");   
					    builder.setTitle("提示");    
					    
					    builder.setPositiveButton("启动软件", new DialogInterface.OnClickListener() {   
				            public void onClick(DialogInterface dialog, int which) {   
				            	dialog.dismiss();   
				            	Intent intent = new Intent();
								intent.setComponent(new ComponentName(packageName, ActivityName)); 
								gameBoxMain.startActivity(intent);
				            }
					    });  
					    
					    builder.setNegativeButton("立即升级", new DialogInterface.OnClickListener() {   
				            public void onClick(DialogInterface dialog, int which) {   
				                dialog.dismiss();
				                download();
								gBar.downLoad();
				            }   
				        });    
					    
					     builder.show();	
					    
					}else{
						Intent intent = new Intent();
						intent.setComponent(new ComponentName(packageName, ActivityName)); 
						gameBoxMain.startActivity(intent);
					}
					// Returning here skips the not-installed dialog below.
					return;
				}
			}
			
			//未安装
			AlertDialog.Builder builder = new AlertDialog.Builder(gameBoxMain);   
            // The package was not found, so the refresh button resets the screen to the install
            // state with DownGameListener.
            builder.setMessage("本游戏尚未安装，请刷新重试。");   
		    builder.setTitle("提示");   
		    
		    builder.setPositiveButton("刷新", new DialogInterface.OnClickListener() {   
	            public void onClick(DialogInterface dialog, int which) {   
	            	dialog.dismiss();   
	            	dosth.setText("免费安装");
	    			dosth.setOnClickListener(new DownGameListener());
	            }
		    });  
		    
		     builder.show();				
		}
	}
	
	
	/**
	 * The receiver is registered before the installer starts so the install broadcast is not
	 * missed; FLAG_ACTIVITY_NEW_TASK starts the installer in its own task.
	 */
	public void InstallGame(File file){
		new GetBroadcast(mContext);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		gameBoxMain.startActivity(intent);
	}
	
	//监听捕获系统安装成功的广播
	class GetBroadcast extends BroadcastReceiver{
		
		//1.构造器，初始化IntentFilter，并注册onReceive
		public GetBroadcast(Context context) {
			// mIntentFilter's initializer runs before this body, so it is already set.
			// Package-added broadcasts carry package: data, so without the "package" scheme the
			// filter would not match.
			mIntentFilter.addDataScheme("package");
			mIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			context.registerReceiver(this, mIntentFilter);
		}
		// 取消注册
		public void unregisterReceiver(Context context) {
			context.unregisterReceiver(this);
		}
		
		//2.定义IntentFilter，过滤安装广播
		private IntentFilter mIntentFilter = new IntentFilter();
		@Override
		public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 如果是 有程序安装好的广播动作
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            	dosth.setText("启动");				
				dosth.setOnClickListener(new PlayGameListener());
                   unregisterReceiver(context);
            }	
		}
		
	}
	
	/**
	 * The restored button depends on gBar.isInstalled(), and gBar is told to cancel only after the
	 * UI has been reset.
	 */
	public void downloadCancle(){
		//隐藏进度条
		pb.setVisibility(ProgressBar.INVISIBLE);
		tv.setVisibility(TextView.INVISIBLE);
		
		if(gBar.isInstalled()){
			dosth.setText("启动");
			dosth.setOnClickListener(new PlayGameListener());
		}else{
			dosth.setText("免费安装");
			dosth.setOnClickListener(new DownGameListener());
		}
		lo_download.setVisibility(RelativeLayout.INVISIBLE);		
		
		//显示星级
		for(int i = 0; i<starview.length; i++){
			starview[i].setVisibility(ImageView.VISIBLE);
		}
		
		gBar.downloadCancle();
	}
	
	/**
	 * Only resets the UI to launch; installation is not started from here.
	 */
	public void downloadOk(){
		//隐藏进度条
		pb.setVisibility(ProgressBar.INVISIBLE);
		tv.setVisibility(TextView.INVISIBLE);
		upDataView.setVisibility(ImageView.INVISIBLE);
		
		
		
		dosth.setText("启动");
		dosth.setOnClickListener(new PlayGameListener());
		lo_download.setVisibility(RelativeLayout.INVISIBLE);		
		
		//显示星级
		for(int i = 0; i<starview.length; i++){
			starview[i].setVisibility(ImageView.VISIBLE);
		}
		
	}
	
}
