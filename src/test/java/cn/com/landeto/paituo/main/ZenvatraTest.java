package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;

import cn.com.landeto.paituo.AppTest;
import cn.com.landeto.paituo.vertical.R;

public class ZenvatraTest extends AppTest {
	@Test
	public void startsAndHoldsTheUidTheServerGave() throws Exception {
		server.store.userByDevice("another phone");
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("cn.com.landeto.paituo.vertical");
		Zenvatra main = (Zenvatra) Robolectric.buildActivity(Zenvatra.class, launch).setup().get();
		waitFor(() -> Zenvatra.CURRENT_USER_ID != 0);
		assertEquals(me().uid, Zenvatra.CURRENT_USER_ID);
		assertEquals(2, Zenvatra.CURRENT_USER_ID);
		assertEquals(main.getString(R.string.NET_WRONG), Zenvatra.NET_WRONG);
	}
}
