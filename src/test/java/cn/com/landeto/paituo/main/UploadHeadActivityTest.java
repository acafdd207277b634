/*
 * Tests the head-picture upload screen. Its button first asks for an image with
 * ACTION_GET_CONTENT. A result that does not decode leaves no preview and the button still picks.
 * A decodable JPEG shows a preview and the button then uploads. The upload stores a picture with a
 * fixed title and album plus a thumbnail file, and the server's message appears in a dialog.
 */
package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.ImageView;

import cn.com.landeto.paituo.AppTest;
import cn.com.landeto.paituo.vertical.R;
import standin.Store;

public class UploadHeadActivityTest extends AppTest {
	@Test
	public void sendsThePickedImageAndShowsTheServersMessage() throws Exception {
		me();
		UploadHeadActivity a = Robolectric.buildActivity(UploadHeadActivity.class).setup().get();
		Button button = (Button) a.findViewById(R.id.uploadbutton);
		button.performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Robolectric's images decode only from real image data, as a phone's do
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File text = File.createTempFile("gallery", ".txt");
		Files.write(text.toPath(), "no picture".getBytes());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
		assertNull(((ImageView) a.findViewById(R.id.headimg)).getDrawable());
		// Since the failed pick left no image, the button asks for a picture again.
		button.performClick();
		pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File jpeg = File.createTempFile("gallery", ".jpg");
		Files.write(jpeg.toPath(), photo());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		assertNotNull(((ImageView) a.findViewById(R.id.headimg)).getDrawable());
		assertEquals("上传图片", button.getText().toString());

		withoutWaiting(button::performClick);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("照片上传成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The store holds only this picture, so the first value is the one uploaded.
		Store.Pic p = server.store.pics.values().iterator().next();
		assertEquals("去中关村看电脑", p.title);
		// The title and album id are not chosen by the user, so they come from what the screen
		// sends.
		assertEquals(1, p.albumid);
		// The thumbnail file is kept under "/uchome/" followed by the picture's thumb path.
		assertNotNull(server.store.files.get("/uchome/" + p.thumb));
	}
}
