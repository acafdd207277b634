/*
 * Tests the private-message tab of the messages screen, using the openMessages, rows, scrollToAll,
 * choose and leaveAndComeBack helpers from MessageScreens. Messages are seeded with pm(from, to,
 * text). The list shows one row per conversation partner, newest first, in pages of ten, and each
 * row's menu leads to reply, profile, conversation or delete.
 */
package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.com.landeto.paituo.vertical.R;
import standin.Store;

public class MypmMoreActivityTest extends MessageScreens {
	@Test
	public void listsMyConversationsNewestFirstAndPagesOnScroll_andFromPage1AfterAConversation() throws Exception {
		for (int i = 1; i <= 12; i++) {
			pm(other("user" + i), me(), "hello " + i);
		}
		MessageActivity messages = openMessages();
		ListView list = list(messages, R.id.pm_more_listView);
		// Twelve partners give a first page of 10 and all 12 after scrolling; user12, whose
		// message was sent last, heads the list, and its name label ends with a space.
		scrollToAll(list, 10, 12);
		assertEquals("user12 ", MessageActivityTest.text(list, R.id.pm_fromname));

		// back from a conversation: the list loads again from page 1, and page 2 on scroll
		conversation(list, 11);
		// The old adapter is kept so that the reload after coming back shows up as a different
		// adapter.
		ListAdapter before = list.getAdapter();
		leaveAndComeBack(messages);
		waitFor(() -> list.getAdapter() != before);
		scrollToAll(list, 10, 12);
		assertEquals("user12 ", MessageActivityTest.text(list, R.id.pm_fromname));
	}

	@Test
	public void scrollsThatComeWhilePage2LoadsAskForNoFurtherPage_andChangeNoRowsThatAreShown() throws Exception {
		for (int i = 1; i <= 25; i++) {
			pm(other("user" + i), me(), "hello " + i);
		}
		ListView list = rows(openMessages(), R.id.pm_more_listView, 10);
		// With 25 partners in pages of ten, page 1 holds user25 down to user16, so user15 heads
		// page 2 and user1 is the oldest row.
		scrollWhilePage2Loads(list, R.id.pm_fromname, "user15 ", "user1 ");
	}

	@Test
	public void backOnThisTabTheShownRowsStayUntilTheListHasCome() throws Exception {
		pm(other("Ann"), me(), "你好");
		pm(other("Bob"), me(), "hi");
		MessageActivity messages = openMessages();
		ListView list = rows(messages, R.id.pm_more_listView, 2);
		tab(messages, 1);
		rows(messages, R.id.sm_more_listView, 0);
		// The tap on row 1 comes before the reloaded list arrives, yet it still opens a dialog
		// from the rows already shown.
		ListAdapter before = list.getAdapter();
		withoutWaiting(() -> {
			tab(messages, 0);
			list.performItemClick(list.getChildAt(1), 1, 1);
		});
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		waitFor(() -> list.getAdapter() != before);
		// Bob wrote last, so Ann stays at row 1 in the reloaded list.
		assertEquals("Ann ", MessageActivityTest.text(list, 1, R.id.pm_fromname));
	}

	@Test
	public void rowMenuRepliesOpensTheProfileAndTheConversation() throws Exception {
		Store.User ann = other("Ann");
		Store.Pm last = pm(ann, me(), "你好");
		ListView list = rows(openMessages(), R.id.pm_more_listView, 1);

		// Menu items 0, 1 and 2 give reply, profile and conversation; the reply carries the
		// partner's uid and the pmid of their last message.
		Intent reply = choose(list, 0, 0);
		assertEquals(PmReplyActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals(ann.uid, reply.getIntExtra("touid", 0));
		assertEquals(last.pmid, reply.getIntExtra("replyid", 0));
		Intent profile = choose(list, 0, 1);
		assertEquals(OthersProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(ann.uid, profile.getIntExtra("uid", 0));
		Intent talk = choose(list, 0, 2);
		assertEquals(PmDialogActivity.class.getName(), talk.getComponent().getClassName());
		assertEquals(ann.uid, talk.getIntExtra("touid", 0));
		assertEquals("Ann", talk.getStringExtra("touname"));
	}

	@Test
	public void deletingAConversationRemovesItHereAndOnTheServer() throws Exception {
		Store.User ann = other("Ann");
		pm(ann, me(), "你好");
		pm(me(), ann, "你好啊");
		pm(other("Bob"), me(), "hi");
		ListView list = rows(openMessages(), R.id.pm_more_listView, 2);
		// Bob's message is the newest, so row 1 is the conversation with Ann. Item 3 deletes both
		// of its messages, leaving only Bob's on the server.
		choose(list, 1, 3);
		rows(list, 1);
		assertEquals(list.getContext().getString(R.string.del_msg_suc), ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.store.pms.size());
	}
}
