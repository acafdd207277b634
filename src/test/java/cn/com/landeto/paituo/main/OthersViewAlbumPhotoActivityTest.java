package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.landeto.paituo.AppTest;
import cn.com.landeto.paituo.bean.AlbumPic;
import cn.com.landeto.paituo.vertical.R;
import standin.Store;

public class OthersViewAlbumPhotoActivityTest extends AppTest {
	private Store.User other;

	/** The screen as another user's profile opens one of the albums (OthersProfileActivity.onItemClick). */
	private OthersViewAlbumPhotoActivity start(int friend) throws Exception {
		other = server.store.userByDevice("another phone");
		other.name = "小明";
		Store.Album album = server.store.addAlbum(other.uid, "风景", friend);
		server.store.addPic(other.uid, album.id, photo());
		server.store.addPic(other.uid, album.id, photo());
		Intent i = new Intent().setClassName("cn.com.landeto.paituo.vertical", OthersViewAlbumPhotoActivity.class.getName())
				.putExtra("albumId", album.id).putExtra("uid", other.uid).putExtra("self", 0)
				.putExtra("username", other.name).putExtra("albumname", album.name);
		return Robolectric.buildActivity(OthersViewAlbumPhotoActivity.class, i).setup().get();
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
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("该相册仅主人可见", ShadowToast.getTextOfLatestToast());
		assertNull(((GridView) a.findViewById(R.id.profile_viewphoto_gridview)).getAdapter());
	}
}
