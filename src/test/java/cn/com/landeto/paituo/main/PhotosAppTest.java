/*
 * The base class for the photo-screen tests, built on AppTest. Before each test it empties
 * ViewPhotoDetailActivity's photo cache. It can create a second user and add a picture to the
 * first album found for a given owner. It can also tap a recommended photo on the main screen and
 * return the Intent that the tap starts.
 */
package cn.com.landeto.paituo.main;

import java.io.IOException;

import org.junit.Before;

import android.content.Intent;
import android.widget.GridView;

import cn.com.landeto.paituo.AppTest;
import cn.com.landeto.paituo.vertical.R;
import standin.Store;

/** Base of the photo screens' tests: another user and their photos on the server. */
public abstract class PhotosAppTest extends AppTest {
	/** The photo screens keep the photos they loaded in a static map: a fresh server needs a fresh one. */
	@Before
	public void forgetPhotos() {
		ViewPhotoDetailActivity.photoCache.clear();
	}

	/** Another user, named, whose photos the tests put on the server. */
	protected Store.User other() {
		return other("小红");
	}

	/** A photo of the owner's default album. */
	protected Store.Pic addPic(Store.User owner) throws IOException {
		// This takes the first album in the store's map whose uid matches the owner. If the owner
		// has no album, it returns null, so the owner must be a user the store has given an album.
		for (Store.Album a : server.store.albums.values()) {
			if (a.uid == owner.uid) {
				return server.store.addPic(owner.uid, a.id, photo());
			}
		}
		return null;
	}

	/** Opens the main screen and taps the i-th recommended photo of n; returns the Intent the tap sends. */
	protected Intent tapRecommended(int i, int n) throws Exception {
		GridView grid = (GridView) startMain(0).findViewById(R.id.editorchoice);
		// The grid fills only after the server answers, so the tap waits until exactly n photos
		// are in the adapter. Without the wait, getChildAt(i) could be null.
		waitFor(() -> grid.getAdapter().getCount() == n);
		// The item's own view is passed, with i used as both its position and its id.
		grid.performItemClick(grid.getChildAt(i), i, i);
		return started();
	}
}
