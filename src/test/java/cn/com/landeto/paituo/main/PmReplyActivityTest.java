/*
 * Tests the reply screen opened by a conversation's reply button. A valid reply is stored with its
 * sender, receiver and text, then the screen finishes and opens that conversation again. Blank
 * text, or text over 300 characters, is refused with an error on the field. A reply the server
 * refuses leaves the screen open with its text. reply() walks the whole way from the messages
 * list, and send() fills the field, taps send and returns the field so its error can be checked.
 */
package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.landeto.paituo.vertical.R;
import standin.Store;

public class PmReplyActivityTest extends MessageScreens {
	@Test
	public void sendsTheReplyFromTheConversationThenShowsTheConversation() throws Exception {
		Store.User ann = other("Ann");
		pm(ann, me(), "你好");
		PmReplyActivity reply = reply();
		assertEquals("回复：Ann", ((TextView) reply.findViewById(R.id.TextViewTitleLeft)).getText().toString());

		withoutWaiting(() -> send(reply, "你好啊"));
		waitFor(reply::isFinishing);
		// Index 1, because the incoming message made first is at index 0 of the store's list.
		Store.Pm sent = server.store.pms.get(1);
		assertEquals(me().uid, sent.from);
		assertEquals(ann.uid, sent.to);
		assertEquals("你好啊", sent.message);
		assertEquals(reply.getString(R.string.send_msg_suc), ShadowToast.getTextOfLatestToast());
		Intent talk = started();
		assertEquals(PmDialogActivity.class.getName(), talk.getComponent().getClassName());
		// The conversation is reopened for Ann through the "touid" extra. A missing extra would
		// read as 0.
		assertEquals(ann.uid, talk.getIntExtra("touid", 0));
		assertTrue(reply.isFinishing());
	}

	@Test
	public void refusesAnEmptyTextAndOneOverThreeHundredCharacters() throws Exception {
		pm(other("Ann"), me(), "你好");
		PmReplyActivity reply = reply();
		// Spaces alone count as empty, so the text is trimmed before the check.
		EditText edit = send(reply, "   ");
		assertEquals(reply.getString(R.string.input_content), edit.getError().toString());
		String longest = "字".repeat(300);
		// 301 characters is one over the limit; exactly 300 is accepted further down.
		edit = send(reply, longest + "字");
		assertEquals("内容不能超过300个字", edit.getError().toString());
		// Neither refused text reached the server: the store still holds only the first message,
		// and no screen was started.
		assertEquals(1, server.store.pms.size());
		assertNull(started());

		send(reply, longest);
		waitFor(reply::isFinishing);
		assertEquals(longest, server.store.pms.get(1).message);
	}

	@Test
	public void aRefusedReplyKeepsTheScreenAndItsText() throws Exception {
		Store.User ann = other("Ann");
		pm(ann, me(), "你好");
		PmReplyActivity reply = reply();
		// With Ann removed from the store's users, the server refuses the send.
		server.store.users.remove(ann.uid);
		EditText edit = send(reply, "你好啊");
		// The send button becomes enabled again once the refusal comes back, so waiting on it
		// marks the end of the request.
		waitFor(() -> reply.findViewById(R.id.pm_reply_send).isEnabled());
		assertEquals("消息发送失败", ShadowToast.getTextOfLatestToast());
		assertFalse(reply.isFinishing());
		assertEquals("你好啊", edit.getText().toString());
	}

	/** My profile, the messages, the conversation, its reply button: the reply screen. */
	private PmReplyActivity reply() throws Exception {
		PmDialogActivity talk = conversation(rows(openMessages(), R.id.pm_more_listView, 1), 0);
		talk.findViewById(R.id.pm_dialog_reply).performClick();
		return Robolectric.buildActivity(PmReplyActivity.class, started()).setup().get();
	}

	private static EditText send(PmReplyActivity reply, String text) {
		EditText edit = (EditText) reply.findViewById(R.id.pm_reply_edit);
		edit.setText(text);
		reply.findViewById(R.id.pm_reply_send).performClick();
		return edit;
	}
}
