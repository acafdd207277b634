/*
 * A ListView whose first row is a header that the user drags down to start a refresh. onTouchEvent
 * drives a four-state machine by stretching the header's top padding, and onScroll cancels a pull
 * once the header leaves view. setState keeps the label, arrow and spinner in step with the state.
 * A refresh starts on release or on a tap, calls the listener, and lasts until the caller calls
 * onRefreshComplete.
 */
package cn.com.landeto.paituo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.vertical.R;

/**
 * 下拉刷新的ListView。第0行是刷新头，调用者setSelection(1)把它藏起来；
 * 把头完全拉出后再往下拉并松手，或点击头，就刷新。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Only setState assigns mRefreshState, and REFRESHING blocks both taps and drags until
	 * onRefreshComplete.
	 */
	private static final int TAP_TO_REFRESH = 1;
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener mOnRefreshListener;
	private OnScrollListener mOnScrollListener;

	private View mRefreshView;
	private TextView mRefreshViewText;
	private ImageView mRefreshViewImage;
	private ProgressBar mRefreshViewProgress;
	private TextView mRefreshViewLastUpdated;

	private int mRefreshState;
	/**
	 * The header's top padding as inflated, the base that every reset returns to.
	 */
	private int mPaddingTop;
	/** 头完全露出时手指的位置，-1 表示还没露出 */
	private float mPullStartY = -1;
	/**
	 * The header height taken when a pull starts; dragging past half of it arms a refresh.
	 */
	private int mHeaderHeight;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Inflated against this list to get layout params but not attached, so addHeaderView can
		// add it.
		mRefreshView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mRefreshViewText = (TextView) mRefreshView.findViewById(R.id.pull_to_refresh_text);
		mRefreshViewImage = (ImageView) mRefreshView.findViewById(R.id.pull_to_refresh_image);
		mRefreshViewProgress = (ProgressBar) mRefreshView.findViewById(R.id.pull_to_refresh_progress);
		mRefreshViewLastUpdated = (TextView) mRefreshView.findViewById(R.id.pull_to_refresh_updated_at);
		mPaddingTop = mRefreshView.getPaddingTop();
		mRefreshView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mRefreshState != REFRESHING) {
					refresh();
				}
			}
		});
		// Added as not selectable, so the header never counts as a chosen row.
		addHeaderView(mRefreshView, null, false);
		// Goes to super because this class's own override only stores the caller's listener;
		// registering itself here is what makes onScroll run.
		super.setOnScrollListener(this);
		resetHeader();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	/**
	 * 调用者的滚动监听排在自己的后面
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	/**
	 * 刷新结束：头恢复原样并藏起来
	 */
	public void onRefreshComplete() {
		resetHeader();
		// Stamps the time the refresh finished, in the format of CommonUtils.getCurrentTime.
		mRefreshViewLastUpdated.setText(CommonUtils.getCurrentTime());
		mRefreshViewLastUpdated.setVisibility(View.VISIBLE);
		// Hides the header only while it is still on screen, so a user who has scrolled down keeps
		// their place.
		if (getFirstVisiblePosition() == 0) {
			setSelection(1);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The list scrolls first, so the header position read below already reflects this move.
		boolean result = super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (mRefreshState == REFRESHING || getFirstVisiblePosition() != 0) {
				break;
			}
			if (mRefreshView.getTop() < 0) {
				// 头还没完全露出
				setState(PULL_TO_REFRESH);
				break;
			}
			// The first move with the header fully shown sets the baseline; it goes back to -1 on
			// release, on cancel and when the header scrolls away.
			if (mPullStartY < 0) {
				mPullStartY = event.getY();
				mHeaderHeight = mRefreshView.getHeight();
			}
			// Half the finger travel becomes extra padding. With a 100-pixel header, a 150-pixel
			// drag gives pull 75, which is above 50 and arms the refresh. Dragging back up gives a
			// negative pull, which adds no padding.
			int pull = (int) (event.getY() - mPullStartY) / 2;
			mRefreshView.setPadding(mRefreshView.getPaddingLeft(), mPaddingTop + Math.max(pull, 0),
					mRefreshView.getPaddingRight(), mRefreshView.getPaddingBottom());
			setState(pull > mHeaderHeight / 2 ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPullStartY = -1;
			// An armed pull refreshes; an unarmed pull snaps back and hides the header with
			// setSelection(1). In the tap and refreshing states a release does nothing.
			if (mRefreshState == RELEASE_TO_REFRESH) {
				refresh();
			} else if (mRefreshState == PULL_TO_REFRESH) {
				resetHeader();
				setSelection(1);
			}
			break;
		}
		return result;
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 头被滚出去时取消拉动
		if (firstVisibleItem != 0 && (mRefreshState == PULL_TO_REFRESH || mRefreshState == RELEASE_TO_REFRESH)) {
			mPullStartY = -1;
			resetHeader();
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	private void refresh() {
		setState(REFRESHING);
		// The state turns to REFRESHING before the listener runs, so a listener that calls
		// onRefreshComplete at once still ends in the tap state.
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	private void resetHeader() {
		setState(TAP_TO_REFRESH);
	}

	private void setState(int state) {
		mRefreshState = state;
		// Only these two states reset the padding; pull and release keep the stretch set by
		// onTouchEvent.
		if (state == TAP_TO_REFRESH || state == REFRESHING) {
			mRefreshView.setPadding(mRefreshView.getPaddingLeft(), mPaddingTop,
					mRefreshView.getPaddingRight(), mRefreshView.getPaddingBottom());
		}
		switch (state) {
		case TAP_TO_REFRESH:
			mRefreshViewText.setText(R.string.pull_to_refresh_tap_label);
			break;
		case PULL_TO_REFRESH:
			mRefreshViewText.setText(R.string.pull_to_refresh_pull_label);
			break;
		case RELEASE_TO_REFRESH:
			mRefreshViewText.setText(R.string.pull_to_refresh_release_label);
			break;
		case REFRESHING:
			mRefreshViewText.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		}
		// The arrow shows only while pulling or armed, and the spinner only while refreshing.
		mRefreshViewImage.setVisibility(state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH ? View.VISIBLE : View.GONE);
		mRefreshViewProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
	}
}
