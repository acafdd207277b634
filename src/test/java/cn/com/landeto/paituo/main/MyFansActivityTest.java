/*
 * Tests the grid of my fans, its pages of 10, and following one fan back. cell finds a laid-out
 * grid cell by the text of its name view, and the follows test also uses it. With 12 fans, page 1
 * holds 10 and page 2 holds 2. Previous on the first page and next on the last page each give a
 * toast. Following 粉丝10 back adds that fan to my follows and changes its label to info_followeach.
 */
package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.landeto.paituo.AppTest;
import cn.com.landeto.paituo.bean.MyConcernList;
import cn.com.landeto.paituo.vertical.R;
import standin.Store;

public class MyFansActivityTest extends AppTest {
	/** The cell of the user with that name among those shown. */
	static View cell(GridView g, int nameId, String name) {
		// Only laid-out children are searched. If no cell matches, an AssertionError names the
		// missing user.
		for (int i = 0; i < g.getChildCount(); i++) {
			if (name.equals(((TextView) g.getChildAt(i).findViewById(nameId)).getText().toString())) {
				return g.getChildAt(i);
			}
		}
		throw new AssertionError("no cell " + name);
	}

	@Test
	public void pagesMyFansAsAGridAndFollowsOneBack() throws Exception {
		Zenvatra.registed = true;
		Store.User me = me();
		for (int i = 0; i < 12; i++) {
			Store.User f = server.store.userByDevice("fan" + i);
			f.name = "粉丝" + i;
			// Sex 2 is drawn with the female icon, as checked further down.
			f.sex = 2;
			f.following.add(me.uid);
		}
		MyFansActivity a = Robolectric.buildActivity(MyFansActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyFansActivity.class).putExtra("uid", 0)).setup().get();
		GridView g = (GridView) a.findViewById(R.id.myfans_gridview);
		waitFor(() -> g.getAdapter() != null && g.getAdapter().getCount() == 10);
		assertEquals(a.getString(R.string.MyFanstitle), ((TextView) a.findViewById(R.id.TextViewTitleLeft)).getText().toString());
		View fan = cell(g, R.id.myfans_item_name, "粉丝0");
		assertEquals(a.getString(R.string.info_following), ((TextView) fan.findViewById(R.id.myfans_item_info)).getText().toString());
		// getCreatedFromResId returns the resource the drawable was made from, so the check
		// compares icons rather than pixels.
		assertEquals(R.drawable.female, shadowOf(((ImageView) fan.findViewById(R.id.myfans_item_sex)).getDrawable()).getCreatedFromResId());
		// Binding item 1 into the view of cell 0 must replace the name, which covers reuse of
		// convert views.
		View recycled = g.getAdapter().getView(1, g.getChildAt(0), g);
		assertEquals(((MyConcernList) g.getAdapter().getItem(1)).getFansName(),
				((TextView) recycled.findViewById(R.id.myfans_item_name)).getText().toString());

		a.findViewById(R.id.myfans_pre).performClick();
		// This toast is checked at once, with no wait, right after the click on page 1.
		assertEquals(a.getString(R.string.no_pre_page), ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.myfans_next).performClick();
		// Page 2 holds the remaining 12 - 10 = 2 fans.
		waitFor(() -> g.getAdapter().getCount() == 2);
		a.findViewById(R.id.myfans_next).performClick();
		assertEquals(a.getString(R.string.no_next_page), ShadowToast.getTextOfLatestToast());

		cell(g, R.id.myfans_item_name, "粉丝10").findViewById(R.id.myfans_item_cancel).performClick();
		waitFor(() -> me.following.size() == 1);
		waitFor(() -> a.getString(R.string.info_followeach).equals(((TextView) cell(g, R.id.myfans_item_name, "粉丝10")
				.findViewById(R.id.myfans_item_info)).getText().toString()));
		assertTrue(me.following.contains(server.store.userByDevice("fan10").uid));
	}
}
