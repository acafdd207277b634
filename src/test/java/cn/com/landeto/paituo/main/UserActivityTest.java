/*
 * Tests the list of a user's fans or followed users: title, per-row counts and follow-button
 * images, unfollowing and following through the server, the register prompt, paging with More and
 * pull-to-refresh, avatar taps and a failed load. open builds the list from an intent like the
 * profile screens send and waits for the first page. rows counts the adapter wrapped under the
 * list's header and footer, and row finds a laid-out row by its shown name. Tests set up users and
 * follow links in server.store, open the list, then check both screen and store after taps.
 */
package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.landeto.paituo.AppTest;
import cn.com.landeto.paituo.vertical.R;
import cn.com.landeto.paituo.widget.RegisterPromptDialog;
import standin.Store;

public class UserActivityTest extends AppTest {
	/** The list as MyProfileActivity (uid 0) or OthersProfileActivity (uid, uname) starts it, once loaded. */
	private UserActivity open(int type, int uid, String uname) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtra("type", type)
				.putExtra("uid", uid);
		if (uname != null) {
			i.putExtra("uname", uname);
		}
		UserActivity a = Robolectric.buildActivity(UserActivity.class, i).setup().get();
		// rows returns -1 while the list has no adapter, so this waits only for the first page,
		// even an empty one.
		waitFor(() -> rows(a) >= 0);
		return a;
	}

	/** The rows the list holds, -1 before its first page. */
	private static int rows(UserActivity a) {
		ListView l = (ListView) a.findViewById(R.id.ListView);
		// The ListView wraps its adapter in a HeaderViewListAdapter because of its header and
		// footer, so the wrapped adapter's count is the number of user rows without them.
		return l.getAdapter() == null ? -1 : ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The shown row of the user with that name. */
	private static View row(UserActivity a, String name) {
		ViewGroup l = (ViewGroup) a.findViewById(R.id.ListView);
		// Only child views are searched, so a user whose row is not laid out is not found and the
		// call throws.
		for (int i = 0; i < l.getChildCount(); i++) {
			TextView n = (TextView) l.getChildAt(i).findViewById(R.id.myconcernname);
			if (n != null && name.equals(n.getText().toString())) {
				return l.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static int button(View row) {
		ImageView bt = (ImageView) row.findViewById(R.id.others_guanzhu_bt);
		// Compares the resource id the button's drawable was created from, which Robolectric's
		// shadow records, since the images themselves cannot be compared.
		return shadowOf(bt.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsMyFansAndRemovesOne() throws Exception {
		// With Zenvatra.registed set, follow taps reach the server; the test that leaves it unset
		// gets the register prompt instead.
		Zenvatra.registed = true;
		Store.User me = me();
		Store.User a = other("阿甲"), b = other("阿乙");
		a.following.add(me.uid);
		b.following.add(me.uid);
		// Only 阿乙 is followed back, so its row shows the each-other image while 阿甲's shows the
		// plain one.
		me.following.add(b.uid);
		// One picture in an album of 阿甲 makes its row read 照片：1; nobody follows 阿甲, hence 粉丝：0.
		server.store.addPic(a.uid, server.store.addAlbum(a.uid, "相册", 0).id, photo());
		UserActivity l = open(UserActivity.FANS, 0, null);
		assertEquals("我的粉丝", ((TextView) l.findViewById(R.id.TextViewTitleLeft)).getText().toString());
		assertEquals(2, rows(l));
		View rowA = row(l, "阿甲");
		assertEquals("粉丝：0", ((TextView) rowA.findViewById(R.id.TextView_FansNum)).getText().toString());
		assertEquals("照片：1", ((TextView) rowA.findViewById(R.id.TextView_Pic_ViewNum)).getText().toString());
		assertEquals(R.drawable.myfans_bt_nothing, button(rowA));
		assertEquals(R.drawable.myfans_bt_each, button(row(l, "阿乙")));

		// On my fans list the button removes that fan: the store drops me from 阿乙's following, my
		// own follow of 阿乙 stays, and the row leaves the list.
		row(l, "阿乙").findViewById(R.id.others_guanzhu_bt).performClick();
		waitFor(() -> rows(l) == 1);
		assertFalse(b.following.contains(me.uid));
		assertTrue(me.following.contains(b.uid));
		assertEquals(l.getString(R.string.UserActivityCancelConcernSuccess), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void followsAndUnfollowsFromMyFollowsAndAnotherUsersFans() throws Exception {
		Zenvatra.registed = true;
		Store.User me = me();
		me.name = "小明";
		Store.User c = other("阿丙"), b = other("阿乙"), x = other("小红");
		me.following.add(c.uid);
		me.following.add(b.uid);
		b.following.add(me.uid);
		// uid 0 with no name opens my own list, as MyProfileActivity does.
		UserActivity mine = open(UserActivity.CONCERN, 0, null);
		assertEquals("我的关注", ((TextView) mine.findViewById(R.id.TextViewTitleLeft)).getText().toString());
		assertEquals(R.drawable.single_guanzhu, button(row(mine, "阿丙")));
		assertEquals(R.drawable.myfans_bt_each, button(row(mine, "阿乙")));
		// On my follows list the button unfollows and the row disappears.
		row(mine, "阿丙").findViewById(R.id.others_guanzhu_bt).performClick();
		waitFor(() -> rows(mine) == 1);
		assertFalse(me.following.contains(c.uid));

		Store.User d = other("阿丁");
		d.following.add(x.uid);
		b.following.add(x.uid);
		me.following.add(x.uid);
		// Set so the list can tell which row is mine; 小明's row then hides its button.
		Zenvatra.CURRENT_USER_ID = me.uid;
		UserActivity theirs = open(UserActivity.FANS, x.uid, "小红");
		assertEquals("小红的粉丝", ((TextView) theirs.findViewById(R.id.TextViewTitleLeft)).getText().toString());
		assertEquals(3, rows(theirs));
		assertEquals(R.drawable.add_guanzhu, button(row(theirs, "阿丁")));
		assertEquals(R.drawable.myfans_bt_each, button(row(theirs, "阿乙")));
		assertEquals(View.INVISIBLE, row(theirs, "小明").findViewById(R.id.others_guanzhu_bt)
				.getVisibility());
		row(theirs, "阿丁").findViewById(R.id.others_guanzhu_bt).performClick();
		// Following from another user's fans list keeps the row and turns its image to
		// single_guanzhu once the store shows the follow.
		waitFor(() -> me.following.contains(d.uid));
		waitFor(() -> button(row(theirs, "阿丁")) == R.drawable.single_guanzhu);
	}

	@Test
	public void anUnregisteredUserGetsThePromptInsteadOfAFollow() throws Exception {
		Store.User d = other("阿丁");
		d.following.add(other("阿戊").uid);
		// Zenvatra.registed is not set here, so the follow tap opens RegisterPromptDialog and the
		// store shows no follow afterwards.
		UserActivity l = open(UserActivity.CONCERN, d.uid, "阿丁");
		row(l, "阿戊").findViewById(R.id.others_guanzhu_bt).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof RegisterPromptDialog);
		idle();
		assertTrue(me().following.isEmpty());
	}

	@Test
	public void pagesWithMoreAndReloadsFromTheFirstPageOnPull() throws Exception {
		Store.User me = me();
		// Twelve fans with pages of ten: the first page fills, the second holds two.
		for (int i = 0; i < 12; i++) {
			other("粉丝" + i).following.add(me.uid);
		}
		UserActivity l = open(UserActivity.FANS, 0, null);
		assertEquals(10, rows(l));
		Button more = (Button) l.findViewById(R.id.status);
		assertEquals(l.getString(R.string.MoreList), more.getText().toString());
		ListView list = (ListView) l.findViewById(R.id.ListView);
		// the pull-to-refresh header, row 0 of the list, refreshes when tapped
		View header = list.getAdapter().getView(0, null, list);
		TextView pull = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		// a pull while page 2 is on its way
		more.performClick();
		header.performClick();
		assertEquals(l.getString(R.string.pull_to_refresh_tap_label), pull.getText().toString());
		// page 2 comes, then the home key lays the rows out
		for (int i = 0; i < 100 && rows(l) == 10; i++) {
			Thread.sleep(20);
		}
		home(list);
		waitFor(() -> rows(l) == 12);
		// With all 12 shown the footer reads FinishList and is disabled, so no further page can be
		// requested.
		assertEquals(l.getString(R.string.FinishList), more.getText().toString());
		assertFalse(more.isEnabled());

		// A pull after the last page reloads from page 1: back to 10 rows and the More label.
		header.performClick();
		home(list);
		waitFor(() -> rows(l) == 10);
		assertEquals(l.getString(R.string.MoreList), more.getText().toString());
	}

	@Test
	public void aRowsAvatarOpensThatProfileOrMyOwnTab() throws Exception {
		Store.User me = me();
		me.name = "小明";
		Store.User x = other("小红");
		x.following.add(me.uid);
		Store.User d = other("阿丁");
		d.following.add(x.uid);
		me.following.add(x.uid);
		Zenvatra.CURRENT_USER_ID = me.uid;
		UserActivity l = open(UserActivity.FANS, x.uid, "小红");
		row(l, "阿丁").findViewById(R.id.myconcerhead).performClick();
		// Another user's row opens OthersProfileActivity with that user's uid and name.
		Intent other = shadowOf(l).getNextStartedActivity();
		assertEquals(OthersProfileActivity.class.getName(), other.getComponent().getClassName());
		assertEquals(d.uid, other.getIntExtra("uid", 0));
		assertEquals("阿丁", other.getStringExtra("username"));
		row(l, "小明").findViewById(R.id.myconcerhead).performClick();
		Intent mine = shadowOf(l).getNextStartedActivity();
		// My own row opens the main screen on tab index 3 instead of a profile.
		assertEquals(Zenvatra.class.getName(), mine.getComponent().getClassName());
		assertEquals(3, mine.getIntExtra("tabIndex", 0));
	}

	@Test
	public void aFailedLoadSaysSoAndStopsTheFooter() throws Exception {
		// Type 1 for uid 99 with nothing added to the store; the test expects this load to fail.
		UserActivity l = Robolectric.buildActivity(UserActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtra("type", 1)
						.putExtra("uid", 99).putExtra("uname", "谁")).setup().get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The failure toast is LoadDataFail followed by Zenvatra.NET_WRONG.
		assertEquals(l.getString(R.string.LoadDataFail) + Zenvatra.NET_WRONG, ShadowToast.getTextOfLatestToast());
		Button more = (Button) l.findViewById(R.id.status);
		// After a failure the footer is blank and disabled, so More cannot be pressed.
		assertEquals("", more.getText().toString());
		assertFalse(more.isEnabled());

		// Resetting the toasts makes the next waitFor react only to a toast from the reload.
		ShadowToast.reset();
		l.findViewById(R.id.ButtonReload).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(l.getString(R.string.LoadDataFail) + Zenvatra.NET_WRONG, ShadowToast.getTextOfLatestToast());
	}

}
