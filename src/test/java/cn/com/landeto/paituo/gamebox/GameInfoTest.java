/*
 * Opens a game's page by clicking its row in GameBoxMain, then checks the page's texts and both
 * ways back to the list. The page takes the list's place inside the same activity, so list()
 * returns null while the page shows. Going back restores the very same ListView instance rather
 * than building a new one.
 */
package cn.com.landeto.paituo.gamebox;

import static cn.com.landeto.paituo.gamebox.GameBoxMainTest.list;
import static cn.com.landeto.paituo.gamebox.GameBoxMainTest.pressBack;
import static cn.com.landeto.paituo.gamebox.GameBoxMainTest.startGameBox;
import static cn.com.landeto.paituo.gamebox.GameBoxMainTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.view.View;
import android.widget.ListView;

import cn.com.landeto.paituo.AppTest;
import cn.com.landeto.paituo.vertical.R;
import cn.com.zenvatra.gamebox.GameBoxMain;

/** A game's page, opened from its row in the list. */
public class GameInfoTest extends AppTest {
	/**
	 * idle() runs the work the click posted, so the page is already in the decor view when it is
	 * returned.
	 */
	static View open(GameBoxMain box, int position) {
		ListView list = list(box);
		list.performItemClick(list.getChildAt(position), position, 0);
		idle();
		return box.getWindow().getDecorView();
	}

	@Test
	public void showsTheGameAndItsBackButtonReturnsToTheList() throws Exception {
		GameBoxMain box = startGameBox();
		ListView list = list(box);
		View page = open(box, 0);
		assertNull(list(box));
		assertEquals("数独大师", text(page, R.id.gb_m_tv_menu));
		assertEquals("数独大师", text(page, R.id.gb_m_gameName));
		assertEquals("游戏介绍 : \n经典九宫格数独，四种难度，随时存档。", text(page, R.id.gb_m_gameInfo));
		assertEquals("免费下载", text(page, R.id.gb_m_b_dosth));
		View back = page.findViewById(R.id.gb_m_b_close);
		assertTrue(back.isShown());

		back.performClick();
		assertSame(list, list(box));
		assertFalse(box.findViewById(R.id.gb_m_b_close).isShown());
	}

	@Test
	public void theBackKeyReturnsToTheListAndThenLeaves() throws Exception {
		GameBoxMain box = startGameBox();
		ListView list = list(box);
		assertEquals("极速赛车", text(open(box, 1), R.id.gb_m_tv_menu));
		// The first back press only leaves the page and keeps the activity; the second one
		// finishes it.
		pressBack(box);
		assertSame(list, list(box));
		assertFalse(box.isFinishing());
		pressBack(box);
		assertTrue(box.isFinishing());
	}
}
