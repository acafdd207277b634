/*
 * Tests the album creation screen, started with Zenvatra.registed set to true and no extras. A
 * name of ten characters with privacy option 1 creates an album owned by me with friend 3. A toast
 * follows, and the screen returns to Zenvatra tab 3 with CLEAR_TOP. An empty name gets a toast,
 * and an eleven-character name gets a field error that names the limit of 10. In both refused
 * cases the store keeps its single album and the screen stays open.
 */
package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import cn.com.landeto.paituo.AppTest;
import cn.com.landeto.paituo.vertical.R;
import standin.Store;

public class MyProfileCreAlbumActivityTest extends AppTest {
	/** The screen as the album list's create button opens it (no extras). */
	private MyProfileCreAlbumActivity start() {
		Zenvatra.registed = true;
		return Robolectric.buildActivity(MyProfileCreAlbumActivity.class).setup().get();
	}

	@Test
	public void createsAPrivateAlbumAndGoesBackToMyProfile() throws Exception {
		me();
		MyProfileCreAlbumActivity a = start();
		((EditText) a.findViewById(R.id.myprofile_create_et1)).setText("一二三四五六七八九十");
		((Spinner) a.findViewById(R.id.myprofile_create_auth)).setSelection(1);
		// idle delivers the spinner's selection before the save button is pressed.
		idle();
		a.findViewById(R.id.profile_create_sure).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals(a.getString(R.string.toast_creAlbum_suc), ShadowToast.getTextOfLatestToast());
		Intent back = shadowOf(a).getNextStartedActivity();
		assertEquals(Zenvatra.class.getName(), back.getComponent().getClassName());
		// tabIndex 3 brings back the profile tab.
		assertEquals(3, back.getIntExtra("tabIndex", 0));
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(2, server.store.albums.size());
		// The second value is taken as the new album, which holds as long as the store's album map
		// iterates the new one after the one already there.
		Store.Album made = (Store.Album) server.store.albums.values().toArray()[1];
		assertEquals("一二三四五六七八九十", made.name);
		// Spinner position 1 is stored as friend 3.
		assertEquals(3, made.friend);
		assertEquals(me().uid, made.uid);
	}

	@Test
	public void anEmptyOrTooLongNameIsRefused() throws Exception {
		me();
		MyProfileCreAlbumActivity a = start();
		EditText name = (EditText) a.findViewById(R.id.myprofile_create_et1);
		a.findViewById(R.id.profile_create_sure).performClick();
		assertEquals(a.getString(R.string.toast_creAlbum_noname), ShadowToast.getTextOfLatestToast());
		name.setText("一二三四五六七八九十一");
		a.findViewById(R.id.profile_create_sure).performClick();
		// Eleven characters is one over the limit, and the error text is formatted with 10.
		assertEquals(a.getString(R.string.MyProfileCreAlbumActivityNameLengthError, 10), name.getError().toString());
		assertEquals(1, server.store.albums.size());
		assertTrue(!a.isFinishing());
	}
}
