/*
 * Tests the two-tab message screen: tab 0 lists private messages, tab 1 lists notices, and each
 * list loads from server.store when its tab is shown. The screen is reached from my profile
 * through MessageScreens, and rows waits for a list to reach a given count. The tests check that
 * notices are read only when their tab opens, that going back to a tab reloads it, that the
 * profile badge counts only unseen items, and that failed loads on either tab show a toast.
 */
package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.landeto.paituo.vertical.R;
import standin.Store;

public class MessageActivityTest extends MessageScreens {
	@Test
	public void tabsShowMessagesThenNoticesAndReloadOnEachChange() throws Exception {
		Store.User ann = other("Ann");
		pm(ann, me(), "你好");
		server.store.notice(me().uid, ann.uid, "friend", "", 0);
		MessageActivity messages = openMessages();

		ListView pms = rows(messages, R.id.pm_more_listView, 1);
		// isnew is still true here, which proves that opening the screen on tab 0 did not fetch
		// the notices.
		assertTrue("notices load only with their tab", server.store.notices.get(0).isnew);
		tab(messages, 1);
		rows(messages, R.id.sm_more_listView, 1);
		assertFalse(server.store.notices.get(0).isnew);

		pm(ann, me(), "还在吗");
		tab(messages, 0);
		// Two messages from Ann still give one row, showing her latest text, and pm_num counts the
		// messages as "(2)".
		waitFor(() -> pms.getAdapter().getCount() == 1 && "还在吗".equals(text(pms, R.id.pm_fromn_ms)));
		assertEquals("(2)", text(pms, R.id.pm_num).trim());
	}

	@Test
	public void badgeOnMyProfileCountsWhatIsNewUntilTheListsShowIt() throws Exception {
		Store.User ann = other("Ann");
		pm(ann, me(), "你好");
		server.store.notice(me().uid, ann.uid, "clickpic", "", server.store.addPic(me().uid, 0, photo()).id);
		Activity profile = profile();
		// The badge reads 2: one unread private message plus one unread notice.
		waitFor(() -> "2".equals(badge(profile)));

		MessageActivity messages = openMessages(profile);
		rows(messages, R.id.pm_more_listView, 1);
		tab(messages, 1);
		rows(messages, R.id.sm_more_listView, 1);
		pm(ann, me(), "再见");
		Activity again = profile();
		// Both lists have now been shown, so only the new message counts and the badge drops to 1.
		waitFor(() -> "1".equals(badge(again)));
	}

	@Test
	public void failedLoadsOfBothListsSaySo() throws Exception {
		MessageActivity messages = openMessages();
		rows(messages, R.id.pm_more_listView, 0);
		server.store = null; // from here on the server fails every request
		tab(messages, 1);
		waitFor(() -> ShadowToast.showedToast(Zenvatra.NET_WRONG));
		tab(messages, 0);
		// A failure on the private-message tab puts LoadDataFail before NET_WRONG, while the
		// notices tab shows NET_WRONG alone.
		waitFor(() -> ShadowToast.showedToast(messages.getString(R.string.LoadDataFail) + Zenvatra.NET_WRONG));
	}

	static String badge(Activity profile) {
		TextView badge = (TextView) profile.findViewById(R.id.newMessageTotal);
		// A hidden badge gives null, so waitFor keeps polling until the badge is both visible and
		// right.
		return badge.isShown() ? badge.getText().toString() : null;
	}

	static String text(ListView list, int id) {
		return text(list, 0, id);
	}

	/** A text of the row as the list's adapter shows it. */
	static String text(ListView list, int row, int id) {
		// Builds a fresh row view from the adapter with no view to reuse, so the row's data can be
		// read even when that row is not laid out.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}
}
