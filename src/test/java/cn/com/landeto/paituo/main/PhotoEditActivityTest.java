/*
 * Tests the photo edit screen. A picture in album 1 with a title, tag and place is put into
 * server.store, and a Photo holding the same data is passed as the detail screen sends it. The
 * test then changes the description, city and album, saves, and checks the store, the toast and
 * the reopened detail.
 */
package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.landeto.paituo.AppTest;
import cn.com.landeto.paituo.bean.Photo;
import cn.com.landeto.paituo.vertical.R;
import standin.Store;

public class PhotoEditActivityTest extends AppTest {
	@Test
	public void savesNewDetailsAndShowsThePhotoAgain() throws Exception {
		Store.Pic pic = server.store.addPic(me().uid, 1, photo());
		pic.title = "旧的描述";
		pic.tag = "风景";
		pic.province = "广东";
		pic.city = "深圳";
		Store.Album trip = server.store.addAlbum(me().uid, "旅行", 0);
		// the photo as the detail screen holds it and sends it with the owner's Edit
		Photo photo = new Photo();
		photo.setPicid(pic.id);
		photo.setUid(me().uid);
		// Album 1, named DEFAULT_ALBUM, is where the picture was added; the place is province and
		// city joined by a comma.
		photo.setAlbumid(1);
		photo.setAlbumname(Store.DEFAULT_ALBUM);
		photo.setTakedescribe(pic.title);
		photo.setTag(pic.tag);
		photo.setTakepalce("广东,深圳");
		Intent edit = new Intent().setClassName("cn.com.landeto.paituo.vertical", PhotoEditActivity.class.getName())
				.putExtra("photo", photo);
		PhotoEditActivity a = Robolectric.buildActivity(PhotoEditActivity.class, edit).setup().get();
		Spinner city = (Spinner) a.findViewById(R.id.up_city);
		// The city spinner's adapter comes later, so the wait needs both the adapter and 深圳
		// selected.
		waitFor(() -> city.getAdapter() != null && "深圳".equals(city.getSelectedItem()));
		assertEquals("广东", ((Spinner) a.findViewById(R.id.up_province)).getSelectedItem());
		assertEquals("风景", ((TextView) a.findViewById(R.id.up_tag_content)).getText().toString());
		EditText describe = (EditText) a.findViewById(R.id.up_info_content);
		assertEquals("旧的描述", describe.getText().toString());

		describe.setText("新的描述");
		// City position 2 is 珠海, as the store check below shows; dialog item 1 is 旅行, the album
		// listed after the default one.
		city.setSelection(2);
		a.findViewById(R.id.up_info_album).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("旅行", ((TextView) a.findViewById(R.id.up_info_album_name)).getText().toString());
		a.findViewById(R.id.up_info_load).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals(a.getString(R.string.ViewPhotoModifyPhotoSuccess), ShadowToast.getTextOfLatestToast());
		assertEquals("新的描述", pic.title);
		assertEquals("珠海", pic.city);
		assertEquals(trip.id, pic.albumid);

		// After saving, the screen finishes and opens the detail with the updated Photo, its place
		// joined again as 广东,珠海.
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ViewPhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
		Photo shown = (Photo) detail.getSerializableExtra("photo");
		assertEquals("新的描述", shown.getTakedescribe());
		assertEquals("广东,珠海", shown.getTakepalce());
		assertEquals(trip.id, shown.getAlbumid());
	}
}
