/*
 * Tests another user's album screen. start() puts a user, an album with the given friend value and
 * some photos into server.store, then opens the screen with the extras an album click on a profile
 * sends. The grid shows 12 photos per page and a left swipe asks for the next one; the shared
 * paging checks live in ViewAlbumPhotoActivityTest. Each start() overwrites other, album and
 * shown, so a test that opens two screens must keep the first controller itself.
 */
package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.com.landeto.paituo.AppTest;
import cn.com.landeto.paituo.bean.AlbumPic;
import cn.com.landeto.paituo.vertical.R;
import standin.Store;

public class OthersViewAlbumPhotoActivityTest extends AppTest {
	private Store.User other;

	private Store.Album album;
	/**
	 * Controller of the screen built last by start(), which the tests use to drive its life cycle.
	 */
	private ActivityController<OthersViewAlbumPhotoActivity> shown;

	/** The screen as another user's profile opens one of the albums (OthersProfileActivity.onItemClick). */
	private OthersViewAlbumPhotoActivity start(int friend) throws Exception {
		return start(friend, 2);
	}

	private OthersViewAlbumPhotoActivity start(int friend, int photos) throws Exception {
		other = server.store.userByDevice("another phone");
		other.name = "小明";
		album = server.store.addAlbum(other.uid, "风景", friend);
		for (int n = 0; n < photos; n++) {
			server.store.addPic(other.uid, album.id, photo());
		}
		// username and albumname make up the title, e.g. 小明 and 风景 give 小明的相册 - 风景.
		Intent i = new Intent().setClassName("cn.com.landeto.paituo.vertical", OthersViewAlbumPhotoActivity.class.getName())
				.putExtra("albumId", album.id).putExtra("uid", other.uid).putExtra("self", 0)
				.putExtra("username", other.name).putExtra("albumname", album.name);
		shown = Robolectric.buildActivity(OthersViewAlbumPhotoActivity.class, i).setup();
		return shown.get();
	}

	@Test
	public void showsAnotherUsersPhotosAndOpensOne() throws Exception {
		OthersViewAlbumPhotoActivity a = start(0);
		GridView grid = (GridView) a.findViewById(R.id.profile_viewphoto_gridview);
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
		assertEquals("小明的相册 - 风景", ((TextView) a.findViewById(R.id.TextViewTitleLeft)).getText().toString());
		grid.getChildAt(0).findViewById(R.id.profile_viewphoto_photo).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ViewPhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(other.uid, ((AlbumPic) detail.getSerializableExtra("AlbumPic")).getUid());
	}

	@Test
	public void aPrivateAlbumIsRefused() throws Exception {
		OthersViewAlbumPhotoActivity a = start(3);
		// An album made with friend 3 is refused: the server's message is toasted and the grid
		// never gets an adapter.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("该相册仅主人可见", ShadowToast.getTextOfLatestToast());
		assertNull(((GridView) a.findViewById(R.id.profile_viewphoto_gridview)).getAdapter());
	}

	@Test
	public void aPageRefusedAfterTheFirstShowsTheServersMessage() throws Exception {
		OthersViewAlbumPhotoActivity a = start(0, 13);
		GridView grid = (GridView) a.findViewById(R.id.profile_viewphoto_gridview);
		// Thirteen photos make a first page of 12 and a second page of 1.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 12);
		ListAdapter first = grid.getAdapter();
		// Raising friend to 3 after page 1 makes the server refuse page 2. The wait ends on a
		// toast or on a new adapter, and the old adapter must still be in place.
		album.friend = 3;
		ViewAlbumPhotoActivityTest.swipeLeft(grid);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null || grid.getAdapter() != first);
		assertEquals("该相册仅主人可见", ShadowToast.getTextOfLatestToast());
		assertSame(first, grid.getAdapter());
	}

	@Test
	public void aSecondSwipeWhileAPageLoadsIsIgnored() throws Exception {
		// Twenty-five photos give three pages, so a second swipe that was not ignored would reach
		// page 3.
		OthersViewAlbumPhotoActivity a = start(0, 25);
		GridView grid = (GridView) a.findViewById(R.id.profile_viewphoto_gridview);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 12);
		ViewAlbumPhotoActivityTest.twoQuickSwipesShowTheNextPageOnce(a, grid, server);
	}

	@Test
	public void leavingWhileAPageLoadsLetsTheLoadEnd() throws Exception {
		OthersViewAlbumPhotoActivity a = start(0, 13);
		GridView grid = (GridView) a.findViewById(R.id.profile_viewphoto_gridview);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 12);
		ViewAlbumPhotoActivityTest.leaveWhileThePageLoads(a, grid, shown, server);
	}

	@Test
	public void anotherAlbumOpenedAndLeftOnTopLeavesThisOneWorking() throws Exception {
		OthersViewAlbumPhotoActivity a = start(0, 13);
		// start() below replaces shown, so this screen's controller is kept here.
		ActivityController<OthersViewAlbumPhotoActivity> first = shown;
		GridView grid = (GridView) a.findViewById(R.id.profile_viewphoto_gridview);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 12);
		// a photo's detail, its owner's profile, another of the albums, and back
		first.pause().stop();
		OthersViewAlbumPhotoActivity b = start(0, 1);
		GridView other = (GridView) b.findViewById(R.id.profile_viewphoto_gridview);
		waitFor(() -> other.getAdapter() != null && other.getAdapter().getCount() == 1);
		b.findViewById(R.id.ButtonBack).performClick();
		// shown now belongs to the second screen, which is destroyed before the first screen comes
		// back.
		shown.pause().stop().destroy();
		first.restart().start().resume();
		Throwable[] crash = new Throwable[1];
		// An exception on any thread is recorded while the first screen pages, and the previous
		// handler is restored in finally.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			ViewAlbumPhotoActivityTest.swipeLeft(grid);
			// Page 2 of 13 photos holds the one photo left after the first 12.
			waitFor(() -> crash[0] != null || grid.getAdapter().getCount() == 1);
			assertNull(crash[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
