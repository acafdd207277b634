/*
 * Drives one game row of GameBoxMain through its button states: a download with a progress bar and
 * percentage, the system installer, a launch once installed, resuming or restarting a partial
 * download, a failed download and an upgrade offer. The helpers share fixed paths. APK is the file
 * the server serves, and downloaded() is where the app must write it under external storage, with
 * a .tmp file beside it while a download is partial. install() registers a package with
 * Robolectric's package manager so the app sees the game as installed. waitForInstaller() ends
 * every download test by checking both the installer intent and the file's bytes.
 */
package cn.com.landeto.paituo.gamebox;

import static cn.com.landeto.paituo.gamebox.GameBoxMainTest.list;
import static cn.com.landeto.paituo.gamebox.GameBoxMainTest.startGameBox;
import static cn.com.landeto.paituo.gamebox.GameBoxMainTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import cn.com.landeto.paituo.AppTest;
import cn.com.landeto.paituo.vertical.R;
import cn.com.zenvatra.gamebox.GameBoxMain;

/** A game's row: download with progress, the system installer, launch and upgrade. */
public class GameBarTest extends AppTest {
	static final File APK = new File("stubs/data/games/sudoku.apk");

	static File downloaded() {
		return new File(Environment.getExternalStorageDirectory(), "SHLGameBox/sudoku.apk");
	}

	/**
	 * Only packageName, versionCode and applicationInfo are filled. The tests install versionCode
	 * 1 to get the upgrade offer and 3 to get a plain launch.
	 */
	static void install(String pkg, int versionCode) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.versionCode = versionCode;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
	}

	/** Waits until the app asks the system installer for the downloaded APK. */
	static void waitForInstaller(GameBoxMain box) throws Exception {
		// Polls until the app has started any activity; peek leaves the intent queued, so the next
		// line takes that same one.
		waitFor(() -> shadowOf(box).peekNextStartedActivity() != null);
		Intent i = shadowOf(box).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(Uri.fromFile(downloaded()), i.getData());
		assertEquals("application/vnd.android.package-archive", i.getType());
		// A byte-for-byte match with the served APK also proves that a resumed download appended
		// to the old bytes rather than leaving a gap or a duplicate.
		assertArrayEquals(Files.readAllBytes(APK.toPath()), Files.readAllBytes(downloaded().toPath()));
	}

	/** A download that stopped before: its temp file beside the APK. */
	static void partial(byte[] bytes) throws Exception {
		// mkdirs lets the temp file be written before the app has ever created its folder.
		downloaded().getParentFile().mkdirs();
		FileOutputStream part = new FileOutputStream(downloaded().getPath() + ".tmp");
		part.write(bytes);
		part.close();
	}

	@Test
	public void downloadsAsksTheInstallerAndLaunchesTheInstalledGame() throws Exception {
		GameBoxMain box = startGameBox();
		View row = list(box).getChildAt(0);
		row.findViewById(R.id.gb_m_b_dosth).performClick();
		// The click starts the download at once: the button becomes the cancel button, and the
		// progress bar at 0% takes the place of the star rating.
		assertEquals("取消", text(row, R.id.gb_m_b_dosth));
		assertTrue(row.findViewById(R.id.gb_m_p_download).isShown());
		assertEquals("0%", text(row, R.id.gb_m_t_download));
		assertFalse(row.findViewById(R.id.gb_m_star0).isShown());

		waitForInstaller(box);
		assertEquals("免费安装", text(row, R.id.gb_m_b_dosth));
		assertFalse(row.findViewById(R.id.gb_m_p_download).isShown());
		assertTrue(row.findViewById(R.id.gb_m_star0).isShown());

		// Installing alone does not change the row; it updates only after the package-added
		// broadcast below reaches the app, and idle() runs that receiver.
		install("com.example.sudoku", 3);
		box.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.sudoku")));
		idle();
		assertEquals("启动", text(row, R.id.gb_m_b_dosth));
		row.findViewById(R.id.gb_m_b_dosth).performClick();
		assertEquals(new ComponentName("com.example.sudoku", "com.example.sudoku.SudokuActivity"),
				shadowOf(box).getNextStartedActivity().getComponent());
	}

	@Test
	public void resumesAPartialDownloadWithTheRestOfTheFile() throws Exception {
		byte[] apk = Files.readAllBytes(APK.toPath());
		// These are the first 1000 bytes of the real APK, so the app must fetch only the
		// remainder; the .tmp file must be gone once the download is complete.
		partial(Arrays.copyOf(apk, 1000));
		GameBoxMain box = startGameBox();
		list(box).getChildAt(0).findViewById(R.id.gb_m_b_dosth).performClick();
		waitForInstaller(box);
		assertFalse(new File(downloaded().getPath() + ".tmp").exists());
	}

	@Test
	public void aPartialFileTheServerDoesNotResumeIsWrittenAgainFromTheStart() throws Exception {
		byte[] apk = Files.readAllBytes(APK.toPath());
		// A temp file 10 bytes longer than the whole APK cannot be continued; the full byte
		// comparison in waitForInstaller shows that the app wrote the file again from byte 0.
		partial(new byte[apk.length + 10]);
		GameBoxMain box = startGameBox();
		list(box).getChildAt(0).findViewById(R.id.gb_m_b_dosth).performClick();
		waitForInstaller(box);
	}

	@Test
	public void aFailedDownloadSaysSoAndPutsTheButtonBack() throws Exception {
		GameBoxMain box = startGameBox();
		// With an empty body at the APK path, the app cannot learn the file size; it reports that
		// in a toast and puts the download button back.
		server.store.files.put("/uchome/games/sudoku.apk", new byte[0]);
		View row = list(box).getChildAt(0);
		row.findViewById(R.id.gb_m_b_dosth).performClick();
		waitFor(() -> "免费安装".equals(text(row, R.id.gb_m_b_dosth)));
		assertEquals("下载失败：无法获知文件大小 ", ShadowToast.getTextOfLatestToast());
		assertFalse(row.findViewById(R.id.gb_m_p_download).isShown());
		assertTrue(row.findViewById(R.id.gb_m_star0).isShown());
	}

	@Test
	public void anOlderInstalledVersionOffersTheUpgrade() throws Exception {
		install("com.example.sudoku", 1);
		GameBoxMain box = startGameBox();
		View row = list(box).getChildAt(0);
		assertEquals("启动", text(row, R.id.gb_m_b_dosth));
		assertTrue(row.findViewById(R.id.gb_m_i_updata).isShown());
		row.findViewById(R.id.gb_m_b_dosth).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("数独大师有新的版本，是否立即升级？", shadowOf(d).getMessage());
		// The negative button is the one that upgrades here, so the same download-and-installer
		// path follows.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitForInstaller(box);
	}
}
