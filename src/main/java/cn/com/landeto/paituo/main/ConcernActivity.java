/*
 * Shows a paged feed of followed users' photos in a pull-to-refresh list, where each row offers
 * like, comment, report and save-to-SD-card actions. doInbackground fetches the page numbered by
 * currentPage, or falls back to the value cached in preferences, and builds or extends
 * concernList. It runs on a plain thread (LoadContent) or an AsyncTask (GetDataTask), and both
 * post the result to mHandler, which binds SlowAdapter, sets the footer button and clears isLoad.
 * Row actions run on worker threads: like results return through the adapter's hdlMessage, while
 * report and comment results return through mHandlerReport. These paths share mProgressDialog,
 * tvComment/tvCommentCount and the likeMessage/reportMessage strings, which each worker writes
 * before posting to the UI thread.
 */
package cn.com.landeto.paituo.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.landeto.paituo.bean.AlbumPic;
import cn.com.landeto.paituo.bean.AlbumPicList;
import cn.com.landeto.paituo.bean.Comment;
import cn.com.landeto.paituo.bean.Concern;
import cn.com.landeto.paituo.bean.ConcernList;
import cn.com.landeto.paituo.bean.FormHash;
import cn.com.landeto.paituo.bean.UploadReturnMessage;
import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.DownloadImageAsync;
import cn.com.landeto.paituo.util.FileUtil;
import cn.com.landeto.paituo.util.HttpDownloader;
import cn.com.landeto.paituo.util.HttpUploader;
import cn.com.landeto.paituo.util.HttpUtils;
import cn.com.landeto.paituo.util.JsonParse;
import cn.com.landeto.paituo.util.MyConnErrorException;
import cn.com.landeto.paituo.util.SharedPreferencesHelper;
import cn.com.landeto.paituo.util.WifiAdmin;
import cn.com.landeto.paituo.vertical.R;
import cn.com.landeto.paituo.widget.PullToRefreshListView;
import cn.com.landeto.paituo.widget.RegisterPromptDialog;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

public class ConcernActivity extends RootActivity {

    private LinearLayout progressBar; // 进度条
    private LinearLayout mainPage; 
    private PullToRefreshListView listView; // 关注列表
    /**
     * Index of the last visible row, kept up to date by the scroll listener. After a later page
     * loads, mHandler scrolls back to it so the list does not jump to the top.
     */
    private int lastItem = 1;               // 最后一项
    /**
     * 1-based page number appended to the feed URL. The "more" button advances it before a load
     * starts, and both refresh and reload reset it to 1.
     */
    private int currentPage = 1;            // 当前加载到的页面
    /**
     * Taken from the page info of every parsed response. A value of 0 means the feed is empty,
     * which makes mHandler show a toast and a "no data" footer.
     */
    private int totalPage = 1;              // 总共页数
    /**
     * Guards against overlapping loads. It is set before any load starts and cleared only in
     * mHandler once a result, good or bad, arrives. Refresh, "more" and reload start no load while
     * it is true.
     */
    private boolean isLoad = true;          // 正在加载的标记
    private String stringI; // 评论者是自己时显示的文字
    private Button status; // 下面加载更多
    private SlowAdapter slowAdapter;
    private ConcernList concernList;
    /**
     * Side length of the square avatar, set to 3/4 of width. On a 1080px-wide screen, width is 270
     * and height is 202.
     */
    private int height; // 头像按钮的高度
    private TextView tvComment;// 对应的关注图片的详细信息
    private TextView tvCommentCount;// 对应的关注图片的评论次数
    /**
     * Rebuilt from scratch on every load, so only the current page number ends up in it.
     */
    private StringBuffer myconcern_url;
    public static final float RATIO = (float) 0.75; // 头像所占比例
    /**
     * A quarter of the screen width, used here only to derive height.
     */
    private int width;    // 屏幕宽度的1/4
    private int widthPhoto;// 关注图片的宽度
    private int heightPhoto;// 关注图片的高度

    // 获取formhash
    private final String hashUrl = "http://photo-app.example/uchome/phone.php?do=formhash";
	//评论提交
    private final String commitCommentUrl = "http://photo-app.example/uchome/phone.php?do=comment&op=submit";
	//举报提交
    private final String reportUrl = "http://photo-app.example/uchome/phone.php?do=common&op=report";
	//顶的提示语
    private String likeMessage = "";
	//举报的提示语
    private String reportMessage = "";
	/**
	 * Shared by the like, comment and report actions. Each new action replaces the reference, and
	 * the handlers dismiss whichever dialog is current at that moment.
	 */
	private ProgressDialog mProgressDialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.concern);
        // Shown in a caption in place of "author:" whenever a comment's author id equals the
        // current user id.
        stringI = this.getResources().getString(R.string.CommentMe);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        width = dm.widthPixels / 4;
        height = width * 3 / 4;
        // Margin in pixels for 12dp. At density 3 on a 1080x1920 screen it is 36, so widthPhoto is
        // 1080*4/5-36 = 828 and heightPhoto is 1920*2/5 = 768.
        int marge = (int) (12 * dm.density);// margin是12dp
        
       /**图片的宽度为屏幕的4/5*/
        widthPhoto = dm.widthPixels * 4 /5 - marge;
        /**图片的高度*/
        heightPhoto = (int) (dm.heightPixels * 2.0F / 5.0F);

        // The footer holding the "more" button is inflated without a parent and added to the list
        // below, so the button appears after the last row.
        LinearLayout listFoot = (LinearLayout) LayoutInflater.from(ConcernActivity.this).inflate(R.layout.list_foot,
                null);
        status = (Button) listFoot.findViewById(R.id.status);
        status.setText(R.string.MoreList);

        progressBar = (LinearLayout) findViewById(R.id.ProgressBarMain);
        mainPage = (LinearLayout) findViewById(R.id.editorchoice);

        listView = (PullToRefreshListView) findViewById(R.id.ListView);

        listView.addFooterView(listFoot);

        // Set a listener to be invoked when the list should be refreshed.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            // Refresh only starts when no load is running. Otherwise it just closes the refresh
            // header so it does not keep spinning. Setting concernList to null makes
            // doInbackground parse page 1 as a new list instead of appending it.
            public void onRefresh() {
                // 下拉刷新的时候一般初始化数据，包括默认显示一页
                if (!isLoad) {
                    concernList = null;
                    isLoad = true;
                    currentPage = 1;
                    // 以下开始Task Daemon一个线程，
                    new GetDataTask().execute();
                } else {
                    listView.onRefreshComplete();
                }
            }
        });

        // A further page loads only when the network is up, pages remain and no load is in flight.
        // The button is disabled and currentPage is advanced before the thread starts, and only
        // mHandler re-enables the button.
        status.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 判断网络
                if (!HttpUtils.isNetworkAvailable(ConcernActivity.this)) {
                    Toast.makeText(ConcernActivity.this, Zenvatra.NET_WRONG, Toast.LENGTH_LONG).show();
                } else if (currentPage < totalPage) {
                    if (!isLoad) {
                        if (currentPage < totalPage) {
                            status.setText(R.string.LoadingList);
                            status.setEnabled(false);
                            currentPage++;
                            isLoad = true;
                            new Thread(new LoadContent()).start();
                            status.setVisibility(View.VISIBLE);
                        } else {
                            status.setText(R.string.FinishList);
                            currentPage = totalPage;
                        }
                    }
                }

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Counts from firstVisibleItem. For example, rows 5 to 8 visible gives
                // firstVisibleItem 5, visibleItemCount 4 and lastItem 8.
                lastItem = firstVisibleItem + visibleItemCount - 1;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

        // 初始化列表
        listView.setSelection(0);

        // 未检测到wifi则取缓存
        WifiAdmin wf = new WifiAdmin(ConcernActivity.this);
        // When Wi-Fi is off but some network is up, the cached JSON is shown at once as a preview.
        // This adapter is not kept in slowAdapter, and mHandler replaces it when the real load
        // finishes. If parsing fails, the list stays empty until then.
        if (!wf.isOpen() && HttpUtils.isNetworkAvailable(ConcernActivity.this)) {
            String s = sph.getValue(SharedPreferencesHelper.JSON_STRING_FOR_CONCERN_PAGE);
            if (s != null) {
                progressBar.setVisibility(View.GONE);
                mainPage.setVisibility(View.VISIBLE);
                try {
                    JsonParse jp = new JsonParse();
                    listView.setAdapter(new SlowAdapter(ConcernActivity.this, jp.parseJsonForConcern(s)));
                } catch (Exception e) {
                    // 缓存取得的数据解析出错
                }
            }

        }
        // The first network load always starts, whether or not the cache preview was shown.
        // Because isLoad starts true, refresh and "more" wait for it.
        loadProgress();
    }

    /**
     * 用于加载数据
     * 
     * @throws MyConnErrorException
     */
    private void doInbackground() throws MyConnErrorException {
        myconcern_url = new StringBuffer();
        myconcern_url.append("http://photo-app.example/uchome/");
        myconcern_url.append("phone.php?do=feed&page=");
        myconcern_url.append(currentPage);

        // 没有网络取缓存
        String strs = null;
        if (!HttpUtils.isNetworkAvailable(ConcernActivity.this)) {
            strs = sph.getValue(SharedPreferencesHelper.JSON_STRING_FOR_CONCERN_PAGE);
        } else {
            try {
                HttpDownloader hd = new HttpDownloader();
                strs = hd.download(myconcern_url.toString(), deviceId);
                // 添加缓存
                sph.putValue(SharedPreferencesHelper.JSON_STRING_FOR_CONCERN_PAGE, strs);
                sph.commit();
            } catch (MyConnErrorException e) {
                //如果不能获取数据,则采用缓存中的上一个数据
                if (currentPage == 1) {
                    strs = sph.getValue(SharedPreferencesHelper.JSON_STRING_FOR_CONCERN_PAGE);
                }
                if (strs == null) {
                    throw new MyConnErrorException(e.getMessage());
                }
            }
        }

        JsonParse jp = null;
        // A null list, on the first load or after a refresh, is replaced by the parsed page, and a
        // parse error propagates as a failed load. Otherwise the page is appended.
        if (concernList == null) {
            jp = new JsonParse();
            concernList = jp.parseJsonForConcern(strs);
            totalPage = concernList.getPageInfo().getTotal();
        } else {
            // 把得到的数据添加到结果集中;如果失败就算了吧
            try {
                jp = new JsonParse();
                ConcernList tempCl = jp.parseJsonForConcern(strs);
                totalPage = tempCl.getPageInfo().getTotal();
                // The list is copied before appending, so the list object the adapter is showing
                // is never modified from this worker thread. The adapter only receives the new
                // list through setAllList on the main thread.
                concernList.setConcerns(new ArrayList<Concern>(concernList.getConcerns())); // 显示中的列表只在主线程改
                concernList.getConcerns().addAll(tempCl.getConcerns());
            } catch (Exception e) {
            }
        }
    }

    /**
     * 下拉刷新任务
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        /**
         * One Message per task, which works because an AsyncTask instance can execute only once.
         * what is 1 on success and 2 on failure, and mHandler treats any value other than 1 as
         * failure.
         */
        Message message = new Message();

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                doInbackground();
                message.what = 1;
            } catch (Exception e) {
                message.what = 2;
                CommonUtils.writeLog(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            mHandler.sendMessage(message);
            listView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }
    
    /** 点击重新加载的功能 */
    @Override
    public void fireClickRoloadButton() {
        if (!isLoad) {
            if (concernList != null) {
                concernList.setConcerns(new ArrayList<Concern>()); // 显示中的列表只在主线程改
            }
            status.setText(R.string.LoadingList);
            isLoad = true;
            currentPage = 1;
            loadProgress();
        }
    }

    /**
     * isLoad is set before the thread starts, so any refresh, "more" or reload that arrives in
     * between sees a load in progress.
     */
    public void loadProgress() {
        isLoad = true;
        new Thread(new LoadContent()).start();
    }

    /**
     * Reports failure as what = 0 rather than the 2 used by GetDataTask. mHandler only tests for
     * 1, so both values mean failure.
     */
    class LoadContent implements Runnable {

        public void run() {
            Message message = new Message();
            try {
                doInbackground();
                message.what = 1;
            } catch (Exception e) {
                CommonUtils.writeLog(e);
                message.what = 0;
            }
            mHandler.sendMessage(message);
        }
    }

    // 关注列表的适配器
    private class SlowAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;
        private List<Concern> allList;
        /**
         * Order matters: indexes 0, 1 and 2 match the switch cases in the options dialog in
         * getView.
         */
        private String[] menus = {
                getResources().getString(R.string.ConcernActivityViewAllComments),
                getResources().getString(R.string.ConcernActivityReport),
                getResources().getString(R.string.ConcernActivitySaveImageTOSdcard) };
        /**
         * Created together with the adapter, which onCreate and mHandler both do on the main
         * thread, so runnables posted to it run on the UI thread.
         */
        private Handler hdlMessage = new Handler();

        public SlowAdapter(Context context, ConcernList cl) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            allList = cl.getConcerns();
        }

        /** 设置总的数据源 */
        public void setAllList(ConcernList cl) {
            allList = cl.getConcerns();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return allList.size();
        }

        @Override
        public Object getItem(int position) {
            return allList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;

            // 头像昵称时间等所放的布局
            final Concern concern = allList.get(position);
            
            // 装载单个视图
            final ViewHolder holder;
            if (convertView == null) {
                vi = mInflater.inflate(R.layout.concern_item_new, parent, false);

                holder = new ViewHolder();
                // 图片布局的id
                holder.imageView = (ImageView) vi.findViewById(R.id.ImageViewPhoto);
                // Keeps the drawing cache on, so the save-to-SD-card option can take the bitmap
                // the image view currently shows.
                holder.imageView.setDrawingCacheEnabled(true);
                // 头像布局的id
                holder.avatar = (ImageView) vi.findViewById(R.id.ImageViewAvatar);
                holder.name = (TextView) vi.findViewById(R.id.TextViewUsername);
                holder.time = (TextView) vi.findViewById(R.id.TextViewTime);

                // 设置头像的宽和高
                holder.avatar.setLayoutParams(new LinearLayout.LayoutParams(height, height));

                // 机器上自适应照片
                holder.imageView.setLayoutParams(new LinearLayout.LayoutParams(widthPhoto, heightPhoto));

                // 顶和评论的布局
                holder.textViewLike = (TextView) vi.findViewById(R.id.TextViewLike);
                holder.textViewComment = (TextView) vi.findViewById(R.id.TextViewComment);

                holder.textViewDetail = (TextView) vi.findViewById(R.id.TextViewDetail);
                holder.textViewMore = (TextView) vi.findViewById(R.id.TextViewMore);

                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            // 设置头像和用户名
            holder.name.setText(concern.getName());
            
            // Opens the poster's profile, passing uid and username as extras.
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent t = new Intent(ConcernActivity.this, OthersProfileActivity.class);
                    t.putExtra("uid", concern.getUid());
                    t.putExtra("username", concern.getName());
                    startActivity(t);
                }
            });

            // Bound to this row's view, so aq.id below looks up the photo inside this row only.
            AQuery aq = new AQuery(vi);
            // 设置头像
            new DownloadImageAsync(holder.avatar, concern.getAvatar(), concern.getUid(),
                    FileUtil.getSdcardImagesPath("/avatar")).execute("");

            final AlbumPic albumPic = changeConcernToAlbumPic(concern);

            /** 点击图片,进入ViewBigPicActivity */
            setOnClickListener(holder.imageView, albumPic, position);

            /**
             * 这里设置显示的内容
             */
            aq.id(R.id.ImageViewPhoto).image("http://photo-app.example/uchome/" + concern.getFilepath(), true, true, 800,
                    R.drawable.icon_large);

            // The like label is the count followed by a unit, for example 5 followed by
            // ConcernLikeUnit.
            StringBuffer like = new StringBuffer();
            like.append(concern.getClick_16());
            like.append(getResources().getString(R.string.ConcernLikeUnit));
        
            // 判断是顶过还是没顶过,设置图片
            if (concern.isClick()) {
                holder.textViewLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_like, 0, 0, 0);
            } else {
                holder.textViewLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_like_no, 0, 0, 0);
            }
            holder.textViewLike.setText(like.toString());
            holder.textViewComment.setText(concern.getCountcom() + getResources().getString(R.string.ConcernComentUnit));

            holder.textViewMore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(ConcernActivity.this)
                            .setTitle(R.string.MessageOpetion)
                            .setItems(menus, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:// 查看所有评论
                                            Intent intent = new Intent(ConcernActivity.this, CommentActivity.class);
                                            intent.putExtra("AlbumPic", albumPic);
                                            startActivity(intent);
                                            break;
                                        case 1:// 举报
                                            // 判断是否已经注册
                                            if (!Zenvatra.getRegisted(ConcernActivity.this)) {
                                                new RegisterPromptDialog(ConcernActivity.this).show();
                                                return;
                                            } else {
                                                List<String[]> l = new ArrayList<String[]>();
                                                l.add(new String[] { "id", concern.getPicid() + "" });
                                                l.add(new String[] { "idtype", "picid" });
                                                l.add(new String[] { "reportsubmit", true + "" });
                                                l.add(new String[] { "reason", "" });
                                                l.add(new String[] { "rename", "" });
                                                l.add(new String[] { "remail", "" });
                                                new Thread(new UpdateReportThread(true, l, null, concern)).start();
                                            }
                                            break;
                                        case 2:// 保存到sdcard
                                            if (!FileUtil.hasSDCard()) {
                                                Toast.makeText(ConcernActivity.this,
                                                        R.string.ConcernActivityNoSdcard, Toast.LENGTH_SHORT).show();
                                            } else {
                                                // The file name is the sanitized user name followed
                                                // by the picture id, so name "a/b" with picid 42
                                                // gives "a_b42". A failed save shows no toast.
                                                if (FileUtil.saveFile(holder.imageView.getDrawingCache(),
                                                        toFileNamePart(concern.getName()) + concern.getPicid())) {
                                                    Toast.makeText(ConcernActivity.this,
                                                            R.string.ConcernActivityHasSaved, Toast.LENGTH_SHORT)
                                                            .show();
                                                }
                                            }
                                            break;
                                    }
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            });

            // Comments require registration. The dialog is handed this row's caption and count
            // views, which it stores in activity fields so that mHandlerReport can refresh them
            // when the post succeeds.
            holder.textViewComment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 判断是否已经注册
                    if (!Zenvatra.getRegisted(ConcernActivity.this)) {
                        new RegisterPromptDialog(ConcernActivity.this).show();
                    } else {

                        InputValueDialog inputValueDialog = new InputValueDialog(ConcernActivity.this,
                                getResources().getString(R.string.ViewPhotoCommentTitle),
                                getResources().getString(R.string.ViewPhotoCommentMessage), false, concern,
                                holder.textViewDetail, holder.textViewComment);
                        inputValueDialog.show();
                    }
                }
            });

            // Checks run in order: network, registration, then whether the photo is already liked.
            // The progress dialog is shown before the thread starts, and UpdateLikeThread's UI
            // runnable dismisses it.
            holder.textViewLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!HttpUtils.isNetworkAvailable(ConcernActivity.this)) {
                        Toast.makeText(ConcernActivity.this, Zenvatra.NET_WRONG, Toast.LENGTH_LONG).show();
                    } else { // 判断是否注册
                        if (!Zenvatra.getRegisted(ConcernActivity.this)) {
                            new RegisterPromptDialog(ConcernActivity.this).show();
                        } else {
                            if (concern.isClick()) { // 顶过
                                Toast.makeText(ConcernActivity.this, R.string.ConcernHasLikeMessage, Toast.LENGTH_SHORT)
                                        .show();
                            } else { // 没顶过
                                mProgressDialog = CommonUtils.loadProgressDialog(ConcernActivity.this, getResources()
                                        .getString(R.string.ConcernLikeProgressMessage));
                                mProgressDialog.show();

                                new Thread(new UpdateLikeThread(holder.textViewLike, concern)).start();
                            }
                        }
                    }
                }
            });

            // 设置默认为加载更多
            holder.textViewMore.setText(R.string.ConcernActivityMore);

            // 设置图片下方的图片信息和评论
            holder.textViewDetail.setText(getPicDescAndComment(concern));
            // 点击详细评论
            holder.textViewDetail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ConcernActivity.this, CommentActivity.class);
                    intent.putExtra("AlbumPic", albumPic);
                    startActivity(intent);
                }
            });

            // 更新的时间
            holder.time.setText(getResources().getString(R.string.ConcernPicUpdateTime)
                    + CommonUtils.getUpateTime(concern.getTimestamp(), ConcernActivity.this));
            return vi;
        }

        /** 点击图片,进入ViewBigPicActivity */
        private void setOnClickListener(ImageView iv, final AlbumPic ap, final int index) {
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ConcernActivity.this, ViewBigPicActivity.class);
                    intent.putExtra("AlbumPic", ap);
                    List<AlbumPic> ablumPicList = new ArrayList<AlbumPic>();
                    for (int i = 0; i < allList.size(); i++) {
                        Concern concern = allList.get(i);
                        AlbumPic albumPic = changeConcernToAlbumPic(concern);
                        ablumPicList.add(albumPic);
                    }
                    intent.putExtra("AlbumPicList", new AlbumPicList(ablumPicList, index));
                    startActivity(intent);
                }
            });
        }

        /**
         * Posts the like request on a worker thread. The finally block always posts the UI update,
         * even after an exception, so the progress dialog is always dismissed.
         */
        class UpdateLikeThread implements Runnable {
            private Concern mConcern;

            public UpdateLikeThread(TextView tv, Concern concern) {
                this.tv = tv;
                this.mConcern = concern;
            }

            private TextView tv;

            public void run() {
                final Message message = new Message();
                try {
                    HttpUploader hu = new HttpUploader();
                    // The Concern's click URL is relative and is appended to the site base.
                    String response = hu.upLoadData("http://photo-app.example/uchome/" + mConcern.getClickURL(), deviceId);

                    JsonParse jp = new JsonParse();
                    UploadReturnMessage reply = jp.parseJsonForUpload(response);
                    // Only a parsed reply with code 1 counts as success. Any other reply stores
                    // its message for the failure toast.
                    if (reply != null && reply.getCode() == 1) {
                        message.what = 1;

                    } else {
                        message.what = 2;
                        likeMessage = reply.getMsg();
                    }
                } catch (Exception e) {
                    CommonUtils.writeLog(e);
                    // 网络错误
                    message.what = 2;
                    likeMessage = e.getMessage();
                } finally {
                    hdlMessage.post(new Runnable() {

                        @Override
                        public void run() {
                            // Because the count rises before the branch, a failed like also
                            // changes the stored count. On failure the label is not updated here,
                            // so the new number appears only when the row is next bound.
                            mConcern.setClick_16(mConcern.getClick_16() + 1); // 顶的数量加1,无论成功或失败
                                                                   
                            if (message.what == 1) {
                                tv.setText(mConcern.getClick_16() + getResources().getString(R.string.ConcernLikeUnit));
                                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_like, 0, 0, 0);
                                mConcern.setClick(true); // 已顶
                                CommonUtils.T(ConcernActivity.this, R.string.toast_like_suc);
                            } else {
                                Toast.makeText(ConcernActivity.this,
                                        getResources().getString(R.string.ConcernLikeFailMessage) + likeMessage,
                                        Toast.LENGTH_LONG).show();
                            }
                            // Dismisses the dialog the field refers to now. If another action has
                            // since replaced it, that newer dialog is the one dismissed.
                            mProgressDialog.dismiss();
                        }
                    });
                }
            }
        }

        /**
         * Caches a row's child views so that getView calls findViewById only when a row is first
         * inflated.
         */
        private class ViewHolder {
            ImageView avatar;
            ImageView imageView;

            TextView name;
            TextView time;

            TextView textViewLike;
            TextView textViewComment;

            TextView textViewDetail;
            TextView textViewMore;
        }
    }

    /**
     * Two steps: fetch a fresh formhash, then post the fields with it, to the report URL or the
     * comment URL depending on isReport. It sends what 1 for report success, 2 for any failure
     * (with reportMessage set) and 3 for comment success, with the Concern in obj.
     */
    class UpdateReportThread implements Runnable {
        private final boolean isReport;
        private final List<String[]> l;
        private final String comment;
        private final Concern concern;

        UpdateReportThread(boolean isReport, List<String[]> l, String comment, Concern concern) {
            this.isReport = isReport;
            this.l = l;
            this.comment = comment;
            this.concern = concern;
        }

        public void run() {
            Message messages = new Message();
            HttpUploader hu = new HttpUploader();
            try {
                // 获得formhash值
                HttpDownloader hd = new HttpDownloader();
                // A failure here, in the post or in parsing is caught below and reported as what
                // 2.
                String jsondata = hd.download(hashUrl, deviceId);
                JsonParse jp1 = new JsonParse();
                FormHash fromhash = jp1.parseJsonForFormHash(jsondata);
                //被举报
                if (isReport) {
                    String message = hu.upLoadData(reportUrl, deviceId, fromhash.getFormhash(), l);
                    JsonParse jp = new JsonParse();
                    UploadReturnMessage um = jp.parseJsonForUpload(message);
                    if (um.getCode() == 1) {
                        reportMessage = getResources().getString(R.string.ViewPhotoReportSuccess);
                        messages.what = 1;
                    } else {
                        reportMessage = getResources().getString(R.string.ViewPhotoReportFail) + um.getMsg();
                        messages.what = 2;
                    }
                } else {//评论
                    String message = hu.upLoadData(commitCommentUrl, deviceId, fromhash.getFormhash(), l);
                    JsonParse jp = new JsonParse();
                    UploadReturnMessage um = jp.parseJsonForUpload(message);
                    if (um.getCode() == 1) {
                        messages.what = 3;
                        // The new comment is put at the front so it falls within the four comments
                        // the caption shows. The Concern is modified on this worker thread before
                        // the UI is told.
                        concern.getComments().addFirst(
                                new Comment(Zenvatra.CURRENT_USER_ID, Zenvatra.CURRENT_USER_NAME, comment));
                        concern.setCountcom(concern.getCountcom() + 1);
                        messages.obj = concern;
                    } else {
                        messages.what = 2;
                        reportMessage = getResources().getString(R.string.ViewPhotoCommentFail) + um.getMsg();
                    }
                }
            } catch (Exception e) {
                CommonUtils.writeLog(e);
                // 网络错误
                messages.what = 2;
                reportMessage = e.getMessage();
            }
            // Exactly one message is sent for every run, so the progress dialog can always be
            // dismissed by the handler.
            mHandlerReport.sendMessage(messages);
        }
    }

    /**
     * Collects comment text, or report reason, name and email, then starts UpdateReportThread. The
     * constructor overwrites the activity-wide tvComment and tvCommentCount, so the most recently
     * created dialog decides which row's views mHandlerReport updates.
     */
    class InputValueDialog extends Dialog {
        private final String message;
        private final boolean isReport;
        private Concern concern;
        private String comment;

        public InputValueDialog(Context context, String title, String message, boolean isReport, Concern concern,
                TextView textViewCommentDetail, TextView textViewCommentCount) {
            super(context);
            this.message = message;
            this.isReport = isReport;
            this.concern = concern;
            tvComment = textViewCommentDetail;
            tvCommentCount = textViewCommentCount;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Android requires requestWindowFeature before the content view is set, which is why
            // it comes first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.inputvaluedialog);

            TextView messageText = (TextView) findViewById(R.id.TextViewMessage);
            messageText.setText(message);

            final EditText editText = (EditText) findViewById(R.id.EditTextInputValue);

            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Asks for the soft keyboard as soon as the input field gains focus.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });

            final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LinearLayoutReport);
            final EditText editTextPerson = (EditText) findViewById(R.id.EditTextReportPerson);
            final EditText editTextEmail = (EditText) findViewById(R.id.EditTextReportEmail);

            // Pressing the keyboard action on the name field moves focus to the email field and
            // consumes the event.
            editTextPerson.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    editTextEmail.requestFocus();
                    return true;
                }
            });

            final Button buttonYes = (Button) findViewById(R.id.button_save);

            // Report mode shows the extra name and email fields and changes the hint and button
            // text. Comment mode hides those fields.
            if (isReport) {
                editText.setHint(R.string.ViewPhotoReportHint);
                linearLayout.setVisibility(View.VISIBLE);
                buttonYes.setText(R.string.ViewPhotoReportYes);
            } else {
                editText.setHint(R.string.ViewPhotoCommentHint);
                linearLayout.setVisibility(View.GONE);
                buttonYes.setText(R.string.ViewPhotoCommentYes);
            }
            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled first to block a double submit. Only the empty-text branch below
                    // re-enables it; an invalid email leaves it disabled.
                    buttonYes.setEnabled(false);
                    // A comment needs non-blank text, but a report may be sent with an empty
                    // reason.
                    if ((editText.getText() != null && !editText.getText().toString().trim().equals(""))
                            || isReport) {
                        // 判断输入的格式
                        if (!(editTextEmail.getText().toString().trim().equals(""))
                                && !CommonUtils.checkEmail(editTextEmail.getText().toString())) {
                            Toast.makeText(ConcernActivity.this, R.string.ViewPhotoErrorEmail, Toast.LENGTH_SHORT)
                                    .show();
                        } else {// 都通过了
                            mProgressDialog = CommonUtils.loadProgressDialog(ConcernActivity.this, getResources()
                            .getString(R.string.commiting));
                            mProgressDialog.show();
                            // Every request starts with the picture id and idtype, followed by
                            // fields for the chosen mode. Newlines are stripped from each
                            // user-entered value.
                            List<String[]> l = new ArrayList<String[]>();
                            l.add(new String[] { "id", concern.getPicid() + "" });
                            l.add(new String[] { "idtype", "picid" });
                            // 提交
                            if (isReport) {
                                l.add(new String[] { "reportsubmit", true + "" });
                                l.add(new String[] { "reason", editText.getText().toString().replaceAll("\n", "") });
                                l.add(new String[] { "rename", editTextPerson.getText().toString().replaceAll("\n", "") });
                                l.add(new String[] { "remail", editTextEmail.getText().toString().replaceAll("\n", "") });
                            } else {
                                l.add(new String[] { "commentsubmit", true + "" }); 
                                // Kept in the field so the thread can add it to the Concern's
                                // comments if the post succeeds.
                                comment = editText.getText().toString().replaceAll("\n", "");
                                l.add(new String[] { "message", comment });
                            }
                            // 网络操作进行中
                            new Thread(new UpdateReportThread(isReport, l, comment, concern)).start();
                            
                            // The dialog closes at once, and the result arrives later through
                            // mHandlerReport.
                            dismiss();
                        }
                    } else {

                        final String message = getResources().getString(R.string.ViewPhotoNoCommentEditText);
                        buttonYes.setEnabled(true);
                        Toast.makeText(ConcernActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            final Button buttonNo = (Button) findViewById(R.id.button_cancel);
            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }

        @Override
        protected void onStop() {
            Log.d("TAG", "+++++++++++++++++++++++++++");
        }
    }

    /**
     * Runs on the main thread for every load result. It always hides the progress bar and clears
     * isLoad. On success it rebinds the adapter, restores the scroll position and sets the footer
     * button; on failure it shows the network error.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            progressBar.setVisibility(View.GONE);
            mainPage.setVisibility(View.VISIBLE);
            if (msg.what == 1) {

                // The adapter is created once and afterwards only given the new list, which also
                // notifies it of the change.
                if (slowAdapter == null) {
                    slowAdapter = new SlowAdapter(ConcernActivity.this, concernList);
                } else {
                    slowAdapter.setAllList(concernList);
                }
                listView.setAdapter(slowAdapter);

                // 更新之后刷新到原来的位置
                if (currentPage != 1 && lastItem >= 1) {
                    listView.setSelection(lastItem);
                } else {
                    listView.setSelection(1);
                }
                if (totalPage == 0) {
                    Toast.makeText(ConcernActivity.this, R.string.NoConcernMessage, Toast.LENGTH_LONG).show();
                }

                // With currentPage 2 and totalPage 3 the button stays "more" and enabled; with 3
                // of 3 it shows finished. An empty feed reaches the second branch because
                // currentPage is 1 and totalPage is 0.
                if (currentPage == totalPage) {
                    status.setText(R.string.FinishList);
                    status.setEnabled(false);

                } else if (totalPage == 0) {
                    status.setText(R.string.NoDataList);
                    status.setEnabled(false);

                } else {
                    status.setText(R.string.MoreList);
                    status.setEnabled(true);
                }
            } else {
                // On failure the footer is blanked and disabled, and currentPage is not rolled
                // back.
                Toast.makeText(ConcernActivity.this, Zenvatra.NET_WRONG, Toast.LENGTH_SHORT).show();
                status.setText("");
                status.setEnabled(false);
            }
            isLoad = false; // 数据已经加载完毕
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);

        menu.getItem(0).setTitle(R.string.RefreshConcern);

        menu.getItem(0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                fireClickRoloadButton();
                return true;
            }
        });
        return result;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    };

    /**
     * Builds an HTML caption. Place and description each get a line only when non-empty, followed
     * by a blank line if either appeared, then at most four comments. For example, a place with no
     * description and six comments gives one place line, a blank line and four comment lines, with
     * no break after the last.
     */
    private Spanned getPicDescAndComment(Concern concern) {
        StringBuffer sb = new StringBuffer();
        // 来之何处的描述
        if (concern.getPicPlace() != null && !concern.getPicPlace().equals("")) {
            sb.append("<b><font color=#9CA2AA>");
            sb.append(getResources().getString(R.string.ConcernPicPlace));
            sb.append("</font></b><font color=#CED1D8>");
            sb.append(concern.getPicPlace());
            sb.append("</font>");
            sb.append("<br/>");
        }
        // 图片描述
        if (concern.getDescribe() != null && !concern.getDescribe().equals("")) {
            sb.append("<b><font color=#9CA2AA>");
            sb.append(getResources().getString(R.string.ConcernPicDesc));
            sb.append("</font></b><font color=#CED1D8>");
            sb.append(concern.getDescribe());
            sb.append("</font>");
            sb.append("<br/>");
        }

        if (sb.length() > 0) {
            sb.append("<br/>");
        }

        // 设置详细评论
        int size = concern.getComments().size();
        if (size > 4) {
            size = 4;
        }
        for (int i = 0; i < size; ++i) {
            Comment comment = concern.getComments().get(i);
            sb.append("<b><font color=#9CA2AA>");
            // Comments by the current user are labelled with stringI instead of the author name
            // and a colon.
            if (comment.getAuthorid() == Zenvatra.CURRENT_USER_ID) {
                sb.append(stringI);
            } else {
                sb.append(comment.getAuthor() + ":");
            }
            sb.append("</font></b><font color=#CED1D8>");
            sb.append(comment.getMessage());
            sb.append("</font>");
            if (i != size - 1) {
                sb.append("<br/>");
            }
        }
        return Html.fromHtml(sb.toString());
    }

    /**
     * Shows report and comment results. Every result closes the progress dialog; comment success
     * also rebuilds the row's caption and count.
     */
    Handler mHandlerReport = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
            	//被举报Successful
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(ConcernActivity.this, getResources().getString(R.string.ViewPhotoReportSuccess),
                        Toast.LENGTH_LONG).show();
            } else if (msg.what == 2) {
                //被举报Failed
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(ConcernActivity.this, reportMessage, Toast.LENGTH_LONG).show();
            } else if (msg.what == 3) {
                // The Concern is the same object the row shows, so later rebinds of that row also
                // show the new comment and count.
                Concern concern = (Concern) msg.obj;
                mProgressDialog.dismiss();
                if (tvComment != null) {
                    tvComment.setText(getPicDescAndComment(concern));
                }
                if (tvCommentCount != null) {
                    tvCommentCount.setText(concern.getCountcom()
                            + getResources().getString(R.string.ConcernComentUnit));
                }
            }
        };
    };

    /** 文件名中不允许出现路径分隔符 */
    private static String toFileNamePart(String name) {
        if (name == null) {
            return null;
        }
        return name.replace('/', '_').replace('\\', '_');
    }

    /**
     * Copies only the picture id, uid and file path. This is enough for the comment screen and the
     * large-picture viewer it is passed to.
     */
    private AlbumPic changeConcernToAlbumPic(Concern concern) {
        AlbumPic albumPic = new AlbumPic();
        albumPic.setPicId(concern.getPicid());
        albumPic.setUid(concern.getUid());
        albumPic.setFilePath(concern.getFilepath());
        return albumPic;
    }
}
