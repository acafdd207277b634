package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.landeto.paituo.AppTest;
import cn.com.landeto.paituo.bean.MyConcernList;
import cn.com.landeto.paituo.vertical.R;
import standin.Store;

public class MyConcernMoreActivityTest extends AppTest {
	@Test
	public void showsAnotherUsersFollowsAsAGridAndUnfollowsOne() throws Exception {
		// The screen runs as a registered user here.
		Zenvatra.registed = true;
		Store.User me = me();
		Store.User x = server.store.userByDevice("x");
		x.name = "小红";
		Store.User c = server.store.userByDevice("c");
		c.name = "阿丙";
		Store.User d = server.store.userByDevice("d");
		d.name = "阿丁";
		x.following.add(c.uid);
		x.following.add(d.uid);
		me.following.add(c.uid);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyConcernMoreActivity.class).putExtra("uid", x.uid)
				.putExtra("uname", "小红");
		MyConcernMoreActivity a = Robolectric.buildActivity(MyConcernMoreActivity.class, i).setup().get();
		GridView g = (GridView) a.findViewById(R.id.myfans_gridview);
		waitFor(() -> g.getAdapter() != null && g.getAdapter().getCount() == 2);
		// By the time the two cells are shown, the latest dialog, the one opened for the load,
		// must be closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("小红的关注", ((TextView) a.findViewById(R.id.TextViewTitleLeft)).getText().toString());
		TextView info = (TextView) MyFansActivityTest.cell(g, R.id.myconcernmore_item_name, "阿丙")
				.findViewById(R.id.myconcernmore_item_info);
		// 阿丙 is marked as followed because my own following list holds c.
		assertEquals(a.getString(R.string.info_followed), info.getText().toString());
		// Binding item 1 into the view of another cell must replace the name, which covers reuse
		// of convert views.
		View recycled = g.getAdapter().getView(1, g.getChildAt(0), g);
		assertEquals(((MyConcernList) g.getAdapter().getItem(1)).getFansName(),
				((TextView) recycled.findViewById(R.id.myconcernmore_item_name)).getText().toString());

		MyFansActivityTest.cell(g, R.id.myconcernmore_item_name, "阿丙").findViewById(R.id.myconcernmore_item_cancel)
				.performClick();
		// The unfollow acts on my follows: c was my only follow, so the list empties.
		waitFor(() -> me.following.isEmpty());
		waitFor(() -> a.getString(R.string.info_no_follow).equals(((TextView) MyFansActivityTest
				.cell(g, R.id.myconcernmore_item_name, "阿丙").findViewById(R.id.myconcernmore_item_info)).getText().toString()));
		// x's follows are untouched, so the grid's owner does not change the relation being cut.
		assertTrue(x.following.contains(c.uid));
	}
}
