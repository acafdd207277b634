/*
 * Shows one album picture full screen and lets the user pinch to zoom, drag, snap the picture to
 * the screen's width or height, and step to the previous or next picture of an album list.
 * onCreate reads the photo, album list and album picture from the intent extras, builds an empty
 * RelativeLayout and starts LoadPicThread behind a progress dialog. That thread finds the photo
 * record (cache first, then server) and gets the bitmap from a local cache or by download. It then
 * computes the fitted size and gaps, starts CommitThread and posts what 1 or 0 to mHandler, which
 * on the main thread adds the image, buttons and ad layout. Touches on the layout or the activity
 * go to CustomImageView. Its move and scale methods share the drag, zoom and last-touch fields and
 * reposition the view by setting its frame directly.
 */
package cn.com.landeto.paituo.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.landeto.paituo.bean.AlbumPic;
import cn.com.landeto.paituo.bean.AlbumPicList;
import cn.com.landeto.paituo.bean.Photo;
import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.FileUtil;
import cn.com.landeto.paituo.util.HttpDownloader;
import cn.com.landeto.paituo.util.JsonParse;
import cn.com.landeto.paituo.util.MyConnErrorException;
import cn.com.landeto.paituo.vertical.R;

import com.androidquery.AQuery;
import com.guohead.sdk.GuoheAdLayout;
import com.guohead.sdk.GuoheAdManager;
import com.guohead.sdk.GuoheAdStateListener;

import dalvik.system.VMRuntime;

import java.io.File;

/**
 * 显示标准大图Activity
 */
public class ViewBigPicActivity extends RootActivity implements GuoheAdStateListener {
    private static final String TAG = "ViewBigPicActivity";
    /**
     * Static, but recomputed in each onCreate as half the screen width; pinch-shrinking stops once
     * the view is no wider than half of this value, so a 480 px wide screen gives 240 here and a
     * 120 px floor.
     */
    private static float WIDTH_MIN; // 缩小时判断图片宽度下限的基准值
    /**
     * Makes the root layout fill the whole window.
     */
    private final RelativeLayout.LayoutParams LP_FF = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT); // 填充控件的RelativeLayout
    /**
     * Used as the ad layout's view id so the back and detail buttons can be placed BELOW it.
     */
    private final int GUOHEID = 9; // 广告控件的id
    private CustomImageView imageView; // 图片控件

    private float afterLenght; // 两触点当前的距离
    private float beforeLenght; // 两触点上一次的距离

    /**
     * Stays 0 unless the bitmap is relatively taller than the screen; then it is half the
     * horizontal space left beside the fitted image.
     */
    private int gapWidth; // 放大过程中图片左右两边与屏幕左右两边缝隙
    /**
     * Set only when the bitmap is relatively wider than the screen: a 1000x1000 bitmap on a
     * 480x800 screen gives a fitted height of 480 and a gap of (800 - 480) / 2 = 160.
     */
    private int gapHeight; // 放大过程中图片上下两边与屏幕上下两边缝隙
    private int screenWidth; // 屏幕宽度
    private int screenHeight; // 屏幕高度
    /**
     * Fitted display width computed by LoadPicThread, not the bitmap's own width; the match-width
     * and match-height buttons and the snap-back frames all derive their sizes from the ratio
     * imageWidth / imageHeight.
     */
    private int imageWidth; // 图片宽度
    private int imageHeight; // 图片高度
    private float density; // 屏幕密度

    private RelativeLayout layout; // 显示控件

    private float beforeX; // 上一次触点的X坐标
    private float beforeY; // 上一次触点的Y坐标
    private float afterX; // 当前触点的X坐标
    private float afterY; // 当前触点的Y坐标
    /**
     * Shared by moveWithFinger and scaleWithFinger: a pinch move clears isDrag and sets isZoom,
     * and a finger lift during a pinch clears isZoom again.
     */
    private boolean isDrag; // 拖动状态,true为拖动未完成，false为拖动已完成
    private boolean isZoom = false; // 缩放状态,true为缩放未完成，false为缩放已完成
    private AlbumPicList albumPicList;
    private AlbumPic albumPic;
    private ProgressDialog mProgressDialog;
    private Photo photo;
    private String picurl;
    /**
     * Decoded by LoadPicThread on its worker thread and read by mHandler only after that thread
     * posts its message, which happens after the assignment.
     */
    private Bitmap bm;
    
    /**
     * Assigned anew in mHandler for each message it handles; only the instance built while
     * handling a successful load is added to the layout.
     */
    private GuoheAdLayout adLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the Dalvik heap target utilization to 75% before the large bitmap is decoded; this
        // is a platform-internal API under dalvik.system.
        VMRuntime.getRuntime().setTargetHeapUtilization(0.75f);// 内存

        // Created before loading so both touch handlers can read its bounds; it joins the layout
        // only once the bitmap arrives, so until then its bounds are all 0 and the
        // inside-the-image test never passes.
        imageView = new CustomImageView(this);
        imageView.setBackgroundResource(R.color.transparent_background);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        imageView.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels,dm.heightPixels));
        // Extras may carry a ready Photo, an AlbumPicList for paging, and the AlbumPic being
        // shown; when photo is null LoadPicThread fetches it through albumPic.
        Bundle bundle = getIntent().getExtras();
        photo = (Photo) bundle.get("photo");
        albumPicList = (AlbumPicList) bundle.get("AlbumPicList");
        albumPic = (AlbumPic) bundle.get("AlbumPic");
        // Shows the progress dialog and starts the loader thread; the dialog is dismissed in
        // mHandler whatever the result.
        loadProgress();

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
        WIDTH_MIN = (float) screenWidth / 2;

        layout = new RelativeLayout(this);
        layout.setBackgroundResource(R.drawable.image_background);
        layout.setLayoutParams(LP_FF);
        // Events inside the image view's current bounds go to scaleWithFinger with two pointers or
        // moveWithFinger with one; returning true keeps this layout receiving the rest of the
        // gesture.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getY() > imageView.getTop() && event.getY() < imageView.getBottom() && event.getX() > imageView.getLeft()  && event.getX() < imageView.getRight() ) {
                    if (event.getPointerCount() == 2) {
                        imageView.scaleWithFinger(event);
                    } else if (event.getPointerCount() == 1) {
                        imageView.moveWithFinger(event);
                    }   
                }
                // Lift events are passed on so the image can snap back. getAction() is compared
                // unmasked, so ACTION_POINTER_UP matches here only when pointer index 0 is lifted;
                // lifting the other finger inside the image still reaches scaleWithFinger through
                // the two-pointer branch, since a pointer-up event still counts both pointers.
                if (event.getAction() == MotionEvent.ACTION_POINTER_UP || event.getAction() == MotionEvent.ACTION_UP) {
                    imageView.scaleWithFinger(event);
                }
                return true;
            }
        });
        setContentView(layout);
    }

    /**
     * 加载进度条
     * 
     */
    public void loadProgress() {
        mProgressDialog = CommonUtils.loadProgressDialog(this, this.getString(R.string.loading_base_pic));
        mProgressDialog.show();
        new Thread(new LoadPicThread()).start();
    }

    /**
     * Runs off the main thread, so it only sets fields and ends by posting one message: what 1
     * when a bitmap was obtained, 0 when it is null or any exception occurred.
     */
    class LoadPicThread implements Runnable {
        @Override
        public void run() {
            Message message = new Message();
            try {
                if (photo == null) {
                    // photoCache is a static map on ViewPhotoDetailActivity keyed by picture id; a
                    // hit skips the network request for the photo record.
                    if (ViewPhotoDetailActivity.photoCache.containsKey(albumPic.getPicId())) {
                        photo = ViewPhotoDetailActivity.photoCache.get(albumPic.getPicId());
                    } else {
                        StringBuffer url = new StringBuffer("http://landeto.example/uchome/phone.php?uid={?}&do=pic&view=standard&picid=");
                        url.append(albumPic.getPicId());
                        HttpDownloader httpDownloader = new HttpDownloader();
                        // The {?} placeholder in the query is replaced with the uploader's uid
                        // before the request, and deviceId is passed to the downloader alongside.
                        String result = httpDownloader.download(url.toString().replace("{?}", albumPic.getUid()+""), deviceId);
                        // A reply that begins with a JSON message field is taken as an error
                        // reply; photo stays null and nothing is cached, so a later visit asks the
                        // server again.
                        if(result.startsWith("{\"message\":")){
                            photo = null;
                        }else{
                            photo = new JsonParse().parseJsonForPhoto(result);
                            ViewPhotoDetailActivity.photoCache.put(albumPic.getPicId(), photo);
                        }
                    }
                }
                // Without a photo record, the album picture's own file path is used as the image
                // path.
                if(photo != null){
                    picurl = photo.getPicurl();
                }else{
                    picurl = albumPic.getFilePath();
                }
                AQuery aq=new AQuery(ViewBigPicActivity.this);
                // The AQuery file cache is checked first by the full image URL; a cached file is
                // decoded through FileUtil.resizeBitmap, otherwise FileUtil.getBitMap fetches the
                // image into the sdcard photo folder under the picture id.
                File file=aq.getCachedFile(new StringBuffer("http://landeto.example/uchome/").append(picurl).toString()); 
                if((file!=null)&&(file.exists())){
                    bm = FileUtil.resizeBitmap(file);
                }else{
                    String savePath = FileUtil.getSdcardImagesPath("/photo");
                    bm = FileUtil.getBitMap(new StringBuffer("http://landeto.example/uchome/").append(picurl).toString(), albumPic.getPicId(), savePath);
                }
                if (null != bm) {
                    Log.v("Main", "dispose after" + bm.getRowBytes() +"、宽/高==="+bm.getWidth() + "/" + bm.getHeight());
                    message.what = 1;

                    // Fits the bitmap inside the screen keeping its ratio, using the smaller scale
                    // factor. For a 1000x1000 bitmap on 480x800, scaleWidth 0.48 is below
                    // scaleHeight 0.8, so imageWidth stays 480, imageHeight becomes 480 and
                    // gapHeight is 160. Equal factors leave both sizes at the screen size and both
                    // gaps at 0.
                    int width = bm.getWidth();
                    int height = bm.getHeight();

                    imageWidth = screenWidth;
                    imageHeight = screenHeight;

                    float scaleWidth = (float) screenWidth / width;
                    float scaleHeight = (float) screenHeight / height;

                    if (scaleWidth > scaleHeight) {
                        imageWidth = (int) (width * scaleHeight);
                        gapWidth = (screenWidth - imageWidth) / 2;
                    } else if (scaleWidth < scaleHeight) {
                        imageHeight = (int) (height * scaleWidth);
                        gapHeight = (screenHeight - imageHeight) / 2;
                    }
                } else {
                    message.what = 0;
                }
                // CommitThread is started after every load that raised no exception, even when bm
                // is null; its outcome does not affect this screen.
                new Thread(new CommitThread()).start();
            } catch (Exception e) {
                message.what = 0;
                CommonUtils.writeLog(e);
            }
            // Posted last so every field written above is already set when mHandler reads it.
            mHandler.sendMessage(message);
        }
    }

    /**
     * 自定义控件无放大缩小过渡
     * 
     */
    class CustomImageView extends ImageView {
        /**
         * Each pinch step grows or shrinks the view by 6% of its current width and height on every
         * side, e.g. 28 px per side for a 480 px wide view (480 * 0.06 = 28.8, truncated).
         */
        private final float scale = 0.06F;

        public CustomImageView(Context context) {
            super(context);
            // onCreate replaces this background with a transparent one right after construction.
            this.setBackgroundResource(R.color.Zenvatra_blue);

        }

        /**
         * 移动图片控件的位置
         * 
         * @param x
         *            水平偏移量
         * @param y
         *            垂直偏移量
         */
        public void setLocation(int x, int y) {

            // Shifts all four edges by the same offsets, so the size is kept and only the position
            // changes.
            int l = this.getLeft() + x;
            int t = this.getTop() + y;
            int r = this.getRight() + x;
            int b = this.getBottom() + y;
            this.setFrame(l, t, r, b);

        }

        /**
         * 带动画地设置图片显示区域
         * 
         * @param l
         *            左边界
         * @param t
         *            上边界
         * @param r
         *            右边界
         * @param b
         *            下边界
         */
        public void resetSize(int l, int t, int r, int b) {
            // The animation is attached before the new frame is set so the jump to the new bounds
            // is shown with the zoom_enter animation.
            this.setAnimation(AnimationUtils.loadAnimation(ViewBigPicActivity.this, R.anim.zoom_enter));
            this.setFrame(l, t, r, b);
        }

        /**
         * 动态改变图片显示大小
         * 
         * @param temp
         *            放大或缩小的比例
         * @param flag
         *            判断是放大还是缩小，flag为0放大，1为缩小
         */
        private void setScale(float temp, int flag) {
            // Growing moves each edge out by temp times the current size, so a 480x480 view
            // becomes 536x536 after one step. Shrinking moves each edge in by the amount computed
            // from the current size, so 536 shrinks by 32 per side to 472 rather than back to 480.
            if (flag == 0) {
                this.setFrame(this.getLeft() - (int) (this.getWidth() * temp), this.getTop() - (int) (this.getHeight() * temp),
                        this.getRight() + (int) (this.getWidth() * temp), this.getBottom() + (int) (this.getHeight() * temp));

            } else {
                this.setFrame(this.getLeft() + (int) (this.getWidth() * temp), this.getTop() + (int) (this.getHeight() * temp),
                        this.getRight() - (int) (this.getWidth() * temp), this.getBottom() - (int) (this.getHeight() * temp));
            }
        }

        /**
         * 重画图片 if you use super, the bit map in ImageView's display is first
         * drawn on the canvas, so than you can draw other things.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Rect rec = canvas.getClipBounds();
            rec.bottom--;
            rec.right--;
            Paint paint = new Paint();
            paint.setColor(Color.DKGRAY);
            paint.setStyle(Paint.Style.STROKE);
        }

        /**
         * 手指拖动控制图片移动 if you use this, you can bolt image position when you
         * touch the screen
         * 
         * @param event
         */
        public void moveWithFinger(MotionEvent event) {
            // Uses the unmasked action, so it reacts to single-pointer DOWN, MOVE and UP events.
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                beforeX = event.getX();
                beforeY = event.getY();
                break;
            }
            // Drags only when the view exceeds the screen on at least one axis; the offset is the
            // finger movement since the previous event, and the stored position is updated even
            // when nothing moves, so a later drag does not jump.
            case MotionEvent.ACTION_MOVE: {
                isDrag = true;
                afterX = event.getX();
                afterY = event.getY();

                if (imageView.getWidth() > screenWidth || imageView.getHeight() > screenHeight) {
                    setLocation((int) (afterX - beforeX), (int) (afterY - beforeY));
                }
                beforeX = afterX;
                beforeY = afterY;
                break;

            }
            case MotionEvent.ACTION_UP: {
                if (isDrag && !isZoom) {
                    if (!(imageView.getLeft() >= 0 || imageView.getRight() <= screenWidth || imageView.getTop() >= 0 || imageView.getBottom() <= screenHeight)) {

                    }
                }
                // After a drag of an oversized view, edges are pulled back. If the bottom sits at
                // or above imageHeight, the view is shifted so its bottom meets the screen bottom,
                // and the right edge is handled the same way against imageWidth. E.g. a bottom of
                // 400 on an 800 px screen gives a gap of -400 and a shift down by 400.
                if ((imageView.getWidth() > screenWidth || imageView.getHeight() > screenHeight)) {
                    if (this.getBottom() <= imageHeight) {
                        int gap = this.getBottom() - screenHeight;
                        this.setFrame(this.getLeft(), this.getTop() - gap, this.getRight(), this.getBottom()- gap);
                    }
                    if (this.getRight() <= imageWidth) {
                        int gap = this.getRight() - screenWidth;
                        this.setFrame(this.getLeft() - gap, this.getTop(), this.getRight()- gap, this.getBottom());
                    }
                    // The top and left checks run after the bottom and right ones, so when both
                    // edges of an axis need pulling the view ends aligned to the top or left; e.g.
                    // a top of 30 is shifted up by 30 to 0.
                    if (this.getTop() >= 0) {
                        int gap = this.getTop();
                        this.setFrame(this.getLeft(), this.getTop() - gap, this.getRight(), this.getBottom()
                                - gap);
                    }
                    if (this.getLeft() >= 0) {
                        int gap = this.getLeft();
                        this.setFrame(this.getLeft() - gap, this.getTop(), this.getRight() - gap, this.getBottom());
                    }
                }
                break;
            }
            }

        }

        /**
         * 手指控制图片放大缩小 if you use this, you can scale image when you two fingers
         * touch the screen
         * 
         * @param event
         */
        public void scaleWithFinger(MotionEvent event) {
            // Distance between pointer 0 and pointer 1, used as the pinch length; 0 when one finger
            // is left, as on the ACTION_UP that the touch handlers also pass here.
            float moveX = event.getPointerCount() > 1 ? event.getX(1) - event.getX(0) : 0;
            float moveY = event.getPointerCount() > 1 ? event.getY(1) - event.getY(0) : 0;

            // Masked action so ACTION_POINTER_UP is recognised whichever finger is lifted.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                Log.i(TAG, "ACTION_DOWN......");
                beforeLenght = (float) Math.sqrt((moveX * moveX + moveY * moveY));
                break;

            }
            // When a finger is lifted and the view is not wider than screenWidth - gapWidth, the
            // pinch ends and the view snaps to the fit-height frame. That frame is screenHeight *
            // imageWidth / imageHeight wide, centered horizontally and full height; for a 480x480
            // fitted image on 480x800 it runs from -160 to 640.
            case MotionEvent.ACTION_POINTER_UP: {
                Log.i(TAG, "ACTION_POINTER_UP......");
                if (!(imageView.getWidth() > screenWidth - gapWidth  && imageView.getWidth() > screenWidth - gapWidth )) {
                    isZoom = false;
                    int tempImageWidth = screenHeight * imageWidth / imageHeight;
                    this.setFrame((screenWidth - tempImageWidth) / 2, 0,
                            screenWidth - (screenWidth - tempImageWidth) / 2, screenHeight);

                }
                break;

            }

            case MotionEvent.ACTION_UP: {
                Log.i(TAG, "ACTION_UP......");
                // On the last lift the view snaps to the same fit-height frame unless it is both
                // wider than screenWidth - gapWidth and taller than screenHeight - gapHeight; with
                // gaps 0 and 160 on 480x800 it must exceed 480 by 640 to keep its size.
                // moveWithFinger has already run for this event when the touch was inside the
                // image.
                if (!(imageView.getWidth() > screenWidth - gapWidth  && imageView.getHeight() > screenHeight - gapHeight)) {
                    int tempImageWidth = screenHeight * imageWidth / imageHeight;
                    this.setFrame((screenWidth - tempImageWidth) / 2, 0,
                            screenWidth - (screenWidth - tempImageWidth) / 2, screenHeight);

                }
                break;

            }

            // Each move only compares the finger distance with the previous one: any increase
            // grows the view one step and any decrease shrinks it one step while it is wider than
            // WIDTH_MIN / 2. The pinch's speed and distance do not change the step size, and
            // beforeLenght is updated only when the distance changed.
            case MotionEvent.ACTION_MOVE: {
                isDrag = false;
                isZoom = true;
                Log.i(TAG, "ACTION_MOVE......");

                afterLenght = (float) Math.sqrt((moveX * moveX + moveY * moveY));
                float gapLenght = afterLenght - beforeLenght;

                if (gapLenght == 0) {

                } else {
                    if (gapLenght > 0) {
                        this.setScale(scale, 0);
                    } else {
                        if (imageView.getWidth() > WIDTH_MIN / 2)
                            this.setScale(scale, 1);
                    }
                    beforeLenght = afterLenght;
                }
                break;

            }
            }
        }

    }

    /**
     * Receives touches the views did not consume and routes them exactly as the root layout's
     * touch listener does.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getY() > imageView.getTop() && event.getY() < imageView.getBottom() && event.getX() > imageView.getLeft()  && event.getX() < imageView.getRight() ) {
            if (event.getPointerCount() == 2) {
                imageView.scaleWithFinger(event);
            } else if (event.getPointerCount() == 1) {
                imageView.moveWithFinger(event);
            }   
        }
        if (event.getAction() == MotionEvent.ACTION_POINTER_UP || event.getAction() == MotionEvent.ACTION_UP) {
            imageView.scaleWithFinger(event);
        }
        return true;
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so it runs on the
     * main looper and may touch views. It treats what 1 as a loaded bitmap, 3 as a received ad and
     * anything else as a load failure, and dismisses the progress dialog after each.
     */
    Handler mHandler = new Handler() {
        // Kept as fields so the ad-received case can re-place the page buttons; they stay null
        // unless the album list has more than one picture.
        RelativeLayout.LayoutParams buttonPreWidthParams;
        RelativeLayout.LayoutParams buttonNextHeightParams;
        Button buttonPre;
        Button buttonNext;
        
        @Override
        public void handleMessage(Message msg) {
            adLayout = new GuoheAdLayout(ViewBigPicActivity.this);
            adLayout.setListener(ViewBigPicActivity.this);  
            switch (msg.what) {
            case 1:// 加载成功
                if (null != bm) {// 加载成功
                    RelativeLayout.LayoutParams GuoheAdLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    adLayout.setId(GUOHEID);
                    GuoheAdLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    GuoheAdLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    
                    // Added centered with fill-parent params; later moves and resizes bypass these
                    // params and go through setFrame.
                    imageView.setImageBitmap(bm);

                    RelativeLayout.LayoutParams imageParames = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                    imageParames.addRule(RelativeLayout.CENTER_IN_PARENT);
                    layout.addView(imageView, imageParames);

                    final Button button = new Button(ViewBigPicActivity.this);
                    // Sizes are dp values multiplied by density, e.g. 33x36 becomes 49x54 px at
                    // density 1.5 after int truncation.
                    RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams((int) (33 * density),(int) (36 * density));
                    buttonParams.addRule(RelativeLayout.BELOW, GUOHEID);
                    buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    buttonParams.setMargins(12, 5, 12, 12);
                    button.setPadding(12, 2, 12, 12);
                    button.setBackgroundResource(R.drawable.bt_back);
                    // The back button only closes this screen.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    layout.addView(button, buttonParams);

                    // 匹配宽度显示图片
                    final Button buttonMatchWidth = new Button(ViewBigPicActivity.this);
                    RelativeLayout.LayoutParams buttonMatchWidthParams = new RelativeLayout.LayoutParams((int) (38 * density),(int) (23 * density));
                    buttonMatchWidthParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    buttonMatchWidthParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    buttonMatchWidthParams.setMargins(12, 12, 12, 12);
                    buttonMatchWidth.setPadding(12, 12, 12, 12);
                    buttonMatchWidth.setBackgroundResource(R.drawable.match_width);
                    buttonMatchWidth.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Match width: the height becomes screenWidth * imageHeight /
                            // imageWidth and the view is centered vertically; a 480x480 fitted
                            // image on 480x800 gets the frame 0,160 to 480,640.
                            int tempImageHeight = screenWidth * imageHeight / imageWidth;
                            imageView.resetSize(0, (screenHeight - tempImageHeight) / 2, screenWidth, screenHeight - (screenHeight - tempImageHeight) / 2);
                        }
                    });
                    layout.addView(buttonMatchWidth, buttonMatchWidthParams);
                    // 匹配高度显示图片
                    final Button buttonMatchHeight = new Button(ViewBigPicActivity.this);
                    RelativeLayout.LayoutParams buttonMatchHeightParams = new RelativeLayout.LayoutParams((int) (23 * density),(int) (38 * density));
                    buttonMatchHeightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    buttonMatchHeightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    buttonMatchHeightParams.setMargins(30, 12, 12, 12);
                    buttonMatchHeight.setPadding(12, 12, 12, 12);
                    buttonMatchHeight.setBackgroundResource(R.drawable.match_height);
                    buttonMatchHeight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Match height: the width becomes screenHeight * imageWidth /
                            // imageHeight, centered horizontally, so the same 480x480 image spans
                            // -160 to 640 across and overflows the screen.
                            int tempImageWidth = screenHeight * imageWidth / imageHeight;
                            imageView.resetSize((screenWidth - tempImageWidth) / 2, 0, screenWidth - (screenWidth - tempImageWidth) / 2, screenHeight);
                        }
                    });
                    layout.addView(buttonMatchHeight, buttonMatchHeightParams);
                    // 上一张
                    if(albumPicList!=null){
                        // Paging buttons and the picture detail text are added only when the list
                        // holds more than one picture.
                        if(albumPicList.getAblumPicList().size()>1){
                            buttonPre = new Button(ViewBigPicActivity.this);
                            buttonPreWidthParams = new RelativeLayout.LayoutParams((int) (25 * density),(int) (40 * density));
                            buttonPreWidthParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            buttonPreWidthParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            buttonPreWidthParams.setMargins(12, 12, 12, 12);
                            buttonPre.setPadding(12, 12, 12, 12);
                            buttonPre.setBackgroundResource(R.drawable.pre_page);
                            buttonPre.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (null != albumPicList) {
                                        if (albumPicList.hasPre()) {
                                            // Disabled before the new activity starts so a second
                                            // tap cannot launch another copy; the list index moves
                                            // first so the new screen receives the updated list
                                            // and the matching AlbumPic.
                                            buttonPre.setEnabled(false);
                                            albumPicList.setIndex(albumPicList.getIndex() - 1);
                                            Intent intent = new Intent(ViewBigPicActivity.this, ViewBigPicActivity.class);
                                            intent.putExtra("AlbumPic", albumPicList.getAblumPicList().get(albumPicList.getIndex()));
                                            intent.putExtra("AlbumPicList", albumPicList);
                                            startActivity(intent);
                                            // This screen finishes and a fresh instance loads the
                                            // neighbouring picture; the transition override
                                            // follows startActivity and finish.
                                            finish();
                                            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                                        } else{
                                            CommonUtils.showToast(ViewBigPicActivity.this, R.string.no_pre_pic,false);
                                        }
                                    }
                                }
                            });
                            layout.addView(buttonPre, buttonPreWidthParams);
                            
                            // 下一张
                            buttonNext = new Button(ViewBigPicActivity.this);
                            buttonNextHeightParams = new RelativeLayout.LayoutParams((int) (25 * density),(int) (40 * density));
                            buttonNextHeightParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            buttonNextHeightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            buttonNextHeightParams.setMargins(12, 12, 12, 12);
                            buttonNext.setId(33);// 用来重新拼图片layoutParam
                            buttonNext.setPadding(12, 12, 12, 12);
                            buttonNext.setBackgroundResource(R.drawable.next_page);
                            buttonNext.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (null != albumPicList) {
                                        if (albumPicList.hasNext()) {
                                            buttonNext.setEnabled(false);
                                            albumPicList.setIndex(albumPicList.getIndex() + 1);
                                            Intent intent = new Intent(ViewBigPicActivity.this, ViewBigPicActivity.class);
                                            intent.putExtra("AlbumPic", albumPicList.getAblumPicList().get(albumPicList.getIndex()));
                                            intent.putExtra("AlbumPicList", albumPicList);
                                            startActivity(intent);
                                            finish();
                                            // Left-sliding animations mirror the right-sliding
                                            // ones used for the previous picture.
                                            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                        } else {
                                            CommonUtils.showToast(ViewBigPicActivity.this,
                                                    R.string.no_next_pic, false);
                                        }
                                    }
                                }
                            });
                            layout.addView(buttonNext, buttonNextHeightParams);
                            
                            // 图片详情
                            final String textDetail = photo == null ? "" : photo.getTakedescribe();
                            if (!"".equals(textDetail.trim())) {
                                final TextView textViewDetail = new TextView(ViewBigPicActivity.this);
                                textViewDetail.setScroller(new Scroller(ViewBigPicActivity.this));
                                textViewDetail.setMovementMethod(ScrollingMovementMethod.getInstance());
                                // Hidden at first; the detail button shows it, and tapping the
                                // text itself hides it again.
                                textViewDetail.setVisibility(View.GONE);
                                textViewDetail.setTextColor(getResources().getColor(R.color.landeto3));
                                textViewDetail.setBackgroundResource(R.drawable.reply_editview_bg);
                                textViewDetail.setText(textDetail);
                                RelativeLayout.LayoutParams textViewDetailHeightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                textViewDetailHeightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                textViewDetailHeightParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                textViewDetailHeightParams.addRule(RelativeLayout.RIGHT_OF,buttonMatchWidth.getId());
                                textViewDetailHeightParams.addRule(RelativeLayout.LEFT_OF,buttonMatchHeight.getId());
                                textViewDetailHeightParams.setMargins(60, 30, 60, 0);
                                textViewDetail.setPadding(12, 12, 12, 0);
                                textViewDetail.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        textViewDetail.setVisibility(View.GONE);
                                    }
                                });
                                layout.addView(textViewDetail, textViewDetailHeightParams);
                                
                                Button buttonPicDetail = new Button(ViewBigPicActivity.this);
                                RelativeLayout.LayoutParams buttonPicdetailHeightParams = new RelativeLayout.LayoutParams((int) (40 * density),(int) (40 * density));
                                buttonPicdetailHeightParams.addRule(RelativeLayout.BELOW, GUOHEID);
                                buttonPicdetailHeightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                buttonPicdetailHeightParams.setMargins(6, 5, 6, 12);
                                buttonPicDetail.setPadding(6, 2, 6, 12);
                                buttonPicDetail.setBackgroundResource(R.drawable.pic_detail);
                                buttonPicDetail.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (albumPicList != null) {
                                            // Toggles the detail text between VISIBLE and GONE on
                                            // each tap.
                                            if (textViewDetail.getVisibility() == View.VISIBLE) {
                                                textViewDetail.setVisibility(View.GONE);
                                            } else {
                                                textViewDetail.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                });
                                layout.addView(buttonPicDetail, buttonPicdetailHeightParams);
                            }
                        }
                    }
                    // Added after the other views and placed at the top center; the back and
                    // detail buttons are positioned below it through its id.
                    layout.addView(adLayout,GuoheAdLayoutParams);
                }// 加载成功结束
                break;
            // Once an ad arrives, the page buttons drop their CENTER_VERTICAL rule and use an
            // explicit top margin of (screenHeight + 50) / 2 - 32, e.g. 393 px on an 800 px
            // screen.
            case 3:
                // 收到广告后重新摆放翻页按钮
                if(buttonPre!=null){
                    buttonPreWidthParams = new RelativeLayout.LayoutParams((int) (25 * density),(int) (40 * density));
                    buttonPreWidthParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    buttonPreWidthParams.setMargins(12, (screenHeight+50)/2-32, 12, 12);
                    buttonPre.setLayoutParams(buttonPreWidthParams);
                }
                if(buttonNext!=null){
                    buttonNextHeightParams = new RelativeLayout.LayoutParams((int) (25 * density),(int) (40 * density));
                    buttonNextHeightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    buttonNextHeightParams.setMargins(12, (screenHeight+50)/2-32, 12, 12);
                    buttonNext.setLayoutParams(buttonNextHeightParams);
                }
                break;
            default:
                // Reached for what 0, i.e. a null bitmap or an exception in LoadPicThread; the
                // layout then keeps only its background.
                Toast.makeText(ViewBigPicActivity.this, getText(R.string.loading_base_pic_failed) + Zenvatra.NET_WRONG,Toast.LENGTH_SHORT).show();
            }
            // Runs for every message, including the ad-received one.
            mProgressDialog.dismiss();
        }
    };

    /**
     * Reports a view of the big picture to the server for the current user and the photo owner
     * (fuid). It runs only when a photo record exists, the reply is not read, and connection
     * errors are logged and dropped.
     */
    class CommitThread implements Runnable {
        @Override
        public void run() {
            try {
                if (photo != null) {
                    StringBuffer sb = new StringBuffer("http://landeto.example/uchome/phone.php?uid={?}&do=pic&view=big&picid=");
                    sb.append(photo.getPicid());
                    HttpDownloader httpDownloader = new HttpDownloader();
                    httpDownloader.download(sb.toString().replace("{?}", Zenvatra.CURRENT_USER_ID+"")+"&fuid="+photo.getUid(), deviceId);
                }
            } catch (MyConnErrorException e) {
                Log.d("", e.getMessage());
                CommonUtils.writeLog(e);
            }
        }
    }

    /**
     * No action on ad clicks, failures or refreshes; only a received ad changes the layout.
     */
    @Override
    public void onClick() {
        
    }

    @Override
    public void onFail() {
        
    }

    @Override
    public void onReceiveAd() {
        // Forwards to mHandler with what 3 so the button relayout happens on the main thread.
        Message message = new Message();
        message.what = 3;
        mHandler.sendMessage(message);
    }

    @Override
    public void onRefreshAd() {
        
    }
    
    @Override
    protected void onDestroy() {
        // The ad manager is released for this activity before the platform's own teardown.
        GuoheAdManager.finish(this);
        super.onDestroy();
    }
}
