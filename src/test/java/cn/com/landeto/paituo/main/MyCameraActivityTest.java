/*
 * Follows a photo from the upload screen through the landscape camera screen to the preview. The
 * upload screen's camera button starts the camera for a result, and the test builds the camera
 * from that same intent. It fires surfaceCreated on every surface callback, takes the shot, and
 * hands the camera's result back to the upload screen. The upload screen must then open the
 * preview with the same imgPath and a bitmap of the cropped size.
 */
package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import cn.com.landeto.paituo.AppTest;
import cn.com.landeto.paituo.vertical.R;

/** The camera screen is landscape (its frame is 4:3 across the screen's height). */
@Config(qualifiers = "land")
public class MyCameraActivityTest extends AppTest {
	@Test
	public void takesAPhotoForTheUpload() throws Exception {
		// Storage is reported as mounted before the upload screen is built, so any storage check
		// in the flow finds it available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UploadPhotoActivity up = Robolectric.buildActivity(UploadPhotoActivity.class).setup().get();
		up.findViewById(R.id.up_take_camera).performClick();
		Intent open = shadowOf(up).getNextStartedActivityForResult().intent;
		MyCameraActivity camera = Robolectric.buildActivity(MyCameraActivity.class, open).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) camera.findViewById(R.id.mSurfaceView))
				.getFakeSurfaceHolder();
		// Robolectric does not create the surface itself, so each registered callback is told
		// about it by hand before the shutter is pressed.
		for (SurfaceHolder.Callback c : surface.getCallbacks()) {
			c.surfaceCreated(surface);
		}
		camera.findViewById(R.id.camera_take).performClick();
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		Intent shot = shadowOf(camera).getResultIntent();
		// cameraData set to true marks the result as a photo that was taken.
		assertTrue(shot.getBooleanExtra("cameraData", false));

		shadowOf(up).receiveResult(open, Activity.RESULT_OK, shot);
		UploadPhotoImgActivity preview = UploadPhotoActivityTest.next(up, UploadPhotoImgActivity.class);
		assertEquals(shot.getStringExtra("imgPath"), preview.getIntent().getStringExtra("imgPath"));
		BitmapDrawable image = (BitmapDrawable) ((ImageView) preview.findViewById(R.id.up_img)).getDrawable();
		// the frame's crop, turned upright: 280 * 480/320 high by about 373 * 640/470 wide
		assertEquals(420, image.getBitmap().getWidth());
		// 373 * 640/470 comes to about 508, and 373 is itself approximate, so only a lower bound
		// is checked.
		assertTrue(image.getBitmap().getHeight() > 500);
	}
}
