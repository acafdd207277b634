package cn.com.landeto.paituo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

import cn.com.landeto.paituo.main.Zenvatra;
import standin.StandInServer;

/** Base of the app's tests: a fresh stand-in server and a fresh app for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StandInServer server;

	@Before
	public void freshServer() throws Exception {
		server = StandInServer.start();
		server.reset();
		Zenvatra.CURRENT_USER_ID = 0;
		Zenvatra.registed = false;
	}

	/** Runs what the main looper holds now. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; the app's threads and the server work meanwhile. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
