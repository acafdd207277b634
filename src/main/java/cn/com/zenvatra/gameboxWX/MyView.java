/*
 * Keeps inflated screens in a static map keyed by their source URL so they can be shown again
 * without rebuilding. clearViewList must run before addMyView because only it creates the map;
 * lookups and removals return null until then.
 */
package cn.com.zenvatra.gameboxWX;

import android.view.View;

import java.util.HashMap;

/*
 * 已渲染页面管理器
 */
public class MyView {
	private static HashMap<String, View> myViewList;
	private static MyView myView = null;

	private MyView() {
	}

	public static synchronized MyView getMyViewClass() {
		if (myView == null) {
			myView = new MyView();
		}
		return myView;
	}

	public void clearViewList() {
		myViewList = new HashMap<String, View>();
	}

	public void addMyView(String url, View v) {
		myViewList.put(url, v);
	}

	public View getMyView(String url) {
		if (myViewList != null) {
			return myViewList.get(url);
		}
		return null;
	}

	public View delMyView(String url) {
		if (myViewList != null) {
			return myViewList.remove(url);
		}
		return null;
	}
}
