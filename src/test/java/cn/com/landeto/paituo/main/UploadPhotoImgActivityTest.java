/*
 * Checks that the image screen, opened as the upload flow opens it but with a path to a file
 * holding text instead of image data, shows the pic_not_found toast and finishes itself.
 */
package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

import cn.com.landeto.paituo.AppTest;
import cn.com.landeto.paituo.vertical.R;

public class UploadPhotoImgActivityTest extends AppTest {
	@Test
	public void aFileThatDoesNotDecodeIsRefused() throws Exception {
		// Robolectric's images decode only from real image data, as a phone's do
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// A file with a .jpg name but plain-text content, so only the decoding, not the file's
		// name, can reject it.
		File notAnImage = File.createTempFile("picked", ".jpg");
		Files.write(notAnImage.toPath(), "not a picture".getBytes());
		Intent fromUpload = new Intent().setClassName("cn.com.landeto.paituo.vertical", UploadPhotoImgActivity.class.getName())
				.putExtra("isSetImg", true).putExtra("imgPath", notAnImage.getPath()).putExtra("photoFetchWay", 1);
		// setup() runs create, start and resume, so the refusal must already have happened by the
		// time get() returns.
		UploadPhotoImgActivity a = Robolectric.buildActivity(UploadPhotoImgActivity.class, fromUpload).setup().get();
		assertEquals(a.getString(R.string.pic_not_found), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}
}
