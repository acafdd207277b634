/*
 * Covers GameBoxMain's list screen: the catalogue rows with their name, button text and five-star
 * rating, the paging row that loads more, the menu refresh, a second launch, a failed load and the
 * back key. startGameBox builds the activity with the launcher intent the home screen sends and
 * waits until the list has rows. The other helpers read a child TextView's text, read the resource
 * a background was created from, and send a back press. Tests that change the catalogue write to
 * server.store.files under CATALOGUE before the load that should see the change.
 */
package cn.com.landeto.paituo.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.landeto.paituo.AppTest;
import cn.com.landeto.paituo.vertical.R;
import cn.com.zenvatra.gamebox.GameBoxMain;

/** The game list: GameBoxMain started as the launcher starts it, against the stand-in's catalogue. */
public class GameBoxMainTest extends AppTest {
	static final String CATALOGUE = "/uchome/games/games.json";

	/** Starts the game box from its launcher entry and waits for the list. */
	static GameBoxMain startGameBox() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("cn.com.landeto.paituo.vertical");
		final GameBoxMain box = Robolectric.buildActivity(GameBoxMain.class, launch).setup().get();
		// The list view can be null while the content is still being built, so both checks are
		// needed; rows appear only after the catalogue request returns.
		waitFor(() -> list(box) != null && list(box).getChildCount() > 0);
		return box;
	}

	static ListView list(GameBoxMain box) {
		return (ListView) box.findViewById(R.id.gb_m_MainPageGrid);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Sends a full press, down then up, as a real key would.
	 */
	static void pressBack(GameBoxMain box) {
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Works only on backgrounds loaded from a resource; getCreatedFromResId tells which drawable a
	 * star or the icon was set from.
	 */
	static int drawable(View v, int id) {
		return shadowOf(v.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void showsTheGamesAndMoreLoadsTheLastPage() throws Exception {
		GameBoxMain box = startGameBox();
		ListView first = list(box);
		assertEquals("游戏盒子", text(box.getWindow().getDecorView(), R.id.gb_m_tv_menu));
		assertEquals(3, first.getCount());
		View row = first.getChildAt(0);
		assertEquals("数独大师", text(row, R.id.gb_m_gameName));
		assertEquals("免费下载", text(row, R.id.gb_m_b_dosth));
		// The first game's expected rating is three full stars, then one half star and one empty
		// star.
		int[] stars = { R.id.gb_m_star0, R.id.gb_m_star1, R.id.gb_m_star2, R.id.gb_m_star3, R.id.gb_m_star4 };
		int[] seven = { R.drawable.gb_m_starone, R.drawable.gb_m_starone, R.drawable.gb_m_starone,
				R.drawable.gb_m_starhalf, R.drawable.gb_m_starzero };
		for (int i = 0; i < 5; i++) {
			assertEquals(seven[i], drawable(row, stars[i]));
		}
		// The icon starts as the default game drawable and changes only once the picture download
		// finishes, so the test waits for that.
		waitFor(() -> drawable(row, R.id.gb_m_gameImage) != R.drawable.gb_m_icon_game);
		assertEquals("极速赛车", text(first.getChildAt(1), R.id.gb_m_gameName));
		assertEquals("更多游戏", text(first.getChildAt(2), R.id.gb_m_tv_more));

		// Position 2 is the paging row, not a game. Clicking it shows a loading text and then
		// replaces the whole ListView, which the identity check below waits for.
		first.performItemClick(first.getChildAt(2), 2, 0);
		assertEquals("加载中...", text(first.getChildAt(2), R.id.gb_m_tv_more));
		waitFor(() -> list(box) != first);
		ListView all = list(box);
		assertEquals(3, all.getCount());
		// idle() lets the new list lay out its rows before they are read.
		idle();
		assertEquals("飞机大战", text(all.getChildAt(2), R.id.gb_m_gameName));
		assertEquals("数独大师", text(all.getChildAt(0), R.id.gb_m_gameName));
	}

	@Test
	public void refreshShowsTheCatalogueAsTheServerHasItNow() throws Exception {
		GameBoxMain box = startGameBox();
		ListView before = list(box);
		String one = "[{\"gameid\":\"7\",\"gamename\":\"新游戏\",\"gamepic\":\"./games/plane.png\",\"gamecate\":\"益智\","
				+ "\"gameaddr\":\"./games/plane.apk\",\"gamecomm\":\"新\",\"packagename\":\"com.example.n.Main\","
				+ "\"version\":\"1\",\"star\":\"2\"}]";
		// The refresh must fetch the catalogue again rather than reuse the first load, so this
		// one-game catalogue replaces the three rows.
		server.store.files.put(CATALOGUE, one.getBytes(StandardCharsets.UTF_8));
		shadowOf(box).clickMenuItem(0);
		// The list must be a new instance with rows, or the old one could pass before the reload
		// lands.
		waitFor(() -> list(box) != null && list(box) != before && list(box).getChildCount() > 0);
		assertEquals(1, list(box).getCount());
		assertEquals("新游戏", text(list(box).getChildAt(0), R.id.gb_m_gameName));
	}

	@Test
	public void aSecondShowingShowsTheListAgain() throws Exception {
		GameBoxMain first = startGameBox();
		first.finish();
		GameBoxMain second = startGameBox();
		assertNotSame(first, second);
		assertEquals(3, list(second).getCount());
		assertEquals("数独大师", text(list(second).getChildAt(0), R.id.gb_m_gameName));
	}

	@Test
	public void aFailedLoadShowsAnEmptyListAndRefreshTriesAgain() throws Exception {
		// A body that is not JSON makes the first load fail; the list still exists but is empty.
		server.store.files.put(CATALOGUE, "broken".getBytes(StandardCharsets.UTF_8));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("cn.com.landeto.paituo.vertical");
		GameBoxMain box = Robolectric.buildActivity(GameBoxMain.class, launch).setup().get();
		waitFor(() -> list(box) != null);
		assertEquals(0, list(box).getCount());

		shadowOf(box).clickMenuItem(0);
		// With the body still broken, the refresh fails again and shows the network toast.
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());

		// Removing the entry brings back the catalogue the other tests see, which gives three
		// rows.
		server.store.files.remove(CATALOGUE);
		ListView empty = list(box);
		shadowOf(box).clickMenuItem(0);
		waitFor(() -> list(box) != null && list(box) != empty && list(box).getChildCount() > 0);
		assertEquals(3, list(box).getCount());
	}

	@Test
	public void theBackKeyOnTheListLeavesTheGameBox() throws Exception {
		GameBoxMain box = startGameBox();
		pressBack(box);
		assertTrue(box.isFinishing());
	}
}
