/*
 * Tests the upload's tag screen. One test picks a tag from the server's list, carries it back to
 * the details screen and into the uploaded picture. The others add the user's own tags, checking
 * that empty and repeated input are refused and that own tags are kept when the screen starts
 * again. Every test opens the screen through start, which waits until the grid has one laid-out
 * child per adapter item, because the tags load asynchronously and the checks read child views
 * rather than adapter items.
 */
package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.landeto.paituo.AppTest;
import cn.com.landeto.paituo.vertical.R;
import standin.Store;

public class UploadPhotoTagActivityTest extends AppTest {
	/** The tag screen as the upload's details screen opens it, once its tags are shown. */
	private static UploadPhotoTagActivity start(Intent open) throws Exception {
		UploadPhotoTagActivity a = Robolectric.buildActivity(UploadPhotoTagActivity.class, open).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.tag_gridView);
		// Comparing the child count with the adapter's count makes sure every tag has a view
		// before any getChildAt(i) is read.
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount());
		return a;
	}

	private static String tag(GridView grid, int i) {
		return ((TextView) grid.getChildAt(i).findViewById(R.id.up_tags)).getText().toString();
	}

	@Test
	public void picksATagForTheUpload() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The picture tagged 夜景 is stored before the screen opens; the test then expects that tag
		// as the grid's last one, after the tags starting with 风景.
		Store.Pic tagged = server.store.addPic(me().uid, 1, photo());
		tagged.tag = "夜景";
		UploadPhotoInfoActivity info = UploadPhotoActivityTest.pickAndPreview(
				Robolectric.buildActivity(UploadPhotoActivity.class).setup().get(), "东城");
		info.findViewById(R.id.up_info_tag).performClick();
		Intent open = shadowOf(info).getNextStartedActivityForResult().intent;
		UploadPhotoTagActivity a = start(open);
		GridView grid = (GridView) a.findViewById(R.id.tag_gridView);
		assertEquals("风景", tag(grid, 0));
		assertEquals("夜景", tag(grid, grid.getChildCount() - 1));
		// Position 2 is the third tag, which the later assertions expect to be 美食.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		a.findViewById(R.id.up_tag_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		// Robolectric does not deliver a result between activities by itself, so the tag screen's
		// result intent is handed to the details screen by hand.
		shadowOf(info).receiveResult(open, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		assertEquals("美食", ((TextView) info.findViewById(R.id.up_tag_content)).getText().toString());
		UploadPhotoActivityTest.upload(info, "");
		// Index 1 of the store's pics is the picture just uploaded, after the tagged one added
		// first; this relies on pics keeping insertion order.
		assertEquals("美食", ((Store.Pic) server.store.pics.values().toArray()[1]).tag);
	}

	@Test
	public void addsAnOwnTagButNotAnEmptyOrARepeatedOne() throws Exception {
		UploadPhotoTagActivity a = start(new Intent().setClassName("cn.com.landeto.paituo.vertical",
				UploadPhotoTagActivity.class.getName()));
		GridView grid = (GridView) a.findViewById(R.id.tag_gridView);
		int count = grid.getAdapter().getCount();
		EditText own = (EditText) a.findViewById(R.id.up_tag_content);
		// Tapping add with the field still empty sets an error on the field instead of adding a
		// tag.
		a.findViewById(R.id.info_tag_add).performClick();
		assertEquals(a.getString(R.string.info_tag_error), own.getError().toString());

		own.setText("夜跑");
		a.findViewById(R.id.info_tag_add).performClick();
		idle();
		assertEquals(count + 1, grid.getChildCount());
		// In the same session the new own tag lands at index count, after all loaded tags.
		assertEquals("夜跑", tag(grid, count));

		own.setText("夜跑");
		a.findViewById(R.id.info_tag_add).performClick();
		// A repeated own tag is refused with the select_tags toast and leaves the adapter's count
		// unchanged.
		assertEquals(a.getString(R.string.select_tags), ShadowToast.getTextOfLatestToast());
		assertEquals(count + 1, grid.getAdapter().getCount());

		// A new start with the same intent shows the saved 夜跑 at index 0, so own tags outlive the
		// screen and come before the loaded ones.
		GridView again = (GridView) start(a.getIntent()).findViewById(R.id.tag_gridView);
		assertEquals("夜跑", tag(again, 0));
		assertEquals(count + 1, again.getAdapter().getCount());
	}

	@Test
	public void addsAnOwnTagBeforeTheTagsHaveLoaded_andKeepsTheOwnTagsAddedBefore() throws Exception {
		Intent open = new Intent().setClassName("cn.com.landeto.paituo.vertical", UploadPhotoTagActivity.class.getName());
		UploadPhotoTagActivity first = start(open);
		int count = first.<GridView>findViewById(R.id.tag_gridView).getAdapter().getCount();
		first.<EditText>findViewById(R.id.up_tag_content).setText("夜跑");
		first.findViewById(R.id.info_tag_add).performClick();

		UploadPhotoTagActivity a;
		// Holding the server's monitor keeps the tag list from loading, so 晨练 is added while the
		// grid has not been filled yet.
		synchronized (server) { // the server answers no request meanwhile
			a = Robolectric.buildActivity(UploadPhotoTagActivity.class, open).setup().get();
			a.<EditText>findViewById(R.id.up_tag_content).setText("晨练");
			a.findViewById(R.id.info_tag_add).performClick();
		}
		GridView grid = (GridView) a.findViewById(R.id.tag_gridView);
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount());
		// count + 2 is the loaded tags plus 夜跑 from the first screen and 晨练 added before loading;
		// the late load must drop neither.
		assertEquals(count + 2, grid.getChildCount());
		assertEquals("夜跑", tag(grid, 0));
		assertEquals("晨练", tag(grid, 1));
		// A third start checks that 晨练, added before loading, was saved as well.
		GridView again = (GridView) start(open).findViewById(R.id.tag_gridView);
		assertEquals(count + 2, again.getChildCount());
	}
}
