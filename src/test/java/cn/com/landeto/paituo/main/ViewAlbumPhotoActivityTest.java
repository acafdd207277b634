/*
 * Tests the grid of one album's photos: title, order and dates, opening a photo's detail, deleting
 * marked photos after a confirm, uploading into the album, paging by swipes, and leaving during a
 * delete or a page load. start opens the screen as the profile's album grid would and waits until
 * the adapter holds the expected size of the first page and a cell is laid out. shown keeps the
 * controller so leaving tests can drive the rest of the lifecycle. The static helpers are
 * package-visible so other screens' tests can reuse the swipe and page-loading checks.
 */
package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.com.landeto.paituo.AppTest;
import cn.com.landeto.paituo.bean.AlbumPic;
import cn.com.landeto.paituo.bean.AlbumPicList;
import cn.com.landeto.paituo.vertical.R;
import standin.StandInServer;
import standin.Store;

public class ViewAlbumPhotoActivityTest extends AppTest {
	/**
	 * Controller of the screen start opened last; leaving tests pause, stop and destroy it through
	 * this.
	 */
	private ActivityController<ViewAlbumPhotoActivity> shown;

	/** The screen as the profile's album grid opens it (MyProfileActivity.onItemClick). */
	private ViewAlbumPhotoActivity start(Store.Album album, Store.User owner, int self, int photos) throws Exception {
		Zenvatra.registed = true;
		// self is passed as 1 for my own album and 0 for another user's.
		Intent i = new Intent().setClassName("cn.com.landeto.paituo.vertical", ViewAlbumPhotoActivity.class.getName())
				.putExtra("albumId", album.id).putExtra("uid", owner.uid).putExtra("self", self)
				.putExtra("username", owner.name).putExtra("albumname", album.name);
		shown = Robolectric.buildActivity(ViewAlbumPhotoActivity.class, i).setup();
		ViewAlbumPhotoActivity a = shown.get();
		GridView grid = (GridView) a.findViewById(R.id.profile_viewphoto_gridview);
		// photos is the size of the first page, not of the album: 12 for albums of 13 or 25
		// pictures.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == photos && grid.getChildCount() > 0);
		return a;
	}

	/** Marks every photo of the page, deletes them and confirms. */
	private static void deleteAll(ViewAlbumPhotoActivity a) {
		GridView grid = (GridView) a.findViewById(R.id.profile_viewphoto_gridview);
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Each tap on a laid-out cell marks that photo for deletion.
			grid.performItemClick(grid.getChildAt(i), i, i);
		}
		a.findViewById(R.id.profile_viewphoto_del).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm dialog must carry the del_photo_content message before its positive button
		// is pressed.
		assertEquals(a.getString(R.string.del_photo_content), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void showsMyPhotosOpensOneDeletesThemAndUploadsIntoTheAlbum() throws Exception {
		Store.Album trip = server.store.addAlbum(me().uid, "旅行", 0);
		Store.Pic first = server.store.addPic(me().uid, trip.id, photo());
		Store.Pic second = server.store.addPic(me().uid, trip.id, photo());
		ViewAlbumPhotoActivity a = start(trip, me(), 1, 2);
		assertEquals(a.getString(R.string.MypfofileViewtitle) + " - 旅行",
				((TextView) a.findViewById(R.id.TextViewTitleLeft)).getText().toString());
		GridView grid = (GridView) a.findViewById(R.id.profile_viewphoto_gridview);
		// Newest first: second was added later and fills the first cell, whose view id equals the
		// picture's id.
		assertEquals(second.id, grid.getChildAt(0).getId());
		assertTrue(((TextView) grid.getChildAt(1).findViewById(R.id.profile_viewphoto_albumdate)).getText().length() > 0);

		grid.getChildAt(1).findViewById(R.id.profile_viewphoto_photo).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ViewPhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Tapping the second cell opens the detail with that picture plus the whole page as
		// AlbumPicList, its index 1 pointing at it.
		assertEquals(first.id, ((AlbumPic) detail.getSerializableExtra("AlbumPic")).getPicId());
		AlbumPicList list = (AlbumPicList) detail.getSerializableExtra("AlbumPicList");
		assertEquals(2, list.getAblumPicList().size());
		assertEquals(1, list.getIndex());

		// The delete runs inside withoutWaiting; the test then waits on its own until the grid is
		// empty and the store holds no pics.
		withoutWaiting(() -> deleteAll(a));
		waitFor(() -> grid.getAdapter().getCount() == 0);
		assertTrue(server.store.pics.isEmpty());
		// With nothing marked, delete only shows toast_delPic_noselected.
		a.findViewById(R.id.profile_viewphoto_del).performClick();
		assertEquals(a.getString(R.string.toast_delPic_noselected), ShadowToast.getTextOfLatestToast());

		// Uploading hands the album's name and id to UploadPhotoActivity and finishes this screen.
		a.findViewById(R.id.profile_viewphoto_up).performClick();
		Intent upload = shadowOf(a).getNextStartedActivity();
		assertEquals(UploadPhotoActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals("旅行", upload.getStringExtra("albumName"));
		assertEquals(trip.id, upload.getIntExtra("albumId", 0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void leavingWhileADeleteIsPendingKeepsThePhotosDeleted() throws Exception {
		Store.Album trip = server.store.addAlbum(me().uid, "旅行", 0);
		server.store.addPic(me().uid, trip.id, photo());
		server.store.addPic(me().uid, trip.id, photo());
		ViewAlbumPhotoActivity a = start(trip, me(), 1, 2);
		// Back and destroy follow the confirm before the delete's reply; the delete must still
		// complete and show del_photo_suc.
		withoutWaiting(() -> {
			deleteAll(a);
			a.findViewById(R.id.ButtonBack).performClick();
			shown.pause().stop().destroy();
		});
		waitFor(() -> a.getString(R.string.del_photo_suc).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.store.pics.isEmpty());
	}

	@Test
	public void aSwipeTurnsThePage() throws Exception {
		Store.Album trip = server.store.addAlbum(me().uid, "旅行", 0);
		// 13 photos make a first page of 12 and a second page of 1.
		for (int i = 0; i < 13; i++) {
			server.store.addPic(me().uid, trip.id, photo());
		}
		ViewAlbumPhotoActivity a = start(trip, me(), 1, 12);
		GridView grid = (GridView) a.findViewById(R.id.profile_viewphoto_gridview);
		swipeLeft(grid);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		// Page 2's single picture is the store's first key, the oldest, since pages list newest
		// first.
		assertEquals(server.store.pics.keySet().iterator().next().intValue(), ((AlbumPic) grid.getAdapter().getItem(0)).getPicId());
	}

	@Test
	public void aSecondSwipeWhileAPageLoadsIsIgnored() throws Exception {
		Store.Album trip = server.store.addAlbum(me().uid, "旅行", 0);
		// 25 photos give pages of 12, 12 and 1, so a wrongly accepted second swipe would have a
		// page 3 to jump to.
		for (int i = 0; i < 25; i++) {
			server.store.addPic(me().uid, trip.id, photo());
		}
		ViewAlbumPhotoActivity a = start(trip, me(), 1, 12);
		GridView grid = (GridView) a.findViewById(R.id.profile_viewphoto_gridview);
		twoQuickSwipesShowTheNextPageOnce(a, grid, server);
	}

	@Test
	public void leavingWhileAPageLoadsLetsTheLoadEnd() throws Exception {
		Store.Album trip = server.store.addAlbum(me().uid, "旅行", 0);
		for (int i = 0; i < 13; i++) {
			server.store.addPic(me().uid, trip.id, photo());
		}
		ViewAlbumPhotoActivity a = start(trip, me(), 1, 12);
		GridView grid = (GridView) a.findViewById(R.id.profile_viewphoto_gridview);
		leaveWhileThePageLoads(a, grid, shown, server);
	}

	/** Two swipes while the next page loads: it shows once, as page 2 of 3, and a swipe then shows page 3. */
	static void twoQuickSwipesShowTheNextPageOnce(Activity a, GridView grid, StandInServer server) throws Exception {
		ListAdapter first = grid.getAdapter();
		// Holding the server's monitor keeps page 2 from arriving, so the second swipe comes while
		// the first's load is pending and must be ignored.
		synchronized (server) {
			swipeLeft(grid);
			swipeLeft(grid);
		}
		// first is the page-1 adapter; a new adapter instance marks the next page's arrival.
		waitFor(() -> grid.getAdapter() != first);
		// The pause and idle give a wrongly accepted second swipe time to show page 3, which the
		// count checks would then catch.
		Thread.sleep(300);
		idle();
		assertEquals(12, grid.getAdapter().getCount());
		// Keys are oldest first at indexes 0 to 24; newest first, page 1 holds 24 down to 13, so
		// page 2 starts at index 12.
		assertEquals(server.store.pics.keySet().toArray()[12], ((AlbumPic) grid.getAdapter().getItem(0)).getPicId());
		swipeLeft(grid);
		// Either outcome ends the wait, but only a 1-picture page 3 passes the assertion after it.
		waitFor(() -> grid.getAdapter().getCount() == 1
				|| a.getString(R.string.no_next_page).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, grid.getAdapter().getCount());
	}

	/** Leaves the screen while its next page loads: the load ends, and nothing crashes. */
	static void leaveWhileThePageLoads(Activity a, GridView grid, ActivityController<?> shown, StandInServer server)
			throws Exception {
		// A one-element array lets the handler lambda record a crash from any thread.
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions on other threads, such as a reply touching the destroyed screen, are recorded
		// here instead of being lost.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			// the server answers the page only once the screen is gone
			synchronized (server) {
				swipeLeft(grid);
				a.findViewById(R.id.ButtonBack).performClick();
				shown.pause().stop().destroy();
			}
			// Ends on a crash or once the late page has been put into the grid; a crash then fails
			// assertNull.
			waitFor(() -> crash[0] != null || grid.getAdapter().getCount() == 1);
			assertNull(crash[0]);
		} finally {
			// Restored in finally so later tests keep the previous handler even when an assertion
			// fails.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	/** A swipe to the left: the next page. */
	static void swipeLeft(GridView grid) {
		long t = SystemClock.uptimeMillis();
		// Down at x 250, move to 150, up at 40 within 40 ms: a fast right-to-left move of 210
		// pixels along one row.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 100, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 40, 100, 0));
	}

	@Test
	public void onlyTheOwnerDeletesAPhoto() throws Exception {
		// A user found by another device than me(), owner of the album opened below.
		Store.User other = server.store.userByDevice("another phone");
		Store.Album theirs = server.store.addAlbum(other.uid, "风景", 0);
		server.store.addPic(other.uid, theirs.id, photo());
		ViewAlbumPhotoActivity a = start(theirs, other, 0, 1);
		// Deleting in someone else's album shows toast_forbid_del and the store keeps the picture.
		deleteAll(a);
		waitFor(() -> a.getString(R.string.toast_forbid_del).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.store.pics.size());
	}
}
