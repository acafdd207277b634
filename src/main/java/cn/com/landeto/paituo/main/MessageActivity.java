/*
 * Hosts two tabs, private messages and notifications, each running a child activity through a
 * LocalActivityManager. Listeners sit in a static list that onCreate empties. On every tab change
 * each listener receives the new tab as 1 or 2. Resume and pause are forwarded to the manager so
 * the children follow this activity's lifecycle.
 */
package cn.com.landeto.paituo.main;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.landeto.paituo.vertical.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息界面：私信和通知两个标签页。
 * 作为标签页的 "Context" 传给两个子界面，所以是 Serializable。
 */
public class MessageActivity extends RootActivity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it outlives any one MessageActivity; entries are removed only by the clear in
	 * onCreate.
	 */
	private static List<MessageTabOnClickListener> listeners = new ArrayList<MessageTabOnClickListener>();
	private LocalActivityManager mLocalActivityManager;
	private TabHost tabHost;

	/** 标签切换时通知各标签页：1 私信，2 通知 */
	public interface MessageTabOnClickListener {
		void onTabSelectedChanged(int type);
	}

	public static void setOnMessageTabClickListener(MessageTabOnClickListener listener) {
		// There is no duplicate check: a listener added twice is called twice per tab change.
		listeners.add(listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messages);
		// 上一个消息界面的子界面不再收通知
		listeners.clear();
		mLocalActivityManager = new LocalActivityManager(this, false);
		// Restores the children's state; tabHost.setup must receive this manager before any tab
		// whose content is an Intent is added.
		mLocalActivityManager.dispatchCreate(savedInstanceState);
		tabHost = (TabHost) findViewById(R.id.msg_tabhost);
		tabHost.setup(mLocalActivityManager);
		addTab(R.string.MessagePMTitle, MypmMoreActivity.class);
		addTab(R.string.MessageSMTitle, MysmMoreActivity.class);
		// 子界面在 onCreate 里注册，切换时已经建好
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Tab index 0 gives type 1 and index 1 gives type 2, following the order in which
				// addTab was called.
				int type = tabHost.getCurrentTab() + 1;
				for (MessageTabOnClickListener l : listeners) {
					l.onTabSelectedChanged(type);
				}
			}
		});
	}

	private void addTab(int title, Class<?> cls) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("Context", this);
		View tabview = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
		((TextView) tabview.findViewById(R.id.tabsText)).setText(title);
		// The tab tag is the child class's simple name, so each tab's tag differs by class.
		tabHost.addTab(tabHost.newTabSpec(cls.getSimpleName()).setIndicator(tabview).setContent(intent));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passing isFinishing() tells the manager whether the children should finish along with
		// this activity.
		mLocalActivityManager.dispatchPause(isFinishing());
	}
}
