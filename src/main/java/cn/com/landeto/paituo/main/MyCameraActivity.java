/*
 * Runs a capture screen: when the preview surface is created the camera is opened, configured and
 * previewed, and a Layer draws a 4:3 framing rectangle over it. A tap on camera_take disables the
 * button and starts auto focus, whose callback takes the picture. jpegCallback then saves the full
 * JPEG and a 90-degree-rotated crop of the frame area to timestamped files, returns the crop's
 * path as the result and finishes. initCamera must run before a capture because it fills
 * picSizeWidth and picSizeHeight, which the crop scaling reads. surfaceDestroyed releases the
 * camera and clears mPreviewRunning so the next surfaceCreated opens it again.
 */
package cn.com.landeto.paituo.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.FileUtil;
import cn.com.landeto.paituo.vertical.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class MyCameraActivity extends RootActivity  implements SurfaceHolder.Callback {
	// 自定义的surface
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private Camera mCamera;
	/**
	 * True between a successful startPreview in initCamera and surfaceDestroyed or resetCamera;
	 * initCamera opens and configures the camera only while it is false.
	 */
	private boolean mPreviewRunning = false;
	private static String TAG = "MyCameraActivity";
	private RelativeLayout cameraLayout;
	private Button camera_take;
	private Button camera_next;
	/**
	 * Full-size and cropped captures, both in the default camera directory with the creation time
	 * in the name; the different suffixes keep the two names apart even if both calls read the
	 * same millisecond.
	 */
	private File camemraTempFile;
	private File cutTempFile;
	private boolean isTaked; 
	private float screenWidth;
	private float screenHeight = 0;
	/**
	 * Picture size in effect after initCamera's setParameters, used to map the screen coordinates
	 * of frameRect onto the captured bitmap.
	 */
	private int picSizeWidth;
	private int picSizeHeight = 0;
	/**
	 * Left, top, right and bottom of the framing rectangle in screen pixels, as built by
	 * getFrameRect.
	 */
	private float[] frameRect;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycamera);
		// The directory is created if missing so the FileOutputStreams in jpegCallback have
		// somewhere to write.
		String path = FileUtil.getDefaultCaremaPath();
		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}
		camemraTempFile = new File(path+"/"+System.currentTimeMillis()+"camera.jpg");
		cutTempFile = new File(path+"/"+System.currentTimeMillis()+"temp.jpg");
		mSurfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
		cameraLayout = (RelativeLayout)findViewById(R.id.camera_layout);
		// The overlay is added on top of the preview inside camera_layout.
		cameraLayout.addView(new Layer(this));
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		// Must run after screenWidth and screenHeight are set, because getFrameRect reads them. Layer is
		// added earlier, but it draws only after onCreate returns, by which time frameRect is
		// filled.
		frameRect = getFrameRect();

		
		
		camera_take = (Button)findViewById(R.id.camera_take);
		camera_next = (Button)findViewById(R.id.camera_next);
		mSurfaceHolder = mSurfaceView.getHolder();
		// The camera is opened only from surfaceCreated, so registering the callback here starts
		// nothing camera-related yet.
		mSurfaceHolder.addCallback(this);
		// 设置该Surface自己不维护缓冲。
		mSurfaceHolder.setFixedSize(176, 144);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		camera_take.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				takePicture();
			}
			
		});
		camera_next.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
	}

	
	

	/**
	 * Overlay that draws the white frame rectangle from frameRect. Its thread exists only to request
	 * a single redraw.
	 */
	class Layer extends View implements Runnable{
		// 声明一个画笔对象
		private Paint mPaint = null;

		public Layer(Context context){
			super(context);
			mPaint = new Paint();
			// 启动线程请求重绘画框
			Thread th = new Thread(this);
			th.start();
		}

		@Override
		public void onDraw(Canvas canvas){
			super.onDraw(canvas);

			mPaint.setAntiAlias(true);
			mPaint.setStyle(Paint.Style.STROKE);//设置画笔类型为非实心
			mPaint.setColor(Color.WHITE);
			// Coordinates come straight from frameRect, so the rectangle is drawn in screen
			// pixels; the paint settings are reapplied on every draw.
			canvas.drawRect(frameRect[0], frameRect[1], frameRect[2], frameRect[3], mPaint);
		}

		@Override
		public void run() {
			// postInvalidate may be called off the UI thread, so this schedules one redraw on the
			// UI thread.
			postInvalidate();
		}
	}

	@Override  
	public void onConfigurationChanged(Configuration newConfig) {  
		super.onConfigurationChanged(newConfig);  
	} 
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.i(TAG, "surfaceChanged is running........");
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// 调用初始化方法
		Log.i(TAG, "surfaceCreated is running........");
		initCamera();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releasing here frees the camera for other apps; nulling it keeps takePicture from
		// calling into a released object.
		if(mCamera != null) {
			// 停止预览
			mCamera.stopPreview();
			// 释放Camera对象
			mCamera.release();
			mCamera = null;
		}
		mPreviewRunning = false;
	}

	private void initCamera() {
		Log.i(TAG, "initCamera() is running........");

		// Camera.open() returns null on a device without a back-facing camera, and an open failure
		// is only logged; in both cases the null check below skips setup.
		if(!mPreviewRunning ) {
			Log.i(TAG, "if true initCamera() is running........");
			try {
				// 打开摄像头
				mCamera = Camera.open();
			} catch(Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}

		if(null != mCamera  && !mPreviewRunning) {

			try {
				Camera.Parameters p = mCamera.getParameters();
				List<Camera.Size> sizes=p.getSupportedPreviewSizes();
				p.getPreviewSize();
				if (sizes != null){
					for (int i=0;i<sizes.size();i++){
						Log.i(TAG, "PreviewSize="+sizes.get(i).height+"/"+sizes.get(i).width);
					}
				}
				sizes=p.getSupportedPictureSizes();
				if (sizes != null){
					for (int i=0;i<sizes.size();i++){
						Log.i(TAG, "PictureSizes="+sizes.get(i).height+"/"+sizes.get(i).width);
					}
				}
				// 640x480 and auto focus are set only where the camera has them, since it refuses
				// the parameters otherwise; else it keeps its own.
				Camera.Size vga = mCamera.new Size(640, 480);
				if (p.getSupportedPreviewSizes() != null && p.getSupportedPreviewSizes().contains(vga))
					p.setPreviewSize(640, 480);
				if (p.getSupportedPictureSizes() != null && p.getSupportedPictureSizes().contains(vga))
					p.setPictureSize(640, 480);
				// Read back after the optional 640x480 request, so these hold either 640x480 or
				// the camera's own default. With 640x480 on an 800x480 screen, jpegCallback scales
				// x by 0.8 and y by 1.0.
				Camera.Size picsize=p.getPictureSize();
				picSizeWidth = picsize.width;
				picSizeHeight = picsize.height;
				p.setPictureFormat(PixelFormat.JPEG);
				p.set("orientation", "portrait"); 
				// 设置对焦方式
				if (p.getSupportedFocusModes() != null && p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO))
					p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				p.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
				// If the camera rejects the parameters, setParameters throws and the catch below
				// skips starting the preview, so the button is not enabled.
				mCamera.setParameters(p);
				mCamera.setPreviewDisplay(mSurfaceHolder);

				mCamera.startPreview();
				mPreviewRunning = true;
				// Turns back on the button that takePicture disables.
				camera_take.setEnabled(true);

				Log.i(TAG, "startPreview");
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void resetCamera() {
		// Stops the preview only; the camera object stays open.
		if(null != mCamera  && mPreviewRunning) {
			mCamera.stopPreview();
			Log.i(TAG, "stopPreview");
			mPreviewRunning = false;
		}
	}

	// autoFocus auto-focus the camera; the button stays off until the preview starts again, so a
	// second tap starts no second capture while one is under way
	private void takePicture() {
		
		if(null != mCamera) {
			camera_take.setEnabled(false);
			mCamera.autoFocus(autoFocusCallback);
		}
	}
	
	// 获取取景框的左、上、右、下坐标值
	private float[] getFrameRect() {
		// Keeps a 20-pixel margin at top and bottom, makes the width 4/3 of the remaining height
		// and centres it horizontally. On an 800x480 screen: height 440, width 586.67, left
		// 106.67, right 693.33, top 20, bottom 460.
		float nums[]=new float[4];
		float top=20;
		float bottom = screenHeight-top;
		//宽高比例为4：3
		float width = (screenHeight-2*top)/3*4;
		float left = (screenWidth-width)/2;
		float right = left+width;
		nums[0] = left;
		nums[1] = top;
		nums[2] = right;
		nums[3] = bottom;
		
		return nums;
	}

	// 保存原图和按取景框裁剪后的照片
	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			Log.i(TAG, "jpegCallback is running........");
			// The crop is frameRect scaled from screen to picture pixels, and the matrix rotates
			// it 90 degrees. With the 800x480 screen and 640x480 picture above: x =
			// round(106.67*0.8) = 85, y = 20, width 469, height 440, giving a 440x469 portrait
			// bitmap.
			Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
			float wScale = (float)picSizeWidth/screenWidth;
			float hScale = (float)picSizeHeight/screenHeight;
			Matrix matrix = new Matrix();
			matrix.setRotate(90);
			Bitmap cropped = Bitmap.createBitmap(bm, Math.round(frameRect[0]*wScale), Math.round(frameRect[1]*hScale), Math.round((frameRect[2]-frameRect[0])*wScale), Math.round((frameRect[3]-frameRect[1])*hScale), matrix, false);
			try {
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(camemraTempFile));
				// Both bitmaps are compressed before either is recycled, since a recycled bitmap
				// can no longer be written.
				bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				BufferedOutputStream croppedOut = new BufferedOutputStream(new FileOutputStream(cutTempFile));
				cropped.compress(Bitmap.CompressFormat.JPEG, 100, croppedOut);
				croppedOut.flush();
				croppedOut.close();
				bos.flush();
				bos.close();
				bm.recycle();
				cropped.recycle();
				isTaked=true;
				if(isTaked){
					// The caller gets RESULT_OK with cameraData true and imgPath pointing at the
					// cropped file, not the full one.
					Intent intent = new Intent();
					intent.putExtra("cameraData", true);
					intent.putExtra("imgPath", cutTempFile.getPath());
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				else{
					
					CommonUtils.T(MyCameraActivity.this, R.string.no_camera);
				}
			} catch (Exception e) {
			e.printStackTrace();
			// After a write failure the camera is released here, and surfaceDestroyed later finds
			// it null.
			mCamera.release();
			mCamera = null;
			}
		}
	};

	//错误处理
	private Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {
		@Override
		public void onError(int error, Camera camera) {
			CommonUtils.T(MyCameraActivity.this, R.string.camera_error);

		}
	};
	
	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

		@Override
		public void onShutter() {

			Log.i(TAG, "onShutter is running........");
		}

	};
	private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {

		public void onPictureTaken(byte[] data, Camera camera) {

			Log.i(TAG, "rawCallback is running........");
		}

	};
	private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

		public void onAutoFocus(boolean success, Camera camera) {

			Log.i(TAG, "success = " + success);
			// Takes the picture whether or not focusing succeeded; of the three callbacks only the
			// JPEG one does work, while the shutter and raw ones only log.
			mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
		}
	};

	

}
