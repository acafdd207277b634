/*
 * Shows the top or new user ranking, chosen by the "type" extra, as a pull-to-refresh list with up
 * to four avatars per row. Pages load one at a time off the UI thread through doInbackground,
 * which reads from pageCache, the network or the JSON stored under key, and appends the items to
 * allUsers. TopPicThread and GetDataTask then post a message to mHandler, which rebinds
 * SlowAdapter on the UI thread and sets the footer button. isLoad is set before each load and
 * cleared in mHandler, so refresh, menu and footer requests are ignored while one runs.
 */
package cn.com.landeto.paituo.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.landeto.paituo.bean.TopHotStar;
import cn.com.landeto.paituo.bean.TopHotStarItem;
import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.DownloadImageAsync;
import cn.com.landeto.paituo.util.FileUtil;
import cn.com.landeto.paituo.util.HttpDownloader;
import cn.com.landeto.paituo.util.HttpUtils;
import cn.com.landeto.paituo.util.JsonParse;
import cn.com.landeto.paituo.util.MyConnErrorException;
import cn.com.landeto.paituo.util.SharedPreferencesHelper;
import cn.com.landeto.paituo.util.WifiAdmin;
import cn.com.landeto.paituo.vertical.R;
import cn.com.landeto.paituo.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopUserActivity extends RootActivity {
    private Context context;
    private PullToRefreshListView listView;
    private Button status;
    private SlowAdapter slowAdapter;
    /**
     * Index of the last visible list position, kept current by the scroll listener; mHandler
     * scrolls back to it after a later page is appended.
     */
    private int lastItem = 1;
    /**
     * Page most recently requested; only the footer click raises it, and refresh and the menu
     * reset it to 1.
     */
    private int currentPage = 1;
    /**
     * Taken from the page info of each newly parsed page; it starts at 1 so the first load is not
     * blocked.
     */
    private int totalPage = 1;
    /**
     * Guard against overlapping loads: set before a load starts and cleared only in mHandler.
     */
    private boolean isLoad = false;
    /**
     * Items of every loaded page in page order; SlowAdapter holds a reference to this same list,
     * not a copy.
     */
    private List<TopHotStarItem> allUsers = new ArrayList<TopHotStarItem>();
    private TopHotStar topHotStar;
    /**
     * Parsed pages keyed by page number. A page number loaded once is taken from here instead of
     * being downloaded again, until a refresh empties it.
     */
    private Map<Integer, TopHotStar> pageCache = new HashMap<Integer, TopHotStar>();
    /**
     * Any value other than TopsActivity.TOP_USER selects the new-user key and URL.
     */
    private int type;
    /**
     * Preference slot holding the first-page JSON for the chosen ranking.
     */
    private String key;
    /**
     * Square avatar side in pixels: screen width divided by COUNT_PER_ROW minus 5, e.g. 480 / 4 -
     * 5 = 115.
     */
    private int width;
    private int height;
    /**
     * The page number is appended to this string, so page 3 requests it followed by "3".
     */
    private String userTop = "http://photoapp.example/uchome/phone.php?do=top&tm=viewnum&ver=1&page=";
    private String userNew = "http://photoapp.example/uchome/phone.php?do=top&tm=newpro&ver=1&page=";
    // 以下为加速列表滚动参数
    private Map<Integer, Bitmap> drawableMap = new HashMap<Integer, Bitmap>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.top_pic);
        // The footer row holds the status button, used both to request the next page and to show
        // the load state.
        LinearLayout listFoot = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_foot, null);
        status = (Button) listFoot.findViewById(R.id.status);
        status.setText(R.string.MoreList);
        // 取出bundle数据
        Bundle bundle = this.getIntent().getExtras();
        type = bundle.getInt("type");
        key = type == TopsActivity.TOP_USER ? SharedPreferencesHelper.JSON_STRING_FOR_TOP_USER : SharedPreferencesHelper.JSON_STRING_FOR_NEW_USER;
        // Activity passed through the extras by TopsActivity; it is only used later as the first
        // argument to CommonUtils.exit.
        context = (Context) bundle.get("Context");
        DisplayMetrics dm = getResources().getDisplayMetrics();
        width = dm.widthPixels / TopsActivity.COUNT_PER_ROW - 5;
        height = width;

        listView = (PullToRefreshListView) findViewById(R.id.ListView);
        listView.addFooterView(listFoot);
        // Set a listener to be invoked when the list should be
        // refreshed.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While a load runs the pull is just ended; otherwise both the items and pageCache
                // are emptied, so page 1 is downloaded again rather than read from the cache.
                if (!isLoad) {
                    isLoad = true;
                    allUsers.clear();
                    pageCache.clear();
                    status.setText(R.string.LoadingList);
                    currentPage = 1;
                    // GetDataTask is used here because its onPostExecute also ends the refresh
                    // spinner.
                    new GetDataTask().execute();
                } else {
                    listView.onRefreshComplete();
                }
            }
        });

        status.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A further page is only requested with a network, with currentPage below
                // totalPage and with no load running.
                if (!HttpUtils.isNetworkAvailable(TopUserActivity.this)) {
                    Toast.makeText(TopUserActivity.this, Zenvatra.NET_WRONG, Toast.LENGTH_LONG).show();
                } else if (currentPage < totalPage && !isLoad) {
                    if (currentPage < totalPage) {
                        status.setText(R.string.LoadingList);
                        // Disabled so it cannot be pressed twice; mHandler enables it again if
                        // more pages remain.
                        status.setEnabled(false);
                        // Raised before the thread starts because doInbackground reads currentPage
                        // to choose the page.
                        currentPage++;
                        isLoad = true;
                        new Thread(new TopPicThread()).start();
                    } else {
                        status.setText(R.string.FinishList);
                        currentPage = totalPage;
                    }
                }
            }
        });
        AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Last visible position, e.g. first visible 3 with 5 visible gives 7.
                lastItem = firstVisibleItem + visibleItemCount - 1;
            }
        };
        listView.setOnScrollListener(listener);
        listView.setSelection(0);
        // 非WIFI网络下先显示缓存数据
        if (!new WifiAdmin(this).isOpen() && HttpUtils.isNetworkAvailable(this)) {
            String json = sph.getValue(key);
            if (json != null) {
                try {
                    listView.setAdapter(new SlowAdapter(this, new JsonParse().parseJsonForTopStar(json).getList()));
                } catch (Exception e) {
                }
            }
        }
        loadProgress();
    }

    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        /**
         * Built with the task and sent in onPostExecute, so mHandler sees the outcome only after
         * doInBackground has finished.
         */
        Message message = new Message();

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                doInbackground();
                message.what = 1;// 成功
            } catch (Exception e) {
                message.what = 2;// 失败
                CommonUtils.writeLog(e);
            }
            // The result is not used; the outcome travels in message.what.
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            mHandler.sendMessage(message);
            // Call onRefreshComplete when the list has been refreshed.
            listView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    /**
     * Runs off the UI thread and appends page currentPage to allUsers. It throws
     * MyConnErrorException only when neither the network nor the stored JSON gives data.
     */
    private void doInbackground() throws MyConnErrorException {
        // 取缓存，如果没有则取数据进行加载
        if (pageCache.containsKey(currentPage)) {
            // A cached page is appended again without changing totalPage.
            topHotStar = pageCache.get(currentPage);
            allUsers.addAll(topHotStar.getList());
        } else {
            String jsonData = null;
            String url = type == TopsActivity.TOP_USER ? userTop : userNew;
            if (HttpUtils.isNetworkAvailable(this)) {
                HttpDownloader hd = new HttpDownloader();
                try {
                    // Only this download can raise the caught exception; deviceId is sent along
                    // with the paged URL.
                    jsonData = hd.download(url + currentPage, deviceId);
                    // Only page 1 is stored, so the stored JSON always holds the first page.
                    if (currentPage == 1) {
                        sph.putValue(key, jsonData);
                        sph.commit();
                    }
                } catch (MyConnErrorException e) {
                    // 加载第一页，失败则取缓存资源
                    if (currentPage == 1) {
                        // Only page 1 can fall back to the stored JSON; a failed later page has
                        // nothing to fall back on and ends in the throw below.
                        jsonData = sph.getValue(key);
                    }
                    // 无数据则抛出异常
                    if (jsonData == null) {
                        throw new MyConnErrorException(e.getMessage());
                    }
                }
            } else {
                // Without a network the stored first-page JSON is parsed whatever currentPage is.
                jsonData = sph.getValue(key);
            }
            topHotStar = new JsonParse().parseJsonForTopStar(jsonData);
            // Every newly parsed page resets totalPage from its own page info.
            totalPage = topHotStar.getPageInfo().getTotal();
            pageCache.put(currentPage, topHotStar);
            allUsers.addAll(topHotStar.getList());
        }
    }

    /**
     * 加载数据线程
     */
    class TopPicThread implements Runnable {
        /**
         * Same load as GetDataTask, but on a plain thread; the message is sent straight from this
         * thread.
         */
        public void run() {
            Message message = new Message();
            try {
                doInbackground();
                message.what = 1;// 成功
            } catch (Exception e) {
                message.what = 2;// 失败
                CommonUtils.writeLog(e);
            }
            // mHandler was created with the activity on the UI thread, so handleMessage runs there
            // even though this runs on a background thread.
            mHandler.sendMessage(message);
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The first success creates the adapter; later ones regroup the grown allUsers
                // into rows and notify the list.
                if (slowAdapter == null) {
                    slowAdapter = new SlowAdapter(TopUserActivity.this, allUsers);
                } else {
                    slowAdapter.setAllList(allUsers);
                }
                // Setting the adapter again resets the scroll position, so a position is selected
                // right after.
                listView.setAdapter(slowAdapter);
                // After a later page the list returns to lastItem; the first load selects position
                // 1.
                if (currentPage != 1 && lastItem >= 1) {
                    listView.setSelection(lastItem);
                } else {
                    listView.setSelection(1);
                }
                // With currentPage 3 of 3 the footer shows the finished text; with totalPage 0 it
                // shows the no-data text; otherwise it offers more.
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
            } else if (msg.what == 2) {
                // On failure the footer is blanked and disabled, so only the pull refresh or the
                // menu can start a new load.
                Toast.makeText(TopUserActivity.this, getText(R.string.read_data_failed) + "," + Zenvatra.NET_WRONG, Toast.LENGTH_LONG).show();
                status.setText("");
                status.setEnabled(false);
            }
            // Cleared for both outcomes so the next request is accepted.
            isLoad = false;
        }
    };

    public void loadProgress() {
        // Set before the thread starts so a click arriving meanwhile is ignored.
        isLoad = true;
        new Thread(new TopPicThread()).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean b = super.onCreateOptionsMenu(menu);
        // Reuses the first item of the menu built by the superclass as the refresh action.
        menu.getItem(0).setTitle(R.string.RefreshTop);
        menu.getItem(0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (!isLoad) {
                    isLoad = true;
                    // An empty adapter blanks the list at once; the slowAdapter field keeps the
                    // old adapter and receives allUsers again on success.
                    listView.setAdapter(new SlowAdapter(TopUserActivity.this, new ArrayList<TopHotStarItem>()));
                    allUsers.clear();
                    pageCache.clear();
                    status.setText(R.string.LoadingList);
                    status.setVisibility(View.VISIBLE);
                    currentPage = 1;
                    loadProgress();
                }
                return true;
            }
        });
        return b;
    }

    /**
     * Groups the flat item list into rows of up to four so each list position shows one row of
     * avatars.
     */
    private class SlowAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private List<TopHotStarItem> allList;
        public List<List<TopHotStarItem>> list = new ArrayList<List<TopHotStarItem>>();
        /**
         * Directory handed to DownloadImageAsync for avatar files.
         */
        final String filePath = FileUtil.getSdcardImagesPath("/avatar", false);

        public SlowAdapter(Context context, List<TopHotStarItem> allList) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.allList = allList;
            setList();
        }

        public void setAllList(List<TopHotStarItem> allList) {
            this.allList = allList;
            setList();
            notifyDataSetChanged();
        }

        /**
         * Rebuilds rows from allList; e.g. 10 items give rows 0-3, 4-7 and 8-9, so getCount
         * returns 3.
         */
        private void setList() {
            int size = allList.size();
            list.clear();
            for (int i = 0; i < size; i = i + TopsActivity.COUNT_PER_ROW) {
                List<TopHotStarItem> tempList = new ArrayList<TopHotStarItem>();
                if (i < size)
                    tempList.add(allList.get(i));
                if (i + 1 < size)
                    tempList.add(allList.get(i + 1));
                if (i + 2 < size)
                    tempList.add(allList.get(i + 2));
                if (i + 3 < size)
                    tempList.add(allList.get(i + 3));
                list.add(tempList);
            }
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // Slots past the end of a short last row become null and are shown as blank avatars.
            List<TopHotStarItem> listTemp = list.get(position);
            int size = listTemp.size();
            TopHotStarItem ap1 = size > 0 ? listTemp.get(0) : null;
            TopHotStarItem ap2 = size > 1 ? listTemp.get(1) : null;
            TopHotStarItem ap3 = size > 2 ? listTemp.get(2) : null;
            TopHotStarItem ap4 = size > 3 ? listTemp.get(3) : null;
            ViewHolder holder;
            // A new row view is inflated, its four images sized to width by height once, and its
            // holder stored as the tag; recycled views reuse that holder.
            if (convertView == null) {
                vi = mInflater.inflate(R.layout.top_user_item, parent, false);

                holder = new ViewHolder();
                holder.imageView1 = (ImageView) vi.findViewById(R.id.ImageView1);
                holder.imageView2 = (ImageView) vi.findViewById(R.id.ImageView2);
                holder.imageView3 = (ImageView) vi.findViewById(R.id.ImageView3);
                holder.imageView4 = (ImageView) vi.findViewById(R.id.ImageView4);
                holder.tv1 = (TextView) vi.findViewById(R.id.TextView1);
                holder.tv2 = (TextView) vi.findViewById(R.id.TextView2);
                holder.tv3 = (TextView) vi.findViewById(R.id.TextView3);
                holder.tv4 = (TextView) vi.findViewById(R.id.TextView4);

                holder.imageView1.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                holder.imageView2.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                holder.imageView3.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                holder.imageView4.setLayoutParams(new LinearLayout.LayoutParams(width, height));

                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }
            // Each filled slot gets its name, a click listener and either the stored bitmap or a
            // new download keyed by uid.
            if (ap1 != null) {
                holder.tv1.setText(ap1.getName());
                setOnClickListener(holder.imageView1, ap1);
                if (drawableMap.containsKey(ap1.getUid())) {
                    holder.imageView1.setImageBitmap(drawableMap.get(ap1.getUid()));
                } else {
                    new DownloadImageAsync(holder.imageView1, ap1.getAvatar(), ap1.getUid(), filePath, drawableMap).execute("");
                }
            } else {
                // A recycled view may still show another user, so an empty slot resets its text,
                // image and click listener.
                holder.tv1.setText("");
                holder.imageView1.setImageResource(R.drawable.noavatar_big);
                holder.imageView1.setOnClickListener(null);
            }
            if (ap2 != null) {
                holder.tv2.setText(ap2.getName());
                setOnClickListener(holder.imageView2, ap2);
                if (drawableMap.containsKey(ap2.getUid())) {
                    holder.imageView2.setImageBitmap(drawableMap.get(ap2.getUid()));
                } else {
                    new DownloadImageAsync(holder.imageView2, ap2.getAvatar(), ap2.getUid(), filePath, drawableMap).execute("");
                }
            } else {
                holder.tv2.setText("");
                holder.imageView2.setImageResource(R.drawable.noavatar_big);
                holder.imageView2.setOnClickListener(null);
            }
            if (ap3 != null) {
                holder.tv3.setText(ap3.getName());
                setOnClickListener(holder.imageView3, ap3);
                if (drawableMap.containsKey(ap3.getUid())) {
                    holder.imageView3.setImageBitmap(drawableMap.get((ap3.getUid())));
                } else {
                    new DownloadImageAsync(holder.imageView3, ap3.getAvatar(), ap3.getUid(), filePath, drawableMap).execute("");
                }
            } else {
                holder.tv3.setText("");
                holder.imageView3.setImageResource(R.drawable.noavatar_big);
                holder.imageView3.setOnClickListener(null);
            }
            if (ap4 != null) {
                holder.tv4.setText(ap4.getName());
                setOnClickListener(holder.imageView4, ap4);
                if (drawableMap.containsKey(ap4.getUid())) {
                    holder.imageView4.setImageBitmap(drawableMap.get((ap4.getUid())));
                } else {
                    new DownloadImageAsync(holder.imageView4, ap4.getAvatar(), ap4.getUid(), filePath, drawableMap).execute("");
                }
            } else {
                holder.tv4.setText("");
                holder.imageView4.setImageResource(R.drawable.noavatar_big);
                holder.imageView4.setOnClickListener(null);
            }
            return vi;
        }

    }

    /**
     * Cached child views of one row so findViewById runs only when a row view is inflated.
     */
    private static class ViewHolder {
        public ImageView imageView1;
        public ImageView imageView2;
        public ImageView imageView3;
        public ImageView imageView4;
        public TextView tv1;
        public TextView tv2;
        public TextView tv3;
        public TextView tv4;
    }

    /**
     * Tapping the current user's avatar returns to Zenvatra with tabIndex 3 and
     * FLAG_ACTIVITY_CLEAR_TOP; any other user opens OthersProfileActivity with uid and username.
     */
    private void setOnClickListener(ImageView iv, final TopHotStarItem ap) {
        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ap.getUid() == Zenvatra.CURRENT_USER_ID) {
                    Intent t = new Intent(TopUserActivity.this, Zenvatra.class);
                    t.putExtra("tabIndex", 3);
                    t.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(t);
                } else {
                    Intent t = new Intent(TopUserActivity.this, OthersProfileActivity.class);
                    t.putExtra("uid", ap.getUid());
                    t.putExtra("username", ap.getName());
                    startActivity(t);
                }
            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, not key repeats, goes to CommonUtils.exit; the event is then
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            CommonUtils.exit(context, this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
