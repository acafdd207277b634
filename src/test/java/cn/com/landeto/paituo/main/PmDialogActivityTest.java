/*
 * Tests the conversation screen opened from the messages list. It shows one user's talk, newest
 * first, in pages of ten. It loads the next page only when the list reaches its end, and only once
 * while a page is on its way. A reload keeps the shown rows until the new talk comes. Single
 * messages or the whole talk can be deleted, both from the list and from the server's store.
 */
package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.landeto.paituo.vertical.R;
import standin.Store;

public class PmDialogActivityTest extends MessageScreens {
	@Test
	public void showsTheTalkWithOneUserNewestFirstAndPagesOnScroll() throws Exception {
		Store.User ann = other("Ann");
		// Eleven messages from Ann plus one reply make twelve. That is more than a page, so
		// scrollToAll must go from 10 rows to 12.
		for (int i = 1; i <= 11; i++) {
			pm(ann, me(), "Ann " + i);
		}
		pm(me(), ann, "mine");
		// A message from Bob makes a second talk, so the messages list has two rows. The title
		// check shows that row 1 is the talk with Ann.
		pm(other("Bob"), me(), "not in this talk");
		PmDialogActivity talk = conversation(rows(openMessages(), R.id.pm_more_listView, 2), 1);

		assertEquals("与Ann的对话", ((TextView) talk.findViewById(R.id.TextViewTitleLeft)).getText().toString());
		ListView list = (ListView) talk.findViewById(R.id.pm_dialog_listView);
		scrollToAll(list, 10, 12);
		// Newest first: the reply sent last is row 0, labelled as mine. Ann's newest message, "Ann
		// 11", is row 1, and Bob's message never appears.
		assertEquals("我 :", MessageActivityTest.text(list, 0, R.id.pm_dialog_fromname));
		assertEquals("mine", MessageActivityTest.text(list, 0, R.id.pm_dialog_fromn_ms));
		assertEquals("Ann :", MessageActivityTest.text(list, 1, R.id.pm_dialog_fromname));
		assertEquals("Ann 11", MessageActivityTest.text(list, 1, R.id.pm_dialog_fromn_ms));
	}

	@Test
	public void asksForPage2OnlyOncePage1Shows_andChangesNoRowsThatAreShown() throws Exception {
		Store.User ann = other("Ann");
		for (int i = 1; i <= 12; i++) {
			pm(ann, me(), "Ann " + i);
		}
		Intent intent = choose(rows(openMessages(), R.id.pm_more_listView, 1), 0, 2);
		ListView list = (ListView) Robolectric.buildActivity(PmDialogActivity.class, intent).setup().get()
				.findViewById(R.id.pm_dialog_listView);
		// the empty list is laid out while page 1 is on its way
		Thread.sleep(1000);
		// The empty list has already been laid out, and page 1 has arrived. The count must still
		// be 10 after the later sleep, which shows that laying out the empty list asked for no
		// second page.
		layOut(list);
		rows(list, 10);
		Thread.sleep(1000);
		idle();
		assertEquals(10, list.getAdapter().getCount());

		// scrolled to its end, and by a page once page 2 has come
		list.setSelection(9);
		layOut(list);
		Thread.sleep(1000);
		// Page 2 has come by now. A page-down scroll must then show all 12 rows, with the first
		// ten unchanged.
		list.onKeyDown(KeyEvent.KEYCODE_PAGE_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
		rows(list, 12);
	}

	@Test
	public void scrollsThatComeWhilePage2LoadsAskForNoFurtherPage() throws Exception {
		Store.User ann = other("Ann");
		// Twenty-five messages make three pages: 10, 20 and 25 rows.
		for (int i = 1; i <= 25; i++) {
			pm(ann, me(), "Ann " + i);
		}
		PmDialogActivity talk = conversation(rows(openMessages(), R.id.pm_more_listView, 1), 0);
		ListView list = rows((ListView) talk.findViewById(R.id.pm_dialog_listView), 10);
		// at its end, laid out twice before page 2 has come
		list.setSelection(9);
		layOut(list);
		// There are two layouts at the end before page 2 comes. Newest first, rows 0 to 9 are Ann
		// 25 to Ann 16, so row 10 being "Ann 15" proves page 2 was appended exactly once.
		layOut(list);
		rows(list, 20);
		assertEquals("Ann 15", MessageActivityTest.text(list, 10, R.id.pm_dialog_fromn_ms));
		scrollToAll(list, 20, 25);
		// The last row, index 24, is the oldest message.
		assertEquals("Ann 1", MessageActivityTest.text(list, 24, R.id.pm_dialog_fromn_ms));
	}

	@Test
	public void aReloadKeepsTheShownRowsUntilTheTalkHasCome() throws Exception {
		Store.User ann = other("Ann");
		pm(ann, me(), "一");
		pm(me(), ann, "二");
		PmDialogActivity talk = conversation(rows(openMessages(), R.id.pm_more_listView, 1), 0);
		ListView list = rows((ListView) talk.findViewById(R.id.pm_dialog_listView), 2);
		// Newest first, the rows are "二" then "一". The tap on row 1 lands while the reload is
		// still on its way, and it still opens a dialog on the old rows.
		withoutWaiting(() -> {
			talk.findViewById(R.id.ButtonReload).performClick();
			list.performItemClick(list.getChildAt(1), 1, 1);
		});
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ListAdapter before = list.getAdapter();
		// A new adapter object marks the reloaded talk's arrival. Row 1 is still "一" after it.
		waitFor(() -> list.getAdapter() != before);
		assertEquals("一", MessageActivityTest.text(list, 1, R.id.pm_dialog_fromn_ms));
	}

	@Test
	public void deletesOneMessageThenTheWholeTalk() throws Exception {
		Store.User ann = other("Ann");
		pm(ann, me(), "一");
		Store.Pm two = pm(ann, me(), "二");
		pm(me(), ann, "三");
		PmDialogActivity talk = conversation(rows(openMessages(), R.id.pm_more_listView, 1), 0);
		ListView list = rows((ListView) talk.findViewById(R.id.pm_dialog_listView), 3);

		// Newest first, the rows are 三, 二, 一, so row 1 is "二". Deleting it leaves two rows, two
		// stored messages and a success toast.
		choose(list, 1, 1);
		rows(list, 2);
		assertEquals(talk.getString(R.string.del_msg_suc), ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.store.pms.size());
		assertEquals(false, server.store.pms.contains(two));
		// The second choice, on row 0, removes the whole talk. No rows remain and no messages
		// remain in the store.
		choose(list, 0, 2);
		rows(list, 0);
		assertEquals(0, server.store.pms.size());
	}
}
