/*
 * Tests my profile screen, which is hosted as tab 3 of the main screen Zenvatra. The first test
 * seeds the store with profile fields, a fan, a followed user, a photo, a second album, a notice
 * and a private message, then checks each text view, the album grid and the unread badge. The
 * second taps every entry point and checks the class and the type extra of the next started
 * activity, plus the intent of an album cell. The third builds the note screen and checks the
 * kinds of its widgets.
 */
package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.landeto.paituo.AppTest;
import cn.com.landeto.paituo.vertical.R;
import standin.Store;

public class MyProfileActivityTest extends AppTest {
	@Test
	public void showsMyProfileCountsAlbumsAndUnreadBadge() throws Exception {
		Store.User me = me();
		me.name = "小明";
		me.sex = 1;
		me.age = 25;
		me.province = "广东";
		me.city = "深圳";
		me.note = "今天天气好";
		me.viewnum = 4;
		Store.User fan = server.store.userByDevice("fan");
		fan.following.add(me.uid);
		me.following.add(server.store.userByDevice("star").uid);
		// Takes the first album the store already holds and adds the photo to it.
		int album = server.store.albums.keySet().iterator().next();
		server.store.addPic(me.uid, album, photo());
		// The new album holds no photos, and its cell shows "旅行(0)".
		server.store.addAlbum(me.uid, "旅行", 0);
		server.store.notice(me.uid, fan.uid, "friend", "", 0);
		// The private message is added without a pmid, because only its sender and receiver matter
		// for the badge.
		Store.Pm pm = new Store.Pm();
		pm.from = fan.uid;
		pm.to = me.uid;
		server.store.pms.add(pm);

		Zenvatra main = startMain(3);
		MyProfileActivity p = (MyProfileActivity) main.getLocalActivityManager().getCurrentActivity();
		TextView name = (TextView) p.findViewById(R.id.profilename);
		// The fields load asynchronously. The other views are read only after the name has
		// appeared.
		waitFor(() -> "小明".equals(name.getText().toString()));
		// Sex 1 is shown as 男.
		assertEquals("男", text(p, R.id.profilesex));
		assertEquals("25", text(p, R.id.profileage));
		// Province and city are joined with a comma.
		assertEquals("广东,深圳", text(p, R.id.profileaddress));
		assertEquals("今天天气好", text(p, R.id.profilenote));
		// One followed user (star) and one fan (fan).
		assertEquals("1", text(p, R.id.profile_guanzhu_num));
		assertEquals("1", text(p, R.id.profile_fans_num));
		assertEquals("4", text(p, R.id.profile_viewer_num));
		GridView albums = (GridView) p.findViewById(R.id.profile_gallery);
		assertEquals(2, albums.getAdapter().getCount());
		View recycled = albums.getAdapter().getView(1, albums.getChildAt(0), albums);
		assertEquals("旅行(0)", ((TextView) recycled.findViewById(R.id.profile_item_text)).getText().toString());
		TextView badge = (TextView) p.findViewById(R.id.newMessageTotal);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		// One unread notice plus one unread private message makes 2.
		assertEquals("2", badge.getText().toString());
	}

	@Test
	public void opensEditorSearchMessagesFollowsFansMoreAndAnAlbum() throws Exception {
		me().name = "小明";
		Zenvatra main = startMain(3);
		MyProfileActivity p = (MyProfileActivity) main.getLocalActivityManager().getCurrentActivity();
		GridView albums = (GridView) p.findViewById(R.id.profile_gallery);
		waitFor(() -> albums.getAdapter() != null);
		// The three arrays run in parallel: the view to click, the activity it must start, and
		// that intent's type extra, with 0 when the extra is absent. Follows give type 2 and fans
		// give type 1.
		int[] ids = { R.id.topleft, R.id.profilesearch, R.id.radio_button4, R.id.LinearLayoutNumberConcern,
				R.id.LinearLayoutNumberFans, R.id.set_Button };
		Class<?>[] opened = { MyProfileEditActivity.class, SearchActivity.class, MessageActivity.class,
				UserActivity.class, UserActivity.class, EditMoreActivity.class };
		int[] types = { 0, 0, 0, 2, 1, 0 };
		for (int i = 0; i < ids.length; i++) {
			p.findViewById(ids[i]).performClick();
			// Robolectric's getNextStartedActivity takes the intent off its queue, so each pass
			// sees only its own click.
			Intent next = shadowOf((Activity) main).getNextStartedActivity();
			assertEquals(opened[i].getName(), next.getComponent().getClassName());
			assertEquals(types[i], next.getIntExtra("type", 0));
		}
		albums.performItemClick(albums.getChildAt(0), 0, 0);
		Intent album = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(ViewAlbumPhotoActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(Store.DEFAULT_ALBUM, album.getStringExtra("albumname"));
		assertEquals(me().uid, album.getIntExtra("uid", 0));
		// self 1 and my uid mark the album as my own.
		assertEquals(1, album.getIntExtra("self", 0));
	}

	private static String text(MyProfileActivity p, int id) {
		return ((TextView) p.findViewById(id)).getText().toString();
	}

	@Test
	public void theNoteScreenOpensWithItsTextAndItsTwoButtons() {
		Activity note = Robolectric.buildActivity(MyProfileNoteActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyProfileNoteActivity.class)).setup().get();
		assertTrue(note.findViewById(R.id.myprofile_note_text) instanceof EditText);
		assertTrue(note.findViewById(R.id.myprofile_note_publish) instanceof Button);
		assertTrue(note.findViewById(R.id.myprofile_note_cancel) instanceof Button);
	}
}
