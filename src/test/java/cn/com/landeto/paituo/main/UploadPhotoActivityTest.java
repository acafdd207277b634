/*
 * Tests the three-screen photo upload. UploadPhotoActivity picks a gallery image,
 * UploadPhotoImgActivity previews it, and UploadPhotoInfoActivity sets place and description,
 * uploads, and opens the album viewer. next builds each screen from the Intent the previous screen
 * started, so the screens run in their real order. pickAndPreview and upload are static so other
 * tests can reuse them. The album comes from the starting Intent's albumName and albumId extras,
 * or is the default album when those are missing.
 */
package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.landeto.paituo.AppTest;
import cn.com.landeto.paituo.vertical.R;
import standin.Store;

public class UploadPhotoActivityTest extends AppTest {
	/** The phone has its SD card, where the app keeps its pictures. */
	@Before
	public void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The activity that one started, built from the Intent it sent. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity consumes the Intent, so each call takes the next started screen
		// in order. The class check fails early if some other screen was started.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Picks a JPEG in the gallery, previews it and goes on to the info screen once it shows the city. */
	static UploadPhotoInfoActivity pickAndPreview(UploadPhotoActivity up, String cityShown) throws Exception {
		up.findViewById(R.id.up_phone_album).performClick();
		Intent pick = shadowOf(up).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The pick asks only for images.
		assertEquals("image/*", pick.getType());
		File jpeg = File.createTempFile("gallery", ".jpg");
		Files.write(jpeg.toPath(), photo());
		// The gallery's answer is a file Uri of a temporary JPEG written with the test photo
		// bytes.
		shadowOf(up).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		UploadPhotoImgActivity img = next(up, UploadPhotoImgActivity.class);
		assertNotNull(((ImageView) img.findViewById(R.id.up_img)).getDrawable());
		img.findViewById(R.id.up_next).performClick();
		UploadPhotoInfoActivity info = next(img, UploadPhotoInfoActivity.class);
		Spinner city = (Spinner) info.findViewById(R.id.up_city);
		// The city spinner and album name fill in only after loading, so both are waited for
		// before the info screen is used.
		waitFor(() -> cityShown.equals(city.getSelectedItem())
				&& ((TextView) info.findViewById(R.id.up_info_album_name)).getText().length() > 0);
		return info;
	}

	/** Uploads with a description and returns the album screen it then opens. */
	static Intent upload(UploadPhotoInfoActivity info, String describe) throws Exception {
		((EditText) info.findViewById(R.id.up_info_content)).setText(describe);
		info.findViewById(R.id.up_info_load).performClick();
		// The info screen finishes after uploading, and only then are its toast and next Intent
		// read.
		waitFor(() -> info.isFinishing());
		assertEquals(info.getString(R.string.toast_up_suc), ShadowToast.getTextOfLatestToast());
		Intent album = shadowOf(info).getNextStartedActivity();
		assertEquals(ViewAlbumPhotoActivity.class.getName(), album.getComponent().getClassName());
		// The viewer Intent always carries self as 1 here, whichever album was used.
		assertEquals(1, album.getIntExtra("self", 0));
		return album;
	}

	@Test
	public void uploadsAGalleryPhotoIntoTheAlbumItCameFrom() throws Exception {
		// The user's province and city preselect the spinners: 上海 and 浦东.
		me().province = "上海";
		me().city = "浦东";
		Store.Album trip = server.store.addAlbum(me().uid, "旅行", 0);
		// The Intent has the same shape an album screen sends: the class set by name within the
		// app's package, plus the album's name and id.
		Intent fromAlbum = new Intent().setClassName("cn.com.landeto.paituo.vertical", UploadPhotoActivity.class.getName())
				.putExtra("albumName", trip.name).putExtra("albumId", trip.id);
		UploadPhotoInfoActivity info = pickAndPreview(Robolectric.buildActivity(UploadPhotoActivity.class, fromAlbum).setup().get(),
				"浦东");
		assertEquals("旅行", ((TextView) info.findViewById(R.id.up_info_album_name)).getText().toString());
		assertEquals("上海", ((Spinner) info.findViewById(R.id.up_province)).getSelectedItem());

		Intent album = upload(info, "外滩夜景");
		assertEquals(trip.id, album.getIntExtra("albumId", 0));
		assertEquals("旅行", album.getStringExtra("albumname"));
		Store.Pic p = server.store.pics.values().iterator().next();
		assertEquals(trip.id, p.albumid);
		assertEquals("外滩夜景", p.title);
		assertEquals("上海", p.province);
		assertEquals("浦东", p.city);
		// The stored file has the photo's full byte length.
		assertEquals(photo().length, server.store.files.get("/uchome/" + p.filepath).length);

		// Opening the viewer with the same Intent shows one grid cell whose view id is the picture
		// id.
		ViewAlbumPhotoActivity shown = Robolectric.buildActivity(ViewAlbumPhotoActivity.class, album).setup().get();
		GridView grid = (GridView) shown.findViewById(R.id.profile_viewphoto_gridview);
		waitFor(() -> grid.getChildCount() == 1);
		assertEquals(p.id, grid.getChildAt(0).getId());
	}

	@Test
	public void previewsAGalleryPhotoThatTheGalleryGivesAsAContentUri() throws Exception {
		// Robolectric's images decode only from real image data, as a phone's do
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		UploadPhotoActivity up = Robolectric.buildActivity(UploadPhotoActivity.class).setup().get();
		// the photo in the phone's media store, as a file of its "file" table
		ContentResolver media = up.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "gallery.jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri image = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (OutputStream out = media.openOutputStream(image)) {
			out.write(photo());
		}
		// The image is written through the Images table, but the picked Uri names the same id in
		// the Files table. So the screen must read a content Uri that is not an Images Uri.
		Uri picked = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), ContentUris.parseId(image));
		up.findViewById(R.id.up_phone_album).performClick();
		Intent pick = shadowOf(up).getNextStartedActivityForResult().intent;
		shadowOf(up).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		UploadPhotoImgActivity img = next(up, UploadPhotoImgActivity.class);
		assertNotNull(((ImageView) img.findViewById(R.id.up_img)).getDrawable());
	}

	@Test
	public void withoutAnAlbumItGoesToTheDefaultAlbum() throws Exception {
		Zenvatra main = startMain(0);
		// radio_button5 starts the upload with no album extras. The city expected on the info
		// screen is 东城.
		main.findViewById(R.id.radio_button5).performClick();
		UploadPhotoInfoActivity info = pickAndPreview(next(main, UploadPhotoActivity.class), "东城");
		assertEquals(Store.DEFAULT_ALBUM, ((TextView) info.findViewById(R.id.up_info_album_name)).getText().toString());
		// The default album's name equals the app's shared_pic string, so the label matches the
		// app's own text.
		assertEquals(info.getString(R.string.shared_pic), Store.DEFAULT_ALBUM);

		// An empty description is accepted.
		Intent album = upload(info, "");
		Store.Pic p = server.store.pics.values().iterator().next();
		assertEquals(Store.DEFAULT_ALBUM, server.store.albums.get(p.albumid).name);
		assertEquals(me().uid, server.store.albums.get(p.albumid).uid);
		// The picture lands in my album named DEFAULT_ALBUM, and the viewer Intent carries that
		// album's id and name.
		assertEquals(p.albumid, album.getIntExtra("albumId", 0));
		assertEquals(Store.DEFAULT_ALBUM, album.getStringExtra("albumname"));
	}
}
