/*
 * Tests the notice tab of the messages screen. Notices are made either through requests other
 * users send with HttpDownloader and HttpUploader, or directly with server.store.notice. The tests
 * then read the rows through the adapter, page them, open their photo and delete them. notices()
 * opens the screen, switches to tab 1 and keeps the activity in messages for later
 * leaveAndComeBack calls.
 */
package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.com.landeto.paituo.bean.AlbumPic;
import cn.com.landeto.paituo.util.HttpDownloader;
import cn.com.landeto.paituo.util.HttpUploader;
import cn.com.landeto.paituo.util.JsonParse;
import cn.com.landeto.paituo.vertical.R;
import standin.Store;

public class MysmMoreActivityTest extends MessageScreens {
	@Test
	public void showsCommentsLikesAndFollowersNewestFirstAndThePhotoOpens_andDeletesOneAfterIt() throws Exception {
		Store.Pic pic = server.store.addPic(me().uid, 0, photo());
		// others comment on, like and follow me through the server, as their phones ask it
		String ann = other("Ann").deviceId, url = "http://photos.example/uchome/phone.php?do=";
		// The comment upload needs a form hash, so it is downloaded first with Ann's device id and
		// then sent along with the picture id and the text.
		String hash = new JsonParse().parseJsonForFormHash(new HttpDownloader().download(url + "formhash", ann))
				.getFormhash();
		new HttpUploader().upLoadData(url + "comment&op=submit", ann, hash,
				Arrays.asList(new String[] { "id", "" + pic.id }, new String[] { "message", "真好看" }));
		new HttpUploader().upLoadData("http://photos.example/uchome/click.php?picid=" + pic.id, other("Bob").deviceId);
		new HttpDownloader().download(url + "follow&op=dofollow&uid=" + me().uid, other("Cid").deviceId);
		ListView list = notices(3);

		// Rows run newest first, the reverse of the order the requests were made: Cid's follow,
		// then Bob's like, then Ann's comment.
		assertEquals("Cid", MessageActivityTest.text(list, 0, R.id.sm_fromname));
		assertEquals("关注了你", MessageActivityTest.text(list, 0, R.id.sm_fromn_ms));
		// The follow row has sm_wrap_layouts gone, while the comment row shows its text in
		// sm_content.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.sm_wrap_layouts).getVisibility());
		assertEquals("喜欢你的照片", MessageActivityTest.text(list, 1, R.id.sm_fromn_ms));
		assertEquals("评论了你的照片", MessageActivityTest.text(list, 2, R.id.sm_fromn_ms));
		assertEquals("真好看", MessageActivityTest.text(list, 2, R.id.sm_content));

		row(list, 2).findViewById(R.id.sm_content_pic).performClick();
		Intent detail = started();
		assertEquals(ViewPhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
		AlbumPic shown = (AlbumPic) detail.getSerializableExtra("AlbumPic");
		// The photo is mine, so the detail receives my uid together with the picture id.
		assertEquals(pic.id, shown.getPicId());
		assertEquals(me().uid, shown.getUid());

		// back from the photo, a notice is deleted
		leaveAndComeBack(messages);
		// Deleting row 0 removes the follow, leaving two rows headed by the like.
		row(list, 0).findViewById(R.id.sm_del_layout).performClick();
		rows(list, 2);
		assertEquals("喜欢你的照片", MessageActivityTest.text(list, 0, R.id.sm_fromn_ms));
	}

	@Test
	public void pagesThroughMoreThanTenNoticesOnScroll() throws Exception {
		for (int i = 1; i <= 12; i++) {
			server.store.notice(me().uid, other("user" + i).uid, "friend", "", 0);
		}
		ListView list = notices(10);
		scrollToAll(list, 10, 12);
	}

	@Test
	public void scrollsThatComeWhilePage2LoadsAskForNoFurtherPage_andChangeNoRowsThatAreShown() throws Exception {
		for (int i = 1; i <= 25; i++) {
			server.store.notice(me().uid, other("user" + i).uid, "friend", "", 0);
		}
		ListView list = notices(10);
		// Names in this list carry no trailing space, unlike the private-message list; with 25
		// notices, page 2 starts at user15.
		scrollWhilePage2Loads(list, R.id.sm_fromname, "user15", "user1");
	}

	@Test
	public void deletesOneNoticeAndSaysWhenTheServerRefuses() throws Exception {
		server.store.notice(me().uid, other("Ann").uid, "friend", "", 0);
		server.store.notice(me().uid, other("Bob").uid, "friend", "", 0);
		ListView list = notices(2);

		// Bob's notice is the newest and is the one deleted, so Ann's notice is the one left in
		// the store.
		row(list, 0).findViewById(R.id.sm_del_layout).performClick();
		rows(list, 1);
		assertEquals(list.getContext().getString(R.string.del_msg_suc), ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.store.notices.size());
		assertEquals("Ann", server.store.user(server.store.notices.get(0).authorid).name);

		// With no notices left on the server, the next delete is refused and the screen shows
		// Zenvatra.NET_WRONG.
		server.store.notices.clear();
		row(list, 0).findViewById(R.id.sm_del_layout).performClick();
		waitFor(() -> Zenvatra.NET_WRONG.equals(ShadowToast.getTextOfLatestToast()));
	}

	private MessageActivity messages;

	/** My profile, the messages, the notice tab with n rows. */
	private ListView notices(int n) throws Exception {
		messages = openMessages();
		tab(messages, 1);
		return rows(messages, R.id.sm_more_listView, n);
	}

	/**
	 * Builds a fresh view from the adapter with no view to reuse, so a row can be read or clicked
	 * without being laid out.
	 */
	private static View row(ListView list, int row) {
		return list.getAdapter().getView(row, null, list);
	}
}
