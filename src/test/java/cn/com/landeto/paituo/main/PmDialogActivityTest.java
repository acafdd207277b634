package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.widget.ListView;
import android.widget.TextView;

import cn.com.landeto.paituo.vertical.R;
import standin.Store;

public class PmDialogActivityTest extends MessageScreens {
	@Test
	public void showsTheTalkWithOneUserNewestFirstAndPagesOnScroll() throws Exception {
		Store.User ann = other("Ann");
		for (int i = 1; i <= 11; i++) {
			pm(ann, me(), "Ann " + i);
		}
		pm(me(), ann, "mine");
		pm(other("Bob"), me(), "not in this talk");
		PmDialogActivity talk = conversation(rows(openMessages(), R.id.pm_more_listView, 2), 1);

		assertEquals("与Ann的对话", ((TextView) talk.findViewById(R.id.TextViewTitleLeft)).getText().toString());
		ListView list = (ListView) talk.findViewById(R.id.pm_dialog_listView);
		scrollToAll(list, 10, 12);
		assertEquals("我 :", MessageActivityTest.text(list, 0, R.id.pm_dialog_fromname));
		assertEquals("mine", MessageActivityTest.text(list, 0, R.id.pm_dialog_fromn_ms));
		assertEquals("Ann :", MessageActivityTest.text(list, 1, R.id.pm_dialog_fromname));
		assertEquals("Ann 11", MessageActivityTest.text(list, 1, R.id.pm_dialog_fromn_ms));
	}

	@Test
	public void deletesOneMessageThenTheWholeTalk() throws Exception {
		Store.User ann = other("Ann");
		pm(ann, me(), "一");
		Store.Pm two = pm(ann, me(), "二");
		pm(me(), ann, "三");
		PmDialogActivity talk = conversation(rows(openMessages(), R.id.pm_more_listView, 1), 0);
		ListView list = rows((ListView) talk.findViewById(R.id.pm_dialog_listView), 3);

		choose(list, 1, 1);
		rows(list, 2);
		assertEquals(talk.getString(R.string.del_msg_suc), ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.store.pms.size());
		assertEquals(false, server.store.pms.contains(two));
		choose(list, 0, 2);
		rows(list, 0);
		assertEquals(0, server.store.pms.size());
	}
}
