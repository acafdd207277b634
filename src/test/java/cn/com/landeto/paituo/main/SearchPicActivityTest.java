/*
 * Tests the screen that lists the pictures of one tag, opened with a "tagId" extra. Pictures come
 * four to a row. A tap opens ViewPhotoDetailActivity with the tag's whole list and the tapped
 * index. Further pages load at the end of the list and stop after the last one. A tag with no
 * pictures shows a toast quoting it. pics stores n pictures with one tag in a new album belonging
 * to one user.
 */
package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.com.landeto.paituo.AppTest;
import cn.com.landeto.paituo.bean.AlbumPic;
import cn.com.landeto.paituo.bean.AlbumPicList;
import cn.com.landeto.paituo.vertical.R;
import standin.Store;

public class SearchPicActivityTest extends AppTest {
	/** The pictures of a tag as SearchActivity and the tag list open them. */
	private SearchPicActivity open(String tag) {
		return Robolectric.buildActivity(SearchPicActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchPicActivity.class).putExtra("tagId", tag)).setup().get();
	}

	private void pics(int n, String tag) throws Exception {
		Store.User u = server.store.userByDevice("u");
		int album = server.store.addAlbum(u.uid, "x", 0).id;
		for (int i = 0; i < n; i++) {
			server.store.addPic(u.uid, album, photo()).tag = tag;
		}
	}

	@Test
	public void showsATagsPicturesFourARowAndOpensOneWithItsList() throws Exception {
		// Six 美食 pictures at four a row make two rows, the second holding two. The 宠物 picture must
		// not appear.
		pics(6, "美食");
		pics(1, "宠物");
		SearchPicActivity s = open("美食");
		ListView rows = (ListView) s.findViewById(R.id.ListView);
		waitFor(() -> rows.getAdapter() != null);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals(2, ((List<?>) rows.getAdapter().getItem(1)).size());
		// ImageView2 of row 1 is the second picture of the second row. That is index 4 + 1 = 5 of
		// the six, which both the list's index and the AlbumPic's id match.
		rows.getChildAt(1).findViewById(R.id.ImageView2).performClick();
		Intent detail = shadowOf(s).getNextStartedActivity();
		assertEquals(ViewPhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
		AlbumPicList list = (AlbumPicList) detail.getSerializableExtra("AlbumPicList");
		assertEquals(6, list.getAblumPicList().size());
		assertEquals(5, list.getIndex());
		AlbumPic pic = (AlbumPic) detail.getSerializableExtra("AlbumPic");
		assertEquals(list.getAblumPicList().get(5).getPicId(), pic.getPicId());
		// The AlbumPic carries the stored picture's file path.
		assertEquals(server.store.pics.get(pic.getPicId()).filepath, pic.getFilePath());

		// the short last row shown in the view of a full row keeps none of its pictures
		View again = rows.getAdapter().getView(1, rows.getAdapter().getView(0, null, rows), rows);
		assertFalse(again.findViewById(R.id.ImageView3).performClick());
	}

	@Test
	@Config(qualifiers = "w640dp-h240dp")
	public void loadsTheNextPageAtTheEndWhereTheListWasAndStopsAfterTheLast() throws Exception {
		// on a wide, low screen page 1 is more than the list shows
		pics(20, "街拍");
		SearchPicActivity s = open("街拍");
		ListView rows = (ListView) s.findViewById(R.id.ListView);
		waitFor(() -> rows.getAdapter() != null);
		rows.setSelection(2);
		waitFor(() -> rows.getAdapter().getCount() == 5);
		layOut(rows);
		// the row seen last stays at the top, rather than the first row
		assertEquals(2, rows.getFirstVisiblePosition());
		rows.setSelection(4);
		idle();
		// Selecting the final row, index 4, after the last page loads nothing more, so the count
		// stays 5.
		assertEquals(5, rows.getAdapter().getCount());
	}

	@Test
	public void saysSoWhenNoPictureHasTheTag() throws Exception {
		SearchPicActivity s = open("没有");
		// The toast shows only after the empty answer comes, so the test waits for it.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("没有找到标签为“没有”的照片", ShadowToast.getTextOfLatestToast());
	}
}
