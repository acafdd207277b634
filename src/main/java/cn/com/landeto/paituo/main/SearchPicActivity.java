/*
 * Shows the pictures that match a tag from the launching intent, four thumbnails to a list row,
 * fetching result pages on a background thread. loadProgress fetches the first page. The scroll
 * listener asks for the next page once the last row is visible and currentPage is below totalPage.
 * SearchPicThread downloads and parses each page into the shared searchList, appending later
 * pages, then posts to mHandler, which rebuilds SlowAdapter over everything loaded and updates the
 * status line. Tapping a thumbnail opens ViewPhotoDetailActivity with that picture and the whole
 * converted result list.
 */
package cn.com.landeto.paituo.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.landeto.paituo.bean.AlbumPic;
import cn.com.landeto.paituo.bean.AlbumPicList;
import cn.com.landeto.paituo.bean.Search;
import cn.com.landeto.paituo.bean.SearchList;
import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.HttpDownloader;
import cn.com.landeto.paituo.util.JsonParse;
import cn.com.landeto.paituo.vertical.R;

import com.androidquery.AQuery;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchPicActivity extends RootActivity {
	private TextView status;
	private SlowAdapter slowAdapter;
	private ListView listView; 
	private int width;
	private int height;
	private String tagName;
	private SearchList searchList;
	/**
	 * Index of the last visible row, kept up to date on every scroll; the handler scrolls back to
	 * it after a later page loads, because a fresh adapter is set each time.
	 */
	private int lastItem = 0;
	/**
	 * Incremented on the main thread before the fetch thread reads it; totalPage is overwritten
	 * from the parsed page info after each successful fetch, so its starting value of 1 stops
	 * scroll loading until the first response arrives.
	 */
	private int currentPage = 1;
	private int totalPage = 1;
	/**
	 * Set before every fetch and cleared only in mHandler, so the scroll listener starts no new
	 * fetch while one is pending.
	 */
	private boolean isLoad = false;
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_pic);
		setBackButtonVisible(true);
		setTitleText(getText(R.string.Search));
		// The "tagId" extra holds the tag text itself; it is URL-encoded into the query and shown
		// in the toast for an empty result.
		tagName = getIntent().getExtras().getString("tagId");
		status=(TextView)findViewById(R.id.status);
		status.setVisibility(TextView.VISIBLE);
		status.setText(R.string.LoadingList);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Each cell is a quarter of the screen width minus 2 pixels at a 4:3 ratio; a
		// 720-pixel-wide screen gives 720/4-2 = 178 by 178*3/4 = 133 with integer division.
		width = dm.widthPixels / 4 - 2;
		height = width * 3 / 4;
		listView = (ListView) findViewById(R.id.ListView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 1;
				if(currentPage < totalPage) {
					if (!isLoad) {
						// Counts are in adapter rows of four pictures, so this is true once the
						// last row is on screen.
						if (firstVisibleItem + visibleItemCount == totalItemCount) {
						if(currentPage<totalPage){
							status.setText(R.string.LoadingList);
							// Incremented before the thread starts, so the request URL carries the
							// new page number.
							currentPage++;
							isLoad = true;
							new Thread(new SearchPicThread()).start();
							status.setVisibility(TextView.VISIBLE);
						} else {
							status.setText(R.string.LoadDataSuccess);
							currentPage=totalPage;
						}	
					}
					}		
				
				}
				

			}
		});
		loadProgress();
    }
	
	/**
	 * Fetches the page in currentPage, which is 1 when called from onCreate; isLoad is raised
	 * first so scroll callbacks during the request start no second fetch.
	 */
	public void loadProgress(){
		isLoad = true;
		new Thread(new SearchPicThread()).start();
		status.setVisibility(TextView.VISIBLE);
	}
    
    /**
     * Copies only id, thumbnail, uid and file path into the AlbumPic the detail screen receives.
     */
    private AlbumPic changeSearchToAlbumPic(Search search){
    	AlbumPic pic=new AlbumPic();
    	pic.setPicId(search.getPicid());
    	pic.setThumb(search.getPicthumb());
    	pic.setUid(search.getUid());
    	pic.setFilePath(search.getFilepath());
    	return pic;
    }
    /**
     * Runs on the main thread. It receives 1 for parsed data and 0 when parsing gave no list or
     * an exception was thrown. Either way the last two lines hide the status line and clear
     * isLoad.
     */
    Handler mHandler = new Handler() {
	   public void handleMessage(Message msg) {
		   if (msg.what == 1) {
			   // A new adapter over the whole accumulated list regroups every row, so the rows
			   // always match all pages loaded so far.
			   slowAdapter = new SlowAdapter(SearchPicActivity.this,
						searchList.getSearches());
				listView.setAdapter(slowAdapter);
				if(searchList.getSearches().size() == 0) {
					Toast.makeText(SearchPicActivity.this, String.format(getString(R.string.no_pic_tag),
							tagName), Toast.LENGTH_SHORT).show();
				}
				if(currentPage == 1){
					listView.setSelection(0);
				} else {
					listView.setSelection(lastItem);
				}
				// With one page in total this shows FinishList; if the server reports 0 pages,
				// currentPage 1 differs from 0 and NoDataList is shown.
				if (currentPage == totalPage) {
					status.setText(R.string.FinishList);
				} else if(totalPage == 0) {
					status.setText(R.string.NoDataList);
				} else {
					status.setText(R.string.LoadDataSuccess);
				}
				
		   	}else if (msg.what == 0) { 
		   		Toast.makeText(SearchPicActivity.this, getString(R.string.read_data_failed) + ","
		   				+ Zenvatra.NET_WRONG, Toast.LENGTH_LONG).show();
		   		status.setText("");
		   	} 
	   	status.setVisibility(TextView.GONE);
		isLoad=false;
       }
    };
    @Override
    protected void  onDestroy() {
     	super.onDestroy();
    }

    @Override
    protected void onPause() {
    	super.onPause();
    }

    @Override
    public void onLowMemory() {
    	super.onLowMemory();
    }
  
    /**
     * Runs off the main thread and always posts exactly one message, so mHandler always clears
     * isLoad.
     */
    class SearchPicThread implements Runnable {
		public void run() {
			Message message = new Message();
			try {
				StringBuffer url = new StringBuffer(
						"http://pics.example/uchome/phone.php?do=search&page=");
				url.append(currentPage);
				// Encodes the tag as UTF-8, turning a space into "+" and non-ASCII characters into
				// percent escapes.
				url.append("&tag="+URLEncoder.encode(tagName,"utf-8"));
				HttpDownloader httpDownloader = new HttpDownloader();
				String jsonData = httpDownloader.download(url.toString(),getPhoneDeviceId(),false);
				// The first response creates searchList; later responses add their searches to the
				// same list that the adapter and click handlers read.
				if(searchList == null) {
					searchList=new JsonParse().parseJsonForSearchList(jsonData);
				}else {
					searchList.getSearches().addAll(new JsonParse().parseJsonForSearchList(jsonData).getSearches());
				}
				if(searchList != null){
				   message.what=1;
				   totalPage = searchList.getPageInfo().getTotal();
			    }else{
				   message.what=0;
			    }
			} catch(Exception e) {
				message.what=0;
				CommonUtils.writeLog(e);
			} 
			mHandler.sendMessage(message);
		}
	}

    
    /**
     * Presents the flat result list as rows of up to four cells; allList is the list passed in,
     * which mHandler takes from searchList.
     */
    private class SlowAdapter extends BaseAdapter {
		private List<List<Search>> list= new ArrayList<List<Search>>();
		
		private final LayoutInflater mInflater;
		private List<Search> allList;


		public SlowAdapter(Context context,List<Search> allList) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.allList = allList;

			setList();
			
		}
		
		// Groups the results into rows of up to four pictures
		private void setList(){
			int size = allList.size();
			list.clear();
			// Steps four results at a time; 10 results give rows of 4, 4 and 2, so getCount
			// returns 3.
			for(int i=0;i<size;i=i+4){
				List<Search> temp = new ArrayList<Search>();
				if(i<size){
					temp.add(allList.get(i));
				}
				if(i+1<size){
					temp.add(allList.get(i+1));
				}
				if(i+2<size){
					temp.add(allList.get(i+2));
				}
				if(i+3<size){
					temp.add(allList.get(i+3));
				}
				list.add(temp);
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

		public View getView(final int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			List<Search> listTemp = list.get(position);
			int size = listTemp.size();
			// Cells past the end of a short last row stay null and are blanked below.
			Search ap1 = null;
			if(size>0){
				ap1 = listTemp.get(0);
			}
			Search ap2 = null;
			if(size>1){
				ap2 = listTemp.get(1);
			}
			Search ap3 = null;
			if(size>2){
				ap3 = listTemp.get(2);
			}
			Search ap4 = null;
			if(size>3){
				ap4 = listTemp.get(3);
			}
			
			ViewHolder holder;
			// A new row inflates the layout and sizes all four ImageViews once; a recycled row
			// reuses the holder saved in its tag.
			if (convertView == null) {
				vi = mInflater.inflate(R.layout.top_pic_item, parent, false);
				holder = new ViewHolder();
				holder.imageView1 = (ImageView) vi.findViewById(R.id.ImageView1);
				holder.imageView2 = (ImageView) vi.findViewById(R.id.ImageView2);
				holder.imageView3 = (ImageView) vi.findViewById(R.id.ImageView3);
				holder.imageView4 = (ImageView) vi.findViewById(R.id.ImageView4);
				holder.imageView1.setLayoutParams(new LinearLayout.LayoutParams(width, height));
				holder.imageView2.setLayoutParams(new LinearLayout.LayoutParams(width, height));
				holder.imageView3.setLayoutParams(new LinearLayout.LayoutParams(width, height));
				holder.imageView4.setLayoutParams(new LinearLayout.LayoutParams(width, height));
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}
			// Bound to the row view so id() finds that row's own ImageViews.
			AQuery aq = new AQuery(vi);
			if(ap1 != null){
				// The placeholder goes on first so a recycled row does not show its old thumbnail
				// while the new one loads.
				holder.imageView1.setImageResource(R.drawable.icon_large);
				// Loads the thumbnail with memory and file caching, a target width of 200, and
				// icon_large as the fallback image.
				aq.id(R.id.ImageView1).image("http://pics.example/uchome/"+ap1.getPicthumb(), true, true, 200, R.drawable.icon_large);
				// 为图片添加监听，点击图片跳转
				setOnClickListener(holder.imageView1,ap1,position*4);
			}else{
				// Clearing the image and the click handler stops a recycled row from keeping an
				// earlier picture or opening it.
				holder.imageView1.setBackgroundDrawable(null);
				aq.id(R.id.ImageView1).clear().clicked(null);
			}
			
			
			if(ap2 != null){
				holder.imageView2.setImageResource(R.drawable.icon_large);
				aq.id(R.id.ImageView2).image("http://pics.example/uchome/"+ap2.getPicthumb(), true, true, 200, R.drawable.icon_large);
				setOnClickListener(holder.imageView2,ap2,position*4+1);
			}else{
				holder.imageView2.setBackgroundDrawable(null);
				aq.id(R.id.ImageView2).clear().clicked(null);
			}
			
			if(ap3 != null){
				holder.imageView3.setImageResource(R.drawable.icon_large);
				aq.id(R.id.ImageView3).image("http://pics.example/uchome/"+ap3.getPicthumb(), true, true, 200, R.drawable.icon_large);
				setOnClickListener(holder.imageView3,ap3,position*4+2);
			}else{
				holder.imageView3.setBackgroundDrawable(null);
				aq.id(R.id.ImageView3).clear().clicked(null);
			}
			
			if(ap4 != null){
				holder.imageView4.setImageResource(R.drawable.icon_large);
				aq.id(R.id.ImageView4).image("http://pics.example/uchome/"+ap4.getPicthumb(), true, true, 200, R.drawable.icon_large);
				setOnClickListener(holder.imageView4,ap4,position*4+3);
			}else{
				holder.imageView4.setBackgroundDrawable(null);
				aq.id(R.id.ImageView4).clear().clicked(null);
			}
			
			return vi;
		}
		
		/**
		 * The list is converted at click time, so it holds every result loaded by then, with
		 * position marking where the detail view starts.
		 */
		private void setOnClickListener(ImageView iv, final Search ap, final int position){
			iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(SearchPicActivity.this, ViewPhotoDetailActivity.class);
					intent.putExtra("AlbumPic", changeSearchToAlbumPic(ap));
					
					List<AlbumPic> pics=new ArrayList<AlbumPic>();
					int size = allList.size();
					for(int i=0;i<size;i++){
						AlbumPic pic=changeSearchToAlbumPic(allList.get(i));
						pics.add(pic);
					}
					intent.putExtra("AlbumPicList", new AlbumPicList(pics, position));
					startActivity(intent);
			   }
		    });
			
		}
		
		/**
		 * Caches the four cell views of an inflated row so getView need not look them up again.
		 */
		class ViewHolder {
			ImageView imageView1;
			ImageView imageView2;
			ImageView imageView3;
			ImageView imageView4;
		}
	}
    
}
