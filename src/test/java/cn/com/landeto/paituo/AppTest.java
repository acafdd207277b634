/*
 * Base class for Robolectric tests of the app. Before each test it starts a StandInServer, resets
 * it and clears Zenvatra's user id and registration flag. Helpers fetch server users, the last
 * started activity and a sample JPEG, and start the main screen. Timing helpers drive the main
 * looper: idle runs queued work, waitFor polls until a condition holds, and withoutWaiting checks
 * that a step never blocks on the server.
 */
package cn.com.landeto.paituo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;

import cn.com.landeto.paituo.main.Zenvatra;
import standin.StandInServer;
import standin.Store;

/** Base of the app's tests: a fresh stand-in server and a fresh app for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StandInServer server;

	@Before
	public void freshServer() throws Exception {
		server = StandInServer.start();
		server.reset();
		// Static fields outlive a single test in the same JVM, so each test resets them.
		Zenvatra.CURRENT_USER_ID = 0;
		Zenvatra.registed = false;
	}

	/** The app's own user on the server: the phone has no device id, so the app sends its default. */
	protected Store.User me() {
		return server.store.userByDevice("123456789");
	}

	/** Another user of the server, with a name. */
	protected Store.User other(String name) {
		Store.User u = server.store.userByDevice("phone of " + name);
		u.name = name;
		return u;
	}

	/** The latest activity the app started, from any screen. */
	protected static Intent started() {
		// getNextStartedActivity removes the intent it returns, so a second call gives the next
		// one, or null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** A JPEG for the pictures that tests put on the server. */
	protected static byte[] photo() throws IOException {
		// Throws NullPointerException if photo.jpg is not on the test classpath.
		return AppTest.class.getResourceAsStream("/photo.jpg").readAllBytes();
	}

	/** Starts the main screen as its callers do, on the given tab, and waits until it knows its user. */
	protected Zenvatra startMain(int tabIndex) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Zenvatra.class).putExtra("tabIndex", tabIndex);
		// setup takes the activity through create, start, post-create, resume and becoming
		// visible.
		Zenvatra main = Robolectric.buildActivity(Zenvatra.class, intent).setup().get();
		// The user id was reset to 0 before the test, so a nonzero value means the app's own
		// request has been answered.
		waitFor(() -> Zenvatra.CURRENT_USER_ID != 0);
		return main;
	}

	/** Runs the step while the server holds back its replies for a second; fails if the step waits for a reply. */
	protected void withoutWaiting(Runnable step) throws Exception {
		CountDownLatch holding = new CountDownLatch(1);
		Thread busy = new Thread(() -> {
			// Holds the server's own monitor for a second; replies that synchronize on the server
			// stall meanwhile.
			synchronized (server) {
				holding.countDown();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		});
		busy.start();
		// Waits until the lock is really taken, so the timing below starts with the server already
		// held.
		holding.await();
		long start = System.currentTimeMillis();
		step.run();
		// Half the hold time is the limit, because a step that waited for a reply would take close
		// to a second.
		assertTrue("the step waited for the server", System.currentTimeMillis() - start < 500);
		busy.join();
	}

	/** Lays the view out again at once, as a scroll or the next frame does. */
	protected static void layOut(View v) {
		v.requestLayout();
		// Reuses the current size exactly, so only the children are laid out again.
		v.measure(MeasureSpec.makeMeasureSpec(v.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(v.getHeight(), MeasureSpec.EXACTLY));
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
	}

	/** The home key: the list lays its rows out at once, from its first. */
	protected static void home(ListView list) {
		list.onKeyDown(KeyEvent.KEYCODE_MOVE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MOVE_HOME));
	}

	/** Runs what the main looper holds now. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; the app's threads and the server work meanwhile. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms, running the looper each time, for up to 15 seconds before failing.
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
