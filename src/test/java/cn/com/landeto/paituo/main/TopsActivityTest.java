/*
 * Tests the tops screen, the main screen's tab 2, whose TabHost holds four lists: new pictures,
 * top pictures, new users and top users. Each list's adapter has a pull-to-refresh header at
 * position 0 and rows of up to four items from position 1. picIds and uids therefore read the
 * items of position 1, and row finds the child view shown for position 1. startTops stores the
 * TabHost that tab uses, so it must run first in every test.
 */
package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.landeto.paituo.bean.AlbumPic;
import cn.com.landeto.paituo.bean.AlbumPicList;
import cn.com.landeto.paituo.bean.TopHotStarItem;
import cn.com.landeto.paituo.vertical.R;
import standin.Store;

public class TopsActivityTest extends PhotosAppTest {
	/**
	 * This stays null until startTops sets it.
	 */
	private TabHost tabs;

	@Test
	public void showsTheNewAndTheTopPicturesAndOpensOne() throws Exception {
		Store.User other = other();
		Store.Pic liked = addPic(other);
		Store.Pic plain = addPic(other);
		// Pictures are added as liked, plain, newest, so the new-pictures list shows them in
		// reverse order.
		Store.Pic newest = addPic(other);
		// One like puts "liked" first in the top list. The other two have no likes and follow,
		// newest first.
		liked.likes.add(me().uid);
		startTops();
		ListView newPics = tab(0);
		waitFor(() -> newPics.getAdapter() != null && newPics.getAdapter().getCount() == 3);
		assertEquals(List.of(newest.id, plain.id, liked.id), picIds(newPics));

		ListView topPics = tab(1);
		waitFor(() -> topPics.getAdapter() != null && topPics.getAdapter().getCount() == 3);
		assertEquals(List.of(liked.id, newest.id, plain.id), picIds(topPics));

		// ImageView2 is the row's second item, which is "newest" in the top order. The Intent
		// carries all three pictures with index 1.
		row(topPics).findViewById(R.id.ImageView2).performClick();
		Intent detail = started();
		assertEquals(ViewPhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(newest.id, ((AlbumPic) detail.getSerializableExtra("AlbumPic")).getPicId());
		AlbumPicList list = (AlbumPicList) detail.getSerializableExtra("AlbumPicList");
		assertEquals(1, list.getIndex());
		assertEquals(3, list.getAblumPicList().size());
	}

	@Test
	public void showsTheNewAndTheTopUsersAndOpensTheirProfileOrMine_andRefreshesThem() throws Exception {
		Store.User mine = me();
		Store.User other = other();
		// viewnum 9 for third and 5 for other, with none set for mine, gives the top order third,
		// other, mine. Signing up in the order mine, other, third gives that same order in the
		// new-users list.
		other.viewnum = 5;
		Store.User third = server.store.userByDevice("third");
		third.name = "小刚";
		third.viewnum = 9;
		startTops();
		ListView newUsers = tab(2);
		waitFor(() -> newUsers.getAdapter() != null && newUsers.getAdapter().getCount() == 3);
		assertEquals(List.of(third.uid, other.uid, mine.uid), uids(newUsers));

		ListView topUsers = tab(3);
		waitFor(() -> topUsers.getAdapter() != null && topUsers.getAdapter().getCount() == 3);
		assertEquals(List.of(third.uid, other.uid, mine.uid), uids(topUsers));
		View row = row(topUsers);
		assertEquals("小刚", ((TextView) row.findViewById(R.id.TextView1)).getText().toString());

		// The top row is third, other, mine. ImageView2, other, opens OthersProfileActivity.
		// ImageView3, mine, instead brings the main screen back at tab 3 with
		// FLAG_ACTIVITY_CLEAR_TOP.
		row.findViewById(R.id.ImageView2).performClick();
		Intent profile = started();
		assertEquals(OthersProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(other.uid, profile.getIntExtra("uid", 0));

		row.findViewById(R.id.ImageView3).performClick();
		Intent own = started();
		assertEquals(Zenvatra.class.getName(), own.getComponent().getClassName());
		assertEquals(3, own.getIntExtra("tabIndex", 0));
		assertTrue((own.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// a user signs up and is viewed most: the pull and the menu's refresh show them first
		Store.User fourth = other("小李");
		fourth.viewnum = 20;
		ListView newAgain = tab(2);
		// Clicking the header view made by getView(0) is the pull. After it, the new-users list
		// leads with fourth.
		newAgain.getAdapter().getView(0, null, newAgain).performClick();
		waitFor(() -> uids(newAgain).get(0) == fourth.uid);
		ListView topAgain = tab(3);
		Activity screen = (Activity) topAgain.getContext();
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		((RoboMenuItem) menu.getItem(0)).click();
		waitFor(() -> topAgain.getAdapter().getCount() == 3 && uids(topAgain).get(0) == fourth.uid);
	}

	@Test
	public void aShortLastRowInTheViewOfAFullRowKeepsNoneOfItsPicturesOrUsers() throws Exception {
		Store.User other = other();
		// Five pictures, and the users created alongside them, fill one row of four and a short
		// second row.
		for (int i = 0; i < 5; i++) {
			addPic(other);
			other("用户" + i);
		}
		startTops();
		for (int i : new int[] { 0, 2 }) {
			ListView list = tab(i);
			waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
			// the list shows its last row in the view of a row scrolled away
			ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
			// The wrapped adapter has no header, so rows sit at 0 and 1. Drawing row 1 into row
			// 0's view must leave ImageView4 without a listener and, in the user list, TextView4
			// empty.
			View last = rows.getView(1, rows.getView(0, null, list), list);
			assertFalse(last.findViewById(R.id.ImageView4).performClick());
			if (i == 2) {
				assertEquals("", ((TextView) last.findViewById(R.id.TextView4)).getText().toString());
			}
		}
	}

	@Test
	public void aPullWhileTheListLoadsComesBack_andOfflineAPullSaysItFailed() throws Exception {
		addPic(other());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, each list's start, menu refresh and pull each end in a toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		startTops();
		for (int i : new int[] { 0, 2 }) {
			ListView list = tab(i);
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			// The toast is cleared after each step so that the next wait sees only the next toast.
			ShadowToast.reset();
			// the menu's refresh shows the empty list, then the pull asks again
			refresh(list).click();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			ShadowToast.reset();
			list.getAdapter().getView(0, null, list).performClick();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			ShadowToast.reset();
			// After the failed pull, the header is back at its tap label.
			assertEquals(list.getContext().getString(R.string.pull_to_refresh_tap_label), pull(list));
		}

		// Restores the network info saved before going offline.
		shadowOf(cm).setActiveNetworkInfo(network);
		for (int i : new int[] { 0, 2 }) {
			ListView list = tab(i);
			// a pull while the menu's refresh is on its way
			refresh(list).click();
			list.getAdapter().getView(0, null, list).performClick();
			// A pull made while the menu's refresh is on its way changes nothing: the header stays
			// at its tap label and the refreshed list still arrives.
			assertEquals(list.getContext().getString(R.string.pull_to_refresh_tap_label), pull(list));
			waitFor(() -> list.getAdapter().getCount() == 3);
		}
	}

	/** The refresh of the list's menu. */
	private static RoboMenuItem refresh(ListView list) {
		// A new RoboMenu is filled from the list's own activity on every call, so each click is on
		// a fresh item.
		Activity screen = (Activity) list.getContext();
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		return (RoboMenuItem) menu.getItem(0);
	}

	/** The text of the list's pull-to-refresh header. */
	private static String pull(ListView list) {
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.pull_to_refresh_text)).getText()
				.toString();
	}

	private void startTops() throws Exception {
		Zenvatra main = startMain(2);
		// The tab content is an activity hosted by the main screen's LocalActivityManager, and the
		// TabHost is in that activity's views.
		tabs = (TabHost) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.my_tabhost);
	}

	/** Taps the i-th tab (new pictures, top pictures, new users, top users); returns its list. */
	private ListView tab(int i) {
		tabs.getTabWidget().getChildTabViewAt(i).performClick();
		// idle lets the tab switch and any queued work finish before the list is read.
		idle();
		return (ListView) tabs.getCurrentView().findViewById(R.id.ListView);
	}

	/** The first row of four, as shown. */
	private static View row(ListView list) {
		for (int c = 0; c < list.getChildCount(); c++) {
			// Children are only the laid-out rows, so position 1 must be on screen.
			if (list.getPositionForView(list.getChildAt(c)) == 1) {
				return list.getChildAt(c);
			}
		}
		throw new AssertionError("no row shown");
	}

	@SuppressWarnings("unchecked")
	private static List<Integer> picIds(ListView list) {
		// Position 1 is the first row: a list of up to four AlbumPic.
		return ((List<AlbumPic>) list.getAdapter().getItem(1)).stream().map(AlbumPic::getPicId).toList();
	}

	@SuppressWarnings("unchecked")
	private static List<Integer> uids(ListView list) {
		return ((List<TopHotStarItem>) list.getAdapter().getItem(1)).stream().map(TopHotStarItem::getUid).toList();
	}
}
