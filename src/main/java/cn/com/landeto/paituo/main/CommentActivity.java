/*
 * Shows the comments on one photo as table rows, one page at a time, and lets a registered user
 * post a new comment. The photo comes from the launching intent, either directly or built from an
 * album picture. loadProgress shows a progress dialog and starts a worker that takes a page from
 * the cache or downloads and parses it. The worker then reports to the main-thread handler, which
 * calls updateUI to append that page's rows. The more button loads the next page below the rows
 * already shown. A successful submit or a reload clears the table and the cache and starts again
 * from page 1.
 */
package cn.com.landeto.paituo.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.landeto.paituo.bean.AlbumPic;
import cn.com.landeto.paituo.bean.Comment;
import cn.com.landeto.paituo.bean.CommentList;
import cn.com.landeto.paituo.bean.FormHash;
import cn.com.landeto.paituo.bean.Photo;
import cn.com.landeto.paituo.bean.UploadReturnMessage;
import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.DownloadImageAsync;
import cn.com.landeto.paituo.util.FileUtil;
import cn.com.landeto.paituo.util.HttpDownloader;
import cn.com.landeto.paituo.util.HttpUploader;
import cn.com.landeto.paituo.util.JsonParse;
import cn.com.landeto.paituo.vertical.R;
import cn.com.landeto.paituo.widget.ZenvatraTextView;
import cn.com.landeto.paituo.widget.RegisterPromptDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentActivity extends RootActivity {

    private TableLayout tableLayout;

    private TableRow noCommentTableRow;

    /**
     * The picture whose comments are listed; its picid is used in both the list request and the
     * submit request.
     */
    private Photo photo;

    /**
     * The page most recently produced by the worker, read by updateUI on the main thread after the
     * handler message arrives.
     */
    private CommentList commentList;

    /**
     * Parsed pages keyed by page number. A page found here is reused and not fetched again. It is
     * emptied after a successful submit and on reload.
     */
    private final Map<Integer, CommentList> cache = new HashMap<Integer, CommentList>();

    private int avatarWidth = 92;

    private int avatarHeight = 92;

    private int currentPage = 1;// 显示的页号

    /**
     * Set only when a page is downloaded; a page served from the cache leaves this and totalCount
     * at their last values.
     */
    private int totalPage;// 实际有多少页

    private int totalCount = 0;// 实际有多少评论

    private Button moreCommentButton;

    private TableRow tableRowMoreButton;

    private ProgressDialog mProgressDialog;

    private Button addComment;

    /**
     * Set by the worker when a load starts and cleared by the handler when it ends;
     * fireClickRoloadButton checks it.
     */
    private boolean loading = false;

    private int widthText;

    private AlbumPic albumPic;

    /**
     * Runs on the main thread with the worker's result: 1 means a page is ready in commentList,
     * any other value means the load failed. The progress dialog is dismissed and loading is
     * cleared in both cases.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                updateUI();
                moreCommentButton.setEnabled(totalPage > 1);// 只有一页时禁用更多评论按钮
            } else {
                Toast.makeText(CommentActivity.this, Zenvatra.NET_WRONG,
                        Toast.LENGTH_SHORT).show();
            }
            mProgressDialog.dismiss();
            loading = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment);
        setBackButtonVisible(true);
        setReloadButtonVisible(true);
        tableLayout = (TableLayout) findViewById(R.id.TableLayoutComment);

        addComment = (Button) findViewById(R.id.ButtonComment);
        addComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unregistered users get the registration prompt instead of the comment input
                // dialog.
                if (!Zenvatra.getRegisted(CommentActivity.this)) {
                    RegisterPromptDialog dialog = new RegisterPromptDialog(CommentActivity.this);
                    dialog.show();
                } else {
                    new InputValueDialog(CommentActivity.this, getResources()
                            .getString(R.string.CommentTitle)).show();
                }
            }
        });

        setTitleText(getResources().getString(R.string.Comment));
        Bundle bundle = this.getIntent().getExtras();
        photo = (Photo) bundle.get("photo");
        albumPic = (AlbumPic) bundle.get("AlbumPic");// 也可能传过来的是一个AlbumPic
        // When only an AlbumPic is passed, a Photo is built from its path, uid and picId so the
        // rest of the class can always read photo.
        if (photo == null && albumPic != null) {
             photo = new Photo();
             photo.setPicurl(albumPic.getFilePath());
             photo.setUid(albumPic.getUid());
             photo.setPicid(albumPic.getPicId());
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Avatars are square at a tenth of the screen width, and the comment bubble takes the rest
        // minus the margins, e.g. a 720 px wide screen gives 72 px avatars and 720 - 32 - 72 = 616
        // px for the text.
        avatarWidth = dm.widthPixels / 10;
        avatarHeight = avatarWidth;
        widthText = dm.widthPixels - 32 - avatarWidth;// 32为边距
        // The button row must exist before the first load, because updateUI adds it after every
        // page.
        initTabelRowMoreButton();
        loadProgress();
    }

    /**
     * Ignored while a load is running. The cached pages are dropped, so page 1 is fetched again.
     */
    public void fireClickRoloadButton() {
        if (!loading) {
            tableLayout.removeAllViews();
            cache.clear();
            currentPage = 1;
            loadProgress();
        }
    }

    /**
     * Dialog that collects the comment text and submits it for the current photo.
     */
    class InputValueDialog extends Dialog {
        private static final String commitCommentUrl = "http://photos.example/uchome/phone.php?do=comment&op=submit";

        private static final String hashUrl = "http://photos.example/uchome/phone.php?do=formhash";

        private final String message;

        public InputValueDialog(Context context, String message) {
            super(context);
            this.message = message;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.inputvaluedialog);
            TextView messageText = (TextView) findViewById(R.id.TextViewMessage);
            messageText.setText(message);

            final EditText editText = (EditText) findViewById(R.id.EditTextInputValue);
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LinearLayoutReport);
            Button buttonYes = (Button) findViewById(R.id.button_save);
            editText.setHint(R.string.CommentEditViewHint);
            linearLayout.setVisibility(View.GONE);
            buttonYes.setText(R.string.CommentCommit);
            buttonYes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String returnMsg = "";
                    // Blank or whitespace-only text shows a toast and leaves the dialog open, so
                    // nothing is sent.
                    if (editText.getText() == null
                            || editText.getText().toString().trim().equals("")) {
                        returnMsg = CommentActivity.this.getResources()
                                .getString(R.string.CommentNoTextMessage);
                        Toast.makeText(CommentActivity.this, returnMsg,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        final HttpUploader hu = new HttpUploader();
                        final List<String[]> l = new ArrayList<String[]>();
                        // Fields common to every submit: the photo id and its id type.
                        l.add(new String[] { "id", photo.getPicid() + "" });
                        l.add(new String[] { "idtype", "picid" });
                        // A fresh form hash is fetched before every submit and passed along with
                        // the fields to the upload, on a worker thread; the result is shown on the
                        // main thread.
                        new Thread() {
                            public void run() {
                                try {
                                    l.add(new String[] { "commentsubmit", "true" });
                                    HttpDownloader hd = new HttpDownloader();
                                    String jsondata = hd.download(hashUrl, deviceId);
                                    JsonParse jp = new JsonParse();
                                    FormHash fromhash = jp.parseJsonForFormHash(jsondata);
                                    // Line breaks are stripped from the message before sending, so
                                    // "a\nb" is sent as "ab".
                                    l.add(new String[] {
                                            "message",
                                            editText.getText().toString()
                                                    .replaceAll("\n", "") });
                                    String response = hu.upLoadData(commitCommentUrl,
                                            deviceId, fromhash.getFormhash(), l);
                                    JsonParse j = new JsonParse();
                                    final UploadReturnMessage um = j.parseJsonForUpload(response);
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            // Code 1 means the server accepted the comment. The
                                            // photo's entry in the detail screen's cache is then
                                            // dropped and the list is rebuilt from page 1, so the
                                            // new comment is shown.
                                            if (um.getCode() == 1) {
                                                ViewPhotoDetailActivity.photoCache
                                                        .remove(photo.getPicid());
                                                tableLayout.removeAllViews();
                                                cache.clear();
                                                currentPage = 1;
                                                loadProgress();
                                            } else {
                                                Toast.makeText(CommentActivity.this, R.string.CommentCommitFail,
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    CommonUtils.writeLog(e);
                                    Log.d("ViewPhotoActivity", String.valueOf(e.getMessage()));
                                }
                            }
                        }.start();
                        // The dialog closes right away, before the submit thread has finished.
                        dismiss();
                    }
                }
            });

            Button buttonNo = (Button) findViewById(R.id.button_cancel);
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
     * Loads the page numbered currentPage on a worker thread and always ends by sending exactly
     * one message to mHandler.
     */
    private class LoadCommentThread implements Runnable {

        @Override
        public void run() {
            Message message = new Message();
            loading = true;
            try {
                // A cached page is reused without a network call.
                if (cache.containsKey(currentPage)) {
                    commentList = cache.get(currentPage);
                } else {
                    // The {?} placeholder is replaced by the photo's picid and the page number is
                    // appended, e.g. picid 42, page 2 gives ...&id=42&page=2.
                    StringBuffer url = new StringBuffer("http://photos.example/uchome/phone.php?do=comment&op=list&idtype=picid&id={?}&page=");
                    url.append(currentPage);
                    HttpDownloader hd = new HttpDownloader();
                    String s = hd.download(url.toString().replace("{?}",
                            photo.getPicid() + ""), deviceId);
                    JsonParse j = new JsonParse();
                    commentList = j.parseJsonForCommentList(s);
                    totalPage = commentList.getPageInfo().getTotal();// 总共有几页
                    totalCount = commentList.getPageInfo().getCount();// 总共有几条评论
                    cache.put(currentPage, commentList);
                }
                if (commentList != null)// 判断数据返回的状态，是否成功

                    message.what = 1;
                else
                    message.what = 0;
            } catch (Exception e) {
                // Download or parse errors turn into a failure message, which the handler shows as
                // a network error toast.
                CommonUtils.writeLog(e);
                message.what = 0;
            }
            mHandler.sendMessage(message);
        }

    }

    /**
     * Appends the rows of commentList to the table without removing earlier pages, then puts the
     * more button row back at the bottom. An empty page instead clears the table and shows a
     * single "no comment" row.
     */
    private void updateUI() {
        if (commentList != null) {
            List<Comment> comments = commentList.getComments();
            if (comments.size() > 0) {// 如果有评论数据
                tableLayout.removeView(noCommentTableRow);
                for (int i = 0; i < comments.size(); i++) {
                    TableRow tableRow = new TableRow(this);
                    final Comment comment = comments.get(i);
                    // Avatars are downloaded asynchronously into the avatar folder on the SD card
                    // and shown in the ImageView when they arrive.
                    String filePathComment = FileUtil.getSdcardImagesPath(
                            "/avatar", false);
                    ImageView iv = new ImageView(this);
                    TableRow.LayoutParams tl = new TableRow.LayoutParams(avatarWidth, avatarHeight);
                    iv.setLayoutParams(tl);
                    DownloadImageAsync downloadImageAsync = new DownloadImageAsync(
                            iv, comment.getAvatar(), comment.getAuthorid(),
                            filePathComment);
                    downloadImageAsync.execute("");
                    iv.setPadding(3, 3, 3, 3);
                    iv.setBackgroundResource(R.drawable.image_bg);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iv.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                        	// Tapping your own avatar returns to the main screen on tab 3 and
                        	// closes this screen; tapping anyone else's avatar opens that user's
                        	// profile with their uid and name.
                        	if(comment.getAuthorid()==Zenvatra.CURRENT_USER_ID){
                        		Intent t = new Intent(CommentActivity.this, Zenvatra.class);
                            	t.putExtra("tabIndex", 3);
                            	t.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(t);
                                finish();
                        	}
                        	else{
                        		Intent t = new Intent(CommentActivity.this, OthersProfileActivity.class);
                            	t.putExtra("uid", comment.getAuthorid());
                            	t.putExtra("username", comment.getName());
                                startActivity(t);
                        	}
                        }
                    });
                    tableRow.addView(iv);
                    RelativeLayout rl = new RelativeLayout(this);
                    rl.setBackgroundResource(R.drawable.comment_bg);
                    tl = new TableRow.LayoutParams(widthText, TableRow.LayoutParams.WRAP_CONTENT);
                    tl.setMargins(6, 3, 6, 3);
                    rl.setLayoutParams(tl);
                    ZenvatraTextView tv = new ZenvatraTextView(this);// 评论内容
                    // The text takes three quarters of the bubble width, e.g. 616 px gives 462 px.
                    TableRow.LayoutParams tlComment = new TableRow.LayoutParams(widthText * 3 / 4,
                            TableRow.LayoutParams.WRAP_CONTENT);
                    tlComment.setMargins(3, 3, 3, 3);
                    tv.setLayoutParams(tlComment);
                    tv.setTextColor(0xff4c6277);
                    tv.setSingleLine(false);
                    // Your own comments are prefixed with the "me" string and drawn in a different
                    // colour; others are shown as "name:message" with the name highlighted.
                    if (comment.getAuthorid() == Zenvatra.CURRENT_USER_ID)
                        tv.setText(getResources().getString(R.string.CommentMe)
                                + comment.getMessage());
                    else
                        tv.setText(comment.getName() + ":"
                                + comment.getMessage());

                    // Text longer than 60 characters, counting the name prefix, gets three lines
                    // and shorter text gets two.
                    if (tv.getText().toString().length() > 60) {
                        tv.setLines(3);
                    } else {
                        tv.setLines(2);
                    }
                    if (comment.getAuthorid() == Zenvatra.CURRENT_USER_ID) {
                        tv.setTextColor(0xff678db2);
                    } else
                        tv.highlight(comment.getName());
                    tv.setPadding(16, 3, 3, 3);

                    TextView date = new TextView(this);
                    date.setText(comment.getDateline());
                    date.setPadding(3, 3, 16, 3);
                    // The date needs an id so the comment text can be placed LEFT_OF it in the
                    // RelativeLayout.
                    date.setId(1);// 评论内容在日期左边
                    RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(widthText * 3 / 4,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    rllp.addRule(RelativeLayout.LEFT_OF, date.getId());

                    RelativeLayout.LayoutParams rllp2 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    rllp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rl.addView(tv, rllp);
                    rl.addView(date, rllp2);
                    tableRow.addView(rl);
                    tableRow.setPadding(3, 3, 3, 3);
                    tableLayout.addView(tableRow, new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT,
                            TableLayout.LayoutParams.WRAP_CONTENT));
                }
            } else {// 没有评论数据
                noCommentTableRow = new TableRow(this);
                TextView tv = new TextView(this);
                tv.setText(R.string.ViewPhotoNoComment);
                TableRow.LayoutParams params = new TableRow.LayoutParams();
                params.span = 2;
                params.gravity = Gravity.CENTER;
                noCommentTableRow.setLayoutParams(params);
                noCommentTableRow.addView(tv);
                tableLayout.removeAllViews();
                tableLayout.addView(noCommentTableRow,
                        new TableLayout.LayoutParams(
                                TableLayout.LayoutParams.MATCH_PARENT,
                                TableLayout.LayoutParams.MATCH_PARENT));

            }
            // The label is formatted from the CommentPages string with the total count, the
            // current page and the total page count.
            moreCommentButton.setText(getResources().getString(
                    R.string.CommentPages, totalCount, currentPage, totalPage));
            // With ten comments or fewer the button is hidden, and shown again once they grow.
            if (totalCount <= 10){// 如果总共的評論數小於等於10就不該顯示更多按鈕
            	moreCommentButton.setVisibility(View.GONE);
            } else {
            	moreCommentButton.setVisibility(View.VISIBLE);
            }
            // Re-added after each page because the click handler removes it before loading the
            // next page, which keeps it below the newest rows.
            tableLayout.addView(tableRowMoreButton,
                    new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                            TableLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Builds the "more comments" button once; it spans both table columns.
     */
    private void initTabelRowMoreButton() {
        tableRowMoreButton = new TableRow(this);
        moreCommentButton = new Button(this);
        moreCommentButton.setTextColor(getResources().getColor(R.color.White));
        moreCommentButton.setBackgroundResource(R.drawable.button_blue);
        moreCommentButton.setText(getResources().getString(
                R.string.CommentPages, totalCount, currentPage, totalPage));
        TableRow.LayoutParams params = new TableRow.LayoutParams();
        params.span = 2;
        moreCommentButton.setLayoutParams(params);
        tableRowMoreButton.addView(moreCommentButton);
        moreCommentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 是否为最后一页
                if (totalPage > 1 && currentPage < totalPage) {
                    tableLayout.removeView(tableRowMoreButton);// add 就行了

                    currentPage++;
                    loadProgress();
                } else {// 最后一页
                    moreCommentButton.setEnabled(false);
                    Toast.makeText(CommentActivity.this,
                            R.string.CommentLoadAll, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * A new progress dialog is created on every call and stored in the field the handler
     * dismisses. The load itself runs on a new thread, so this returns at once.
     */
    public void loadProgress() {
        mProgressDialog = CommonUtils
                .loadProgressDialog(
                        this,
                        getResources()
                                .getString(R.string.LoadingData));
        mProgressDialog.show();
        new Thread(new LoadCommentThread()).start();
    }
}
