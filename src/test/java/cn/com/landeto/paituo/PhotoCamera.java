/*
 * Robolectric shadow of android.hardware.Camera. autoFocus reports success at once. takePicture
 * skips the shutter and raw callbacks and gives the JPEG callback a blank image, encoded with
 * ImageIO at the picture size set in the camera parameters.
 */
package cn.com.landeto.paituo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import android.hardware.Camera;

/** Host setup: Robolectric's camera, which focuses at once and takes a JPEG of the picture size asked for. */
@Implements(Camera.class)
public class PhotoCamera extends ShadowCamera {
	@RealObject
	Camera camera;

	@Implementation
	protected void autoFocus(Camera.AutoFocusCallback cb) {
		cb.onAutoFocus(true, camera);
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		Camera.Size size = camera.getParameters().getPictureSize();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// A new BufferedImage is all black, so a 640x480 picture size gives a black 640x480
			// JPEG.
			ImageIO.write(new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB), "jpg", out);
		} catch (IOException e) {
			// Rethrown unchecked because takePicture cannot declare IOException.
			throw new IllegalStateException(e);
		}
		jpeg.onPictureTaken(out.toByteArray(), camera);
	}
}
