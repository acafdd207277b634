/*
 * Builds one row of a game list and runs that row's download, install and launch actions. getView
 * fills the row from a map of game fields and shows a star rating. It sets the single button to
 * download, launch or cancel depending on whether the package is installed. DownFileThread appends
 * to a ".tmp" file using an HTTP range request, renames it when finished, and reports codes 0, 1,
 * 2 and -1 to the private handler and to infoHandler when one is set. Finished or existing files
 * go to the package installer. The views looked up in getView and downLoad are shared with these
 * callbacks, so getView must run before any download.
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
import android.util.Log;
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
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;

public class GameBar {

	private Context mContext;
	TextView tv;
	private ImageView iv;
	private AsyncImageLoader asyncImageLoader;
	Button dosth;
	RelativeLayout lo_download;
	ProgressBar pb;
	GameBoxMain gameBoxMain;
	String gname;
	/**
	 * Set true in getView when the package is found; decides whether downloadCancle restores the
	 * launch action or the download action.
	 */
	boolean isInstalled;
	/**
	 * Optional second receiver of progress codes; cleared before every download started from this
	 * row's button.
	 */
	Handler infoHandler;

	public GameBar(GameBoxMain gameBoxMain) {
		this.gameBoxMain = gameBoxMain;
		mContext = gameBoxMain;
		asyncImageLoader = AsyncImageLoader.getImageLoader();
		this.setInstalled(false);	
	}

	public static int typeid = 0;
	float evalnum;
	String gamename;
	String url;
	ImageView[] starview = new ImageView[5];
	/**
	 * Defaults hold only until getView overwrites them from the map.
	 */
	int star=7;
	int lastVersionCode=999;
	int installedVersionCode=999;
	String packageName;
	/**
	 * Holds the map's "packagename" value, a full activity class name; packageName is derived from
	 * it.
	 */
	String ActivityName;
	HashMap<String, String> map;
	ImageView upDataView;

	View gameDetail;

	public View getView(HashMap<String, String> map, View convertView) {
		if (map != null) {
			this.map = map;
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			// A fresh view is always inflated; the convertView passed in is never reused.
			convertView = mInflater.inflate(
					MyR.getLayout("gb_m_lo_gamebar"), null);
			final View row = convertView;
			TextView nameView = (TextView) convertView
					.findViewById(MyR.getId("gb_m_gameName"));
			
			// The map must contain gamename, gameid, gameaddr, version, star, packagename and
			// gamepic. A missing key throws NullPointerException, and a non-numeric id, version or
			// star throws NumberFormatException.
			gamename = map.get("gamename").toString();
			nameView.setText(gamename);
			gid = Integer.parseInt(map.get("gameid").toString());
			dosth = (Button) convertView.findViewById(MyR.getId("gb_m_b_dosth"));
			dosth.setOnClickListener(new DownGameListener());
			
			// The file name is the last path segment of gameaddr, e.g. "/files/game.apk" gives
			// "game.apk".
			int gnameLoc = map.get("gameaddr").toString().lastIndexOf("/") + 1;
			String downLoadName = map.get("gameaddr").toString()
					.substring(gnameLoc);
			if(new File(FinalVariable.SDPATH+"SHLGameBox/"+downLoadName).exists()){
				dosth.setText("免费安装");
			}	
			
			lo_download = (RelativeLayout) convertView.findViewById(MyR.getId("gb_m_rlo_download"));
			lo_download.setVisibility(View.INVISIBLE);
			starview[0]=(ImageView)convertView.findViewById(MyR.getId("gb_m_star0"));
			starview[1]=(ImageView)convertView.findViewById(MyR.getId("gb_m_star1"));
			starview[2]=(ImageView)convertView.findViewById(MyR.getId("gb_m_star2"));
			starview[3]=(ImageView)convertView.findViewById(MyR.getId("gb_m_star3"));
			starview[4]=(ImageView)convertView.findViewById(MyR.getId("gb_m_star4"));
			lastVersionCode = Integer.parseInt(map.get("version"));

			// star is a rating out of 10: two points per full star, an odd point is a half star
			star=Integer.parseInt(map.get("star"));
			// Worked example: star=7 fills indices 0 to 2 and puts a half star at index 3. Valid
			// input is 0 to 10, since 11 would put a half star at index 5.
			for(int i=0;i<star/2;i++)
			{
				starview[i].setBackgroundResource(MyR.getDrawable("gb_m_starone"));
			}
			if(star%2==1)
			{
				starview[star/2].setBackgroundResource(MyR.getDrawable("gb_m_starhalf"));
			}
	        
			final List<PackageInfo> packs=this.mContext.getPackageManager().getInstalledPackages(0);
		    ActivityName=map.get("packagename");
			upDataView = (ImageView)convertView.findViewById(MyR.getId("gb_m_i_updata"));  
			upDataView.setVisibility(View.INVISIBLE);
			// Drops the class name after the last dot, e.g. "a.b.game.Main" gives "a.b.game". The
			// value must contain a dot, otherwise substring(0, -1) throws.
			packageName = ActivityName.substring(0,ActivityName.lastIndexOf("."));
			for(int i=0;i<packs.size();i++)
			{
				if(packs.get(i).packageName.equals(packageName))
				{
					this.setInstalled(true);
					installedVersionCode=packs.get(i).versionCode;
					dosth.setText("启动");
					dosth.setOnClickListener(new PlayGameListener());
					// The update badge shows only when the installed versionCode is below the
					// listed version.
					if(installedVersionCode<lastVersionCode)
						upDataView.setVisibility(View.VISIBLE);
					break;
				}
			}
			// The first character of gamepic is dropped before it is joined to the base path.
			String iconUrl = "http://gamebox.example/uchome" + map.get("gamepic").toString().substring(1);
			iv = (ImageView) row.findViewById(MyR.getId("gb_m_gameImage"));
			// A non-null return is shown at once; otherwise the placeholder stays until the
			// callback finds the row's image view again and sets the loaded drawable.
			Drawable icon = asyncImageLoader.loadDrawable(iconUrl,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView iv = (ImageView) row
									.findViewById(MyR.getId("gb_m_gameImage"));
							if (imageDrawable != null) 
								{
									iv.setBackgroundDrawable(imageDrawable);
								}
						}
					}, 0);
			if (icon == null) {
				iv.setBackgroundResource(MyR.getDrawable("gb_m_icon_game"));
			} else {
				iv.setBackgroundDrawable(icon);
			}
			// Kept so that downLoad can find the progress bar and percentage text in this row.
			gameDetail = convertView;	
			return convertView;
		}
		return null;
	}

	class DownGameListener implements View.OnClickListener {
		public void onClick(View v) {
			setInfoHandler(null);
			downLoad();
		}
	}
	
	class PlayGameListener implements View.OnClickListener {
		public void onClick(View v) {
			// Packages are queried again at click time because the game may have been removed or
			// updated since getView ran.
			final List<PackageInfo> packs=gameBoxMain.getPackageManager().getInstalledPackages(0);
			int i=0;
			for(i=0;i<packs.size();i++)
			{
				if(packs.get(i).packageName.equals(packageName))
				{
					installedVersionCode=packs.get(i).versionCode;
					if(installedVersionCode<lastVersionCode)
					{  
						upDataView.setVisibility(View.VISIBLE);
						AlertDialog.Builder builder = new AlertDialog.Builder(gameBoxMain);
						builder.setMessage(gamename + "有新的版本，是否立即升级？");
						builder.setTitle("提示");
						// The positive choice launches the current install anyway; the negative
						// choice starts the update download.
						builder.setPositiveButton("启动软件", new DialogInterface.OnClickListener() {
						                        public void onClick(DialogInterface dialog, int which) {
						                        dialog.dismiss();
						                        
						                     	Intent intent = new Intent();
											    intent.setComponent(new ComponentName(packageName,ActivityName));
											    gameBoxMain.startActivity(intent);
						                        }
						                        });
							builder.setNegativeButton("立即升级", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						setInfoHandler(null);
						downLoad();
						}
						});
						builder.show();
					}
					else
					{
						Intent intent = new Intent();
						intent.setComponent(new ComponentName(packageName,ActivityName));
						gameBoxMain.startActivity(intent);
					}
					return;	
				}
			}
			// Only reached when no package matched, because a match returns from inside the loop.
			if(i==packs.size())
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(gameBoxMain);
				builder.setMessage("本游戏尚未安装，请刷新重试。");
				builder.setTitle("提示");
				builder.setPositiveButton("刷新", new DialogInterface.OnClickListener() {
				                        public void onClick(DialogInterface dialog, int which) {
				                        dialog.dismiss();
				                        // Only the button is reset; isInstalled keeps its earlier
				                        // value.
				                        dosth.setText("免费安装");
				                        dosth.setOnClickListener(new DownGameListener());
				                        }
				                        });
				builder.show();
			}
		}
	}
	
	public void downloadCancle()
	{
		// isCancel ends the read loop. isPause stops down_file from renaming the file and from
		// sending code 2.
		dft.isPause=true;
		dft.isCancel=true;
		// Deleting the partial file makes the next download start from byte 0 instead of resuming.
		File part=new File(tmpFile);
		if(part.exists())
			part.delete();
		
		pb.setVisibility(View.INVISIBLE);
		tv.setVisibility(View.INVISIBLE);
		if(isInstalled)
		{
		dosth.setText("启动");
		dosth.setOnClickListener(new PlayGameListener());
		}
		else
		{
		dosth.setText("免费安装");
		dosth.setOnClickListener(new DownGameListener());
		}
		lo_download.setVisibility(View.INVISIBLE);
		for(int i=0;i<starview.length;i++)
    	{
			starview[i].setVisibility(View.VISIBLE);
    	}
	}
	
	/**
	 * The button returns to download. The installer's outcome is unknown here, and GetBroadcast
	 * switches the button to launch later.
	 */
	public void downloadOk()
	{
		pb.setVisibility(View.INVISIBLE);
		tv.setVisibility(View.INVISIBLE);
		if(isInstalled && upDataView!=null)
		{
			upDataView.setVisibility(View.INVISIBLE);
		}
		lo_download.setVisibility(View.INVISIBLE);
	  	for(int i=0;i<starview.length;i++)
	  	{
		  starview[i].setVisibility(View.VISIBLE);
		}
		dosth.setText("免费安装");
		dosth.setOnClickListener(new DownGameListener());
	}
	int downLoadFileSize;
	int fileSize;
	String tmpFile;
	String filePath;
	File file;
	int gid;

	public void downLoad() {
		int gnameLoc = map.get("gameaddr").toString().lastIndexOf("/") + 1;
		String downLoadName = map.get("gameaddr").toString()
				.substring(gnameLoc);
		downLoad(map.get("gameaddr").toString(), downLoadName);
	}

	
	DownFileThread dft;
	/**
	 * Records the file name, ensures the target directory exists and builds the final path. It
	 * then either installs an existing file or starts a new thread.
	 */
	public void downLoad(String addr, String filename) {
		this.gname = filename;
		String path = (Environment.getExternalStorageDirectory() + "/SHLGameBox/");
		File dir = new File(path);
		if (!dir.exists()) {
			// mkdir creates only the last directory level.
			dir.mkdir();
		}

		filePath = Environment.getExternalStorageDirectory() + "/SHLGameBox/" + filename;

		file = new File(filePath);

		// already downloaded: install straight away
		if (file.exists()) 		{
			if(isInstalled && upDataView!=null)
			{
				upDataView.setVisibility(View.INVISIBLE);
			}
			InstallGame(file);

			for(int i=0;i<starview.length;i++) 
			{
				starview[i].setVisibility(View.VISIBLE);	
			}
			dosth.setText("免费安装");
			dosth.setOnClickListener(new DownGameListener());
			CommFun.updateListView();
			return;
		}

		for (int i = 0; i < starview.length; i++) 		{
			starview[i].setVisibility(View.INVISIBLE);
		}	
		dosth.setText("取消");		
		dosth.setOnClickListener(new DownCancel());
		// The download path is formed the same way as the icon path, by dropping the first
		// character.
		url = "http://gamebox.example/uchome" + addr.substring(1);
		pb = (ProgressBar)gameDetail.findViewById(MyR.getId("gb_m_p_download"));
		tv = (TextView)gameDetail.findViewById(MyR.getId("gb_m_t_download"));	
		lo_download.setVisibility(View.VISIBLE);
		pb.setVisibility(View.VISIBLE);
		tv.setVisibility(View.VISIBLE);
		pb.setProgress(0);	
		tv.setText("0%");
		// Each download gets its own thread; dft is the reference downloadCancle uses to stop it.
		dft = new DownFileThread(url, filePath);
		dft.start();
	}
	
	class DownCancel implements View.OnClickListener {
		public void onClick(View v) {
			downloadCancle();
		}
	}
	
	class DownFileThread extends Thread {
		boolean isPause;
		boolean isCancel;
		String url;
		String filePath;

		public DownFileThread(String url, String filePath) {
			this.isPause = false;
			this.isCancel = false;
			this.url = url;
			this.filePath = filePath;
		}

		public void run() {
			try {
				down_file(url, filePath);
			} catch (Exception e) {

				e.printStackTrace();
				Message msg = new Message();
				msg.what = -1;
				msg.getData().putString("error", "下载失败：" + e.getMessage());
				// the game's page, while it is open, tells the user and puts both back
				(infoHandler != null ? infoHandler : handler).sendMessage(msg);
			}

		}

		/**
		 * 分段下载
		 * 
		 * @param url
		 * @param filename
		 * @throws IOException
		 */
		public void down_file(String url, String filename) throws IOException {

			// Stored in the outer field so that downloadCancle can delete the same file.
			tmpFile = filename + ".tmp";
			int mCurSize = 0;
			downLoadFileSize = 0;
			// Mode "rw" creates the file if it is missing, so the exists check below always
			// passes, and a new file has length 0.
			RandomAccessFile fos = new RandomAccessFile(tmpFile, "rw");

			File tmpfile = new File(tmpFile);
			if (tmpfile.exists()) {
				downLoadFileSize = (int) fos.length();
				mCurSize = downLoadFileSize;
			}
			fos.seek(mCurSize);
			URLConnection conn = new URL(url).openConnection();
			conn.setAllowUserInteraction(true);

			// resume from the bytes already in the temp file
			conn.setRequestProperty("RANGE", "bytes=" + mCurSize + "-");
			conn.connect();
			InputStream is = conn.getInputStream();
			if (mCurSize > 0 && conn.getHeaderField("Content-Range") == null) {
				// the server sent the whole file: write it from the start
				fos.setLength(0);
				downLoadFileSize = 0;
			}
			fileSize = conn.getContentLength();
			// Worked example: 4000 bytes are already held and the server reports 6000 remaining,
			// giving a total of 10000. An unknown length with nothing held gives -1 and throws.
			fileSize = fileSize + downLoadFileSize;
			if (fileSize <= 0)
				throw new RuntimeException("无法获知文件大小 ");
			if (is == null)
				throw new RuntimeException("stream is null");

			byte[] buf = new byte[1024];
			sendMsg(0);
			// Cancellation is checked only between 1024-byte reads. A pause blocks in wait() until
			// OnContinue or OnManager notifies.
			while (!isCancel) {
				synchronized (this) {
					if (isPause) {
						try {
							wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				int numread = is.read(buf);
				if (numread == -1) {
					break;
				}
				fos.write(buf, 0, numread);
				downLoadFileSize += numread;
				// Code 1 is sent after every chunk, so the UI updates at most once per 1024 bytes.
				sendMsg(1);
			}
			if(isPause==false)
			{
				// The target is the outer field file, set by downLoad before this thread starts.
				tmpfile.renameTo(file);
				sendMsg(2);
			}
			try {
				is.close();
				fos.close();
			} catch (Exception ex) {
				Log.e("tag", "error: " + ex.getMessage(), ex);
			}

		}

		public void OnPause() {
			synchronized (this) {
				isPause = true;
			}
		}

		public void OnContinue() {
			synchronized (this) {
				isPause = false;
				this.notify();
			}
		}

		/**
		 * Toggles between paused and running, waking the loop when it resumes.
		 */
		public void OnManager() {
			synchronized (this) {
				if (isPause) {
					isPause = false;
					this.notify();
				} else
					isPause = true;
			}

		}
	}

	class GetBroadcast extends BroadcastReceiver {

		private IntentFilter mIntentFilter = new IntentFilter();

		/**
		 * Registers in the constructor. The receiver unregisters itself on the first
		 * ACTION_PACKAGE_ADDED it receives, for any package, without checking packageName.
		 */
		public GetBroadcast(Context context) {
			mIntentFilter.addDataScheme("package");
			mIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			context.registerReceiver(this, mIntentFilter);
		}

		public void unregisterReceiver(Context context) {
			context.unregisterReceiver(this);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				dosth.setText("启动");
				dosth.setOnClickListener(new PlayGameListener());
				unregisterReceiver(context);
				
			}
		}

	}

	/**
	 * Each call registers a new receiver, then opens the APK with ACTION_VIEW and the
	 * package-archive MIME type. FLAG_ACTIVITY_NEW_TASK is added to the intent.
	 */
	public void InstallGame(File file) {
		new GetBroadcast(mContext);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		gameBoxMain.startActivity(intent);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs on the looper of the thread that built this GameBar, so the view updates here
			// happen on that thread.
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					// Code 0 sets the maximum and then falls through to show the current
					// percentage.
					pb.setMax(fileSize);
					pb.setProgress(downLoadFileSize);
					// fall through to show the current percentage
				case 1:
					pb.setProgress(downLoadFileSize);
					// Multiplying as long avoids int overflow, which would occur for files over
					// about 21 MB. Worked example: 2500 of 10000 bytes shows 25%.
					long result = (downLoadFileSize * 100L) / fileSize;
					tv.setText(result + "%");
					break;
				case 2:
					
					downloadOk();
					InstallGame(file);
					CommFun.updateListView();
					break;
				case -1:
					String error = msg.getData().getString("error");
					Toast.makeText(gameBoxMain, error, Toast.LENGTH_LONG).show();
					downloadCancle();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
 
	/**
	 * Always notifies the row's own handler and also infoHandler when it is set. Separate Message
	 * objects are needed because one Message can be queued only once.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
		sendMsg(flag,infoHandler);
	}

	/**
	 * A null handler is skipped, so callers need not check infoHandler themselves.
	 */
	public void sendMsg(int flag, Handler handler) {
		if (handler != null) {
			Message msg = new Message();
			msg.what = flag;
			handler.sendMessage(msg);
		}
	}

	public Handler getInfoHandler() {
		return infoHandler;
	}

	public void setInfoHandler(Handler infoHandler) {
		this.infoHandler = infoHandler;
	}

	public boolean isInstalled() {
		return isInstalled;
	}

	public void setInstalled(boolean isInstalled) {
		this.isInstalled = isInstalled;
	}

}
