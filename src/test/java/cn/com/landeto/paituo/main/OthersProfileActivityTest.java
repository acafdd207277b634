/*
 * Tests another user's profile screen against server.store. other() fills that user's profile.
 * open() starts the screen with a uid and name, and waits until the follow button has a click
 * listener as the mark that loading is done. The tests read the shown fields and counts, open
 * albums and follow lists, follow or unfollow in each of the four follow states, block and
 * unblock, and send a private message. They also cover the cases where the server refuses or the
 * profile never loads, and removing the user from the store is how a refusal is produced.
 */
package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.landeto.paituo.AppTest;
import cn.com.landeto.paituo.vertical.R;
import standin.Store;

public class OthersProfileActivityTest extends AppTest {
	private Store.User other() {
		Store.User u = server.store.userByDevice("other");
		// These values come back in the first test: sex 2 shows as 女, and province and city are
		// joined as 四川,成都.
		u.name = "小红";
		u.sex = 2;
		u.age = 22;
		u.province = "四川";
		u.city = "成都";
		u.note = "爱拍照";
		return u;
	}

	/** The profile as a list row or a search result opens it, once loaded. */
	private OthersProfileActivity open(int uid) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OthersProfileActivity.class).putExtra("uid", uid)
				.putExtra("username", "小红");
		OthersProfileActivity o = Robolectric.buildActivity(OthersProfileActivity.class, i).setup().get();
		waitFor(() -> o.findViewById(R.id.others_guanzhu_bt).hasOnClickListeners());
		return o;
	}

	private static String text(OthersProfileActivity o, int id) {
		return ((TextView) o.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheirProfileAndPublicAlbumsAndCountsTheVisit() throws Exception {
		Store.User u = other();
		// u follows me, so their followed count is 1 and their fans 0; the single open raises
		// viewnum and the viewer count to 1.
		u.following.add(me().uid);
		server.store.addAlbum(u.uid, "私密", 3);
		// Both albums are counted, the one made with 3 as well; grid position 1 is 旅行, the album
		// created second.
		server.store.addPic(u.uid, server.store.addAlbum(u.uid, "旅行", 0).id, photo());
		OthersProfileActivity o = open(u.uid);
		assertEquals("小红的主页", text(o, R.id.TextViewTitleLeft));
		assertEquals("女", text(o, R.id.profilesex));
		assertEquals("22", text(o, R.id.profileage));
		assertEquals("四川,成都", text(o, R.id.profileaddress));
		assertEquals("爱拍照", text(o, R.id.profilenote));
		assertEquals("1", text(o, R.id.profile_guanzhu_num));
		assertEquals("0", text(o, R.id.profile_fans_num));
		assertEquals("1", text(o, R.id.profile_viewer_num));
		assertEquals(1, u.viewnum);
		GridView albums = (GridView) o.findViewById(R.id.profile_gridView);
		assertEquals(2, albums.getAdapter().getCount());

		albums.performItemClick(albums.getChildAt(1), 1, 1);
		Intent album = shadowOf(o).getNextStartedActivity();
		assertEquals(OthersViewAlbumPhotoActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("旅行", album.getStringExtra("albumname"));
		assertEquals(u.uid, album.getIntExtra("uid", 0));
		o.findViewById(R.id.LinearLayoutNumberConcern).performClick();
		Intent follows = shadowOf(o).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), follows.getComponent().getClassName());
		// The followed list opens UserActivity with type 2, and the fans list opens it with type
		// 1, both for this uid.
		assertEquals(2, follows.getIntExtra("type", 0));
		assertEquals(u.uid, follows.getIntExtra("uid", 0));
		assertEquals("小红", follows.getStringExtra("uname"));
		o.findViewById(R.id.LinearLayoutNumberFans).performClick();
		assertEquals(1, shadowOf(o).getNextStartedActivity().getIntExtra("type", 0));
	}

	@Test
	public void eachFollowStateShowsItsButtonAndFollowsOrUnfollows() throws Exception {
		Zenvatra.registed = true;
		Store.User u = other();
		Store.User me = me();
		// state: 0 none, 1 I follow, 2 they follow me, 3 both
		int[] info = { R.string.info_no_follow, R.string.info_followed, R.string.info_no_follow, R.string.info_followeach };
		int[] button = { R.drawable.add_guanzhu_other, R.drawable.single_guanzhu_other, R.drawable.add_guanzhu_other,
				R.drawable.each_guanzhu };
		// Each pass clears both follow sets, sets the state's bits and opens a fresh screen. The
		// click follows when bit 1 is clear and unfollows when it is set, so the expected info
		// moves one state. For example, state 2 follows into state 3, info_followeach, and state 3
		// unfollows back to state 2, info_no_follow.
		for (int state = 0; state < 4; state++) {
			me.following.clear();
			u.following.clear();
			if ((state & 1) != 0) {
				me.following.add(u.uid);
			}
			if ((state & 2) != 0) {
				u.following.add(me.uid);
			}
			OthersProfileActivity o = open(u.uid);
			assertEquals(o.getString(info[state]), text(o, R.id.others_guanzhu_info));
			ImageView bt = (ImageView) o.findViewById(R.id.others_guanzhu_bt);
			assertEquals(button[state], shadowOf(bt.getDrawable()).getCreatedFromResId());
			// the profile shows the new state once the server has made the change
			withoutWaiting(() -> o.findViewById(R.id.others_guanzhu_bt).performClick());
			boolean follows = (state & 1) == 0;
			waitFor(() -> me.following.contains(u.uid) == follows);
			String now = o.getString(follows ? info[state + 1] : info[state - 1]);
			waitFor(() -> now.equals(text(o, R.id.others_guanzhu_info)));
		}
		// The two follows, made from states 0 and 2, leave two notices of type friend whose uid is
		// the followed user.
		assertEquals(2, server.store.notices.size());
		assertEquals("friend", server.store.notices.get(0).type);
		assertEquals(u.uid, server.store.notices.get(0).uid);
	}

	@Test
	public void blocksAndUnblocks() throws Exception {
		Store.User u = other();
		OthersProfileActivity o = open(u.uid);
		Button block = (Button) o.findViewById(R.id.others_pingbi);
		// The button text switches between others_shield and others_cancel_black after each
		// accepted confirmation.
		assertEquals(o.getString(R.string.others_shield), block.getText().toString());
		block.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> o.getString(R.string.others_cancel_black).equals(block.getText().toString()));
		assertTrue(me().blocked.contains(u.uid));
		assertEquals(o.getString(R.string.shield_suc), ShadowToast.getTextOfLatestToast());

		block.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> o.getString(R.string.others_shield).equals(block.getText().toString()));
		assertTrue(me().blocked.isEmpty());

		// the server refuses: the button stays as it was
		server.store.users.remove(u.uid);
		block.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> o.getString(R.string.shield_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(o.getString(R.string.others_shield), block.getText().toString());
	}

	@Test
	public void sendsAMessageOnlyToAUserWhoFollowsMe() throws Exception {
		Zenvatra.registed = true;
		Store.User u = other();
		OthersProfileActivity o = open(u.uid);
		// the button's art holds its word
		assertEquals("", ((TextView) o.findViewById(R.id.ButtonReload)).getText().toString());
		o.findViewById(R.id.ButtonReload).performClick();
		// u does not follow me yet, so the click only gives the your_fans_only toast.
		assertEquals(o.getString(R.string.your_fans_only), ShadowToast.getTextOfLatestToast());

		u.following.add(me().uid);
		// A new screen is opened so that it loads the changed follow state.
		o = open(u.uid);
		o.findViewById(R.id.ButtonReload).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("给小红发私信：", ((TextView) d.findViewById(R.id.TextViewMessage)).getText().toString());
		// Saving with an empty text keeps the dialog open; the save only closes it once text has
		// been typed.
		d.findViewById(R.id.button_save).performClick();
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.EditTextInputValue)).setText("你好");
		withoutWaiting(() -> d.findViewById(R.id.button_save).performClick());
		waitFor(() -> !d.isShowing());
		assertEquals(o.getString(R.string.send_msg_suc), ShadowToast.getTextOfLatestToast());
		// The one stored message holds the typed text and has u's uid as its receiver.
		assertEquals(1, server.store.pms.size());
		assertEquals("你好", server.store.pms.get(0).message);
		assertEquals(u.uid, server.store.pms.get(0).to);
	}

	@Test
	public void aRefusedMessageKeepsTheDialogAndItsText() throws Exception {
		Zenvatra.registed = true;
		Store.User u = other();
		u.following.add(me().uid);
		OthersProfileActivity o = open(u.uid);
		o.findViewById(R.id.ButtonReload).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		EditText text = (EditText) d.findViewById(R.id.EditTextInputValue);
		text.setText("你好");
		// Removing the user after the dialog opened makes the send fail; the save button being
		// enabled again marks the end of the request.
		server.store.users.remove(u.uid);
		d.findViewById(R.id.button_save).performClick();
		waitFor(() -> d.findViewById(R.id.button_save).isEnabled());
		assertEquals("消息发送失败", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		assertEquals("你好", text.getText().toString());
	}

	@Test
	public void aProfileThatFailsToLoadSaysSo_andItsMessageButtonDoesNothing() throws Exception {
		Zenvatra.registed = true;
		// No user 99 is in the store, so the profile fails to load.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OthersProfileActivity.class).putExtra("uid", 99)
				.putExtra("username", "谁");
		OthersProfileActivity o = Robolectric.buildActivity(OthersProfileActivity.class, i).setup().get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The toast joins read_info_failed and Zenvatra.NET_WRONG, and the follow button gets no
		// drawable.
		assertEquals(o.getString(R.string.read_info_failed) + Zenvatra.NET_WRONG, ShadowToast.getTextOfLatestToast());
		assertEquals(null, ((ImageView) o.findViewById(R.id.others_guanzhu_bt)).getDrawable());
		// Toasts are reset, so the null below shows the message button gave no toast.
		ShadowToast.reset();
		o.findViewById(R.id.ButtonReload).performClick();
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}
}
