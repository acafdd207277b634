/*
 * Drives my own album management screen under Robolectric against server.store. Albums are seeded
 * in the store, the activity is built with an empty intent, and the tests read the grid rows, then
 * mark and delete an album through its confirm dialog. Afterwards they check the screen, the toast
 * and the store. start waits until every row is laid out, so row and delete can search the grid's
 * children directly. The store already holds the default album, so seeding one album gives two
 * rows.
 */
package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.landeto.paituo.AppTest;
import cn.com.landeto.paituo.vertical.R;
import standin.Store;

public class MyProfileViewAlbumActivityTest extends AppTest {
	/** The screen as More → album management opens it (EditMoreActivity: no extras). */
	private MyProfileViewAlbumActivity start(int albums) throws Exception {
		Zenvatra.registed = true;
		MyProfileViewAlbumActivity a = Robolectric.buildActivity(MyProfileViewAlbumActivity.class,
				new Intent().setClassName("cn.com.landeto.paituo.vertical", MyProfileViewAlbumActivity.class.getName()))
				.setup().get();
		GridView grid = (GridView) a.findViewById(R.id.myprofile_gridView);
		// Both the adapter count and the child count must reach albums, because the adapter can
		// hold rows before the grid has laid them out, and row() only looks at laid-out children.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == albums && grid.getChildCount() == albums);
		return a;
	}

	/**
	 * Finds a laid-out row whose label starts with the name and an opening bracket, since labels
	 * read name(count), e.g. 旅行(2); the bracket stops a name from matching a longer name that
	 * begins with it. Returns null when no child matches.
	 */
	private static View row(GridView grid, String name) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			View v = grid.getChildAt(i);
			if (((TextView) v.findViewById(R.id.myprofile_view_albumname)).getText().toString().startsWith(name + "(")) {
				return v;
			}
		}
		return null;
	}

	/** Marks the album, deletes it and confirms. */
	private static void delete(MyProfileViewAlbumActivity a, String name) {
		GridView grid = (GridView) a.findViewById(R.id.myprofile_gridView);
		View v = row(grid, name);
		// Every album row is laid out, so the child index passed here equals the adapter position.
		grid.performItemClick(v, grid.indexOfChild(v), 0);
		a.findViewById(R.id.profile_view_del).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The message is checked so that the positive button pressed next is known to belong to
		// the delete confirmation.
		assertEquals(a.getString(R.string.del_album_content), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void listsMyAlbumsDeletesOneCreatesAndFinishes() throws Exception {
		// Two photos in one album give the label 旅行(2); with the default album there are two rows
		// in all.
		Store.Album trip = server.store.addAlbum(me().uid, "旅行", 3);
		server.store.addPic(me().uid, trip.id, photo());
		server.store.addPic(me().uid, trip.id, photo());
		MyProfileViewAlbumActivity a = start(2);
		GridView grid = (GridView) a.findViewById(R.id.myprofile_gridView);
		View v = row(grid, "旅行");
		assertEquals("旅行(2)", ((TextView) v.findViewById(R.id.myprofile_view_albumname)).getText().toString());
		assertTrue(((TextView) v.findViewById(R.id.myprofile_view_albumdate)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// The album made with 3 shows AUTH_ARRAY[1], while the default album shows AUTH_ARRAY[0].
		assertEquals(IActivity.AUTH_ARRAY[1], ((Spinner) v.findViewById(R.id.myprofile_view_spinner)).getSelectedItem());
		assertEquals(IActivity.AUTH_ARRAY[0], ((Spinner) row(grid, Store.DEFAULT_ALBUM).findViewById(R.id.myprofile_view_spinner)).getSelectedItem());
		// The cover image arrives after the rows appear, so its drawable is awaited on its own.
		waitFor(() -> ((ImageView) v.findViewById(R.id.myprofile_view_photo)).getDrawable() != null);

		withoutWaiting(() -> {
			delete(a, "旅行");
			idle();
		});
		waitFor(() -> grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1);
		assertEquals(a.getString(R.string.toast_delAlbum_suc), ShadowToast.getTextOfLatestToast());
		// Deleting the album also removed both of its photos, leaving the store with no pictures
		// at all.
		assertTrue(!server.store.albums.containsKey(trip.id) && server.store.pics.isEmpty());
		View left = grid.getChildAt(0);
		FrameLayout frame = (FrameLayout) left.findViewById(R.id.myprofile_view_framelayout);
		// Clicking the remaining row must add exactly one child view to its frame layout.
		int shown = frame.getChildCount();
		grid.performItemClick(left, 0, 0);
		assertEquals(shown + 1, frame.getChildCount());

		a.findViewById(R.id.profile_view_create).performClick();
		assertEquals(MyProfileCreAlbumActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.profile_view_finish).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void theLastAlbumIsNotDeleted() throws Exception {
		// Only the default album exists, so deleting it is refused with the forbid toast, and both
		// the store and the grid keep it.
		MyProfileViewAlbumActivity a = start(1);
		delete(a, Store.DEFAULT_ALBUM);
		waitFor(() -> a.getString(R.string.toast_forbid_del).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.store.albums.size());
		assertNotNull(row((GridView) a.findViewById(R.id.myprofile_gridView), Store.DEFAULT_ALBUM));
	}
}
