/*
 * Helpers shared by the message-screen tests. They seed private messages straight into
 * server.store and reach the message screen the way a user does: main screen tab 3, the message
 * button, then the intent that the button started. Loading is asynchronous, so the list helpers
 * wait for counts. Lists are looked up inside the TabHost's current view, so a test must call tab
 * before list or rows reads that tab's list. The scrolling helpers assume pages of 10 rows.
 */
package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TabHost;

import cn.com.landeto.paituo.AppTest;
import cn.com.landeto.paituo.vertical.R;
import standin.Store;

/** What the message screens' tests share: another user and the way from my profile to the messages. */
public abstract class MessageScreens extends AppTest {
	/** A private message as the server keeps it after a send. */
	protected Store.Pm pm(Store.User from, Store.User to, String text) {
		Store.Pm pm = new Store.Pm();
		// pmid takes the current value of the store's counter, and the counter moves on so the
		// next id differs.
		pm.pmid = server.store.nextId++;
		pm.from = from.uid;
		pm.to = to.uid;
		pm.message = text;
		server.store.pms.add(pm);
		return pm;
	}

	/** My profile: tab 3 of the main screen. */
	protected Activity profile() throws Exception {
		// The profile is the main screen's current local activity, not the main screen itself.
		return startMain(3).getLocalActivityManager().getCurrentActivity();
	}

	/** My profile, its message button, then the message screen it starts. */
	protected MessageActivity openMessages() throws Exception {
		return openMessages(profile());
	}

	protected static MessageActivity openMessages(Activity profile) {
		// The click only records an intent. started() returns that intent, and
		// Robolectric.buildActivity turns it into a live MessageActivity.
		profile.findViewById(R.id.radio_button4).performClick();
		Intent intent = started();
		return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
	}

	/** Opens a tab of the message screen: 0 private messages, 1 notices. */
	protected static void tab(MessageActivity messages, int index) {
		((TabHost) messages.findViewById(R.id.msg_tabhost)).setCurrentTab(index);
	}

	/** The list of the message screen's current tab (each tab is a window of its own). */
	protected static ListView list(MessageActivity messages, int id) {
		// The search runs only inside the current tab's view. If the id belongs to the other tab,
		// nothing is found and the result is null.
		return (ListView) ((TabHost) messages.findViewById(R.id.msg_tabhost)).getCurrentView().findViewById(id);
	}

	/** Waits until the list of the message screen's current tab shows n rows. */
	protected static ListView rows(MessageActivity messages, int id, int n) throws Exception {
		return rows(list(messages, id), n);
	}

	/** Waits until the list shows n rows. */
	protected static ListView rows(final ListView list, final int n) throws Exception {
		// The adapter can still be null before the first load has set it.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		return list;
	}

	/** Waits for the list's first page, scrolls to its end and waits until the list holds all rows. */
	protected static void scrollToAll(final ListView list, final int page, int all) throws Exception {
		// Waits for at least one full page, then selects its last row (index page - 1) so the list
		// asks for the next page.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= page);
		list.setSelection(page - 1);
		// rows waits for exactly all rows. For example, with page 20 and all 25, the third page
		// adds 5 rows.
		rows(list, all);
	}

	/**
	 * At the end of a first page of 10, lays the list out twice before page 2 has come and scrolls by a page once it
	 * has: page 2 comes once, after page 1, then page 3; row 11 and row 25 show the given names.
	 */
	protected static void scrollWhilePage2Loads(ListView list, int nameId, String eleventh, String last) throws Exception {
		// Index 9 is the tenth and last row of page 1.
		list.setSelection(9);
		layOut(list);
		// The list is laid out a second time while page 2 is still on its way; the check that page
		// 2 arrives only once depends on this repeated layout.
		layOut(list);
		// The pause gives page 2 time to arrive before the page-down key scrolls further.
		Thread.sleep(1000);
		list.onKeyDown(KeyEvent.KEYCODE_PAGE_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
		rows(list, 20);
		// Index 10 is the eleventh row, the first row of page 2.
		assertEquals(eleventh, MessageActivityTest.text(list, 10, nameId));
		// Page 3 brings rows 21 to 25, and index 24 is the last of them.
		scrollToAll(list, 20, 25);
		assertEquals(last, MessageActivityTest.text(list, 24, nameId));
	}

	/** Taps a row and picks an item of its menu; returns what that started. */
	protected static Intent choose(ListView list, int row, int item) throws Exception {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// The latest alert dialog is the row's menu. idle lets the menu item's work run before the
		// started intent is read.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
		return started();
	}

	/** The screen goes to the back, as when it opens another, and comes to the front again. */
	protected static void leaveAndComeBack(Activity screen) {
		Instrumentation instrumentation = new Instrumentation();
		// Pausing and then resuming the same activity runs its resume code without another screen
		// being built.
		instrumentation.callActivityOnPause(screen);
		instrumentation.callActivityOnResume(screen);
	}

	/** The conversation that the row's "view" item opens. */
	protected static PmDialogActivity conversation(ListView pms, int row) throws Exception {
		// Menu item 2 is the row's view item.
		return Robolectric.buildActivity(PmDialogActivity.class, choose(pms, row, 2)).setup().get();
	}
}
