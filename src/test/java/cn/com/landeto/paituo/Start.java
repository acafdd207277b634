/*
 * Boots the app's launcher activity under Robolectric with native graphics and lets its background
 * work run. It then prints every non-empty text the screen shows and renders the decor view to
 * target/screen.png. start() starts the server first, warms up the native decoder on the main
 * thread, finds launcher activities through the package manager and builds the chosen one through
 * setup(). A fixed idle-and-sleep loop gives the app's threads about three seconds before the
 * screen is read. print then walks the view tree depth first and skips any view that is not shown,
 * together with its whole subtree.
 */
package cn.com.landeto.paituo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import standin.StandInServer;

/**
 * The start (see README): runs a launcher activity of the manifest under Robolectric against the stand-in
 * server, prints the texts its screen shows and saves target/screen.png. -Dstart=<activity class> picks the
 * launcher; the first one in the manifest by default.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// The server must be up before the activity is built, because setup() runs onCreate and
		// onResume, and these can send requests at once.
		StandInServer.start();
		// The first file decoded sets up the native graphics runtime; done here on the main thread, as
		// the app's image threads abort the JVM when they race to do it.
		BitmapFactory.decodeFile("src/test/resources/photo.jpg");
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		// launchers.get(0) is evaluated even when -Dstart is given, so a manifest with no launcher
		// activity throws here either way.
		String name = System.getProperty("start", launchers.get(0).activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(name);
		Activity a = Robolectric.buildActivity(c, main).setup().get();
		// 150 rounds of idle plus a 20 ms sleep, about 3 seconds of wall time. Queued main-looper
		// tasks run during it, and background threads can post their results.
		for (int i = 0; i < 150; i++) {
			AppTest.idle();
			Thread.sleep(20);
		}
		View root = a.getWindow().getDecorView();
		System.out.println("Screen of " + name + ":");
		print(root);
		// setup() has already laid out the decor view, so its size is known; a zero width or
		// height would make createBitmap throw.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved " + png.getAbsolutePath());
	}

	private static void print(View v) {
		// isShown is false when this view or any ancestor is not visible, so a hidden group prunes
		// its whole subtree.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
