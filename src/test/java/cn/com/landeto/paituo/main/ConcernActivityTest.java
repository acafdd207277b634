/*
 * Tests ConcernActivity, the feed of photos by users the current user follows, shown in tab 1 of
 * the main screen. The feed lists five photos a page, newest first. A footer button loads more,
 * the pull header refreshes, and each row offers like, comment, a more menu with report and save,
 * the profile, the big picture and all comments. The PullToRefreshListView's adapter holds the
 * header at position 0 and the footer at the end, so count(), item() and row() shift by one or
 * subtract two. Test data goes straight into the server's Store before startFeed, which takes the
 * feed from the main screen's LocalActivityManager.
 */
package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.landeto.paituo.bean.AlbumPic;
import cn.com.landeto.paituo.bean.AlbumPicList;
import cn.com.landeto.paituo.bean.Concern;
import cn.com.landeto.paituo.vertical.R;
import cn.com.landeto.paituo.widget.PullToRefreshListView;
import cn.com.landeto.paituo.widget.RegisterPromptDialog;
import standin.Store;

public class ConcernActivityTest extends PhotosAppTest {
	private ConcernActivity feed;
	private PullToRefreshListView list;

	@Test
	public void showsTheFollowedUsersPhotosNewestFirstPageByPageAndRefreshes() throws Exception {
		Store.User other = other();
		me().following.add(other.uid);
		Store.Pic oldest = addPic(other);
		Store.Pic newest = null;
		// Six photos by the followed user plus one by a stranger: the feed shows the five newest,
		// then the oldest, and never the stranger's.
		for (int i = 0; i < 5; i++) {
			newest = addPic(other);
		}
		addPic(server.store.userByDevice("stranger"));
		startFeed();
		waitFor(() -> count() == 5);
		assertEquals(newest.id, item(0).getPicid());
		Button more = status();
		assertEquals(feed.getString(R.string.MoreList), more.getText().toString());

		more.performClick();
		waitFor(() -> count() == 6);
		assertEquals(oldest.id, item(5).getPicid());
		assertEquals(feed.getString(R.string.FinishList), more.getText().toString());
		assertFalse(more.isEnabled());

		Store.Pic added = addPic(other);
		// Adapter position 0 is the pull header. Clicking it refreshes, which brings the new photo
		// to the top and the count back to one page.
		list.getAdapter().getView(0, null, list).performClick();
		waitFor(() -> count() == 5 && item(0).getPicid() == added.id);
	}

	@Test
	public void aPullWhileAPageLoadsComesBack_andNoLoadChangesTheRowsShown() throws Exception {
		Store.User other = other();
		me().following.add(other.uid);
		for (int i = 0; i < 6; i++) {
			addPic(other);
		}
		startFeed();
		waitFor(() -> count() == 5);
		View header = list.getAdapter().getView(0, null, list);
		// a pull while page 2 is on its way
		status().performClick();
		header.performClick();
		// The header stays in its tap state because the pull is refused while the page is loading.
		assertEquals(feed.getString(R.string.pull_to_refresh_tap_label), headerText());
		// page 2 comes, then the home key lays the rows out
		for (int i = 0; i < 100 && count() == 5; i++) {
			Thread.sleep(20);
		}
		home(list);
		waitFor(() -> count() == 6);

		// the menu's reload: the rows stay until page 1 comes
		RoboMenu menu = new RoboMenu(feed);
		// The options menu is built by hand with RoboMenu, and its first item is clicked as a user
		// would.
		feed.onCreateOptionsMenu(menu);
		((RoboMenuItem) menu.getItem(0)).click();
		home(list);
		// The six rows shrink back to five only once page 1 replaces them.
		waitFor(() -> count() == 5);
		header.performClick();
		// With nothing loading, the pull is taken, and the header shows the refreshing label until
		// the load ends.
		assertEquals(feed.getString(R.string.pull_to_refresh_refreshing_label), headerText());
		waitFor(() -> feed.getString(R.string.pull_to_refresh_tap_label).equals(headerText()));
	}

	@Test
	public void anEmptyFeedTellsToFollowSomeone() throws Exception {
		startFeed();
		// Both conditions must hold: the adapter exists with no photos, and the footer shows the
		// no-data text.
		waitFor(() -> count() == 0 && feed.getString(R.string.NoDataList).equals(status().getText().toString()));
		assertEquals(feed.getString(R.string.NoConcernMessage), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void likesAPhoto_andShowsWhyTheServerRefusesASecondLike() throws Exception {
		Zenvatra.registed = true;
		Store.User other = other();
		me().following.add(other.uid);
		Store.Pic older = addPic(other);
		Store.Pic pic = addPic(other);
		startFeed();
		waitFor(() -> count() == 2);
		// row(0) is the newer photo, pic, because the feed is newest first.
		TextView like = (TextView) row(0).findViewById(R.id.TextViewLike);
		like.performClick();
		waitFor(() -> feed.getString(R.string.toast_like_suc).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1" + feed.getString(R.string.ConcernLikeUnit), like.getText().toString());
		assertTrue(pic.likes.contains(me().uid));
		assertEquals("clickpic", server.store.notices.get(0).type);

		// The store already holds my like on the older photo, so the server refuses, and its
		// reason is appended to the failure toast.
		older.likes.add(me().uid);
		row(1).findViewById(R.id.TextViewLike).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith(feed.getString(R.string.ConcernLikeFailMessage)));
		assertEquals(feed.getString(R.string.ConcernLikeFailMessage) + "您已经喜欢过这张照片了",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentsAsARegisteredUserOnly() throws Exception {
		Store.User other = other();
		me().following.add(other.uid);
		Store.Pic pic = addPic(other);
		startFeed();
		waitFor(() -> count() == 1);
		View row = row(0);
		row.findViewById(R.id.TextViewComment).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof RegisterPromptDialog);

		Zenvatra.registed = true;
		// comment() returns the latest dialog after saving, which is the progress dialog that must
		// close when the post finishes.
		Dialog progress = comment(row, "真好看");
		TextView count = (TextView) row.findViewById(R.id.TextViewComment);
		waitFor(() -> ("1" + feed.getString(R.string.ConcernComentUnit)).equals(count.getText().toString()));
		assertTrue(((TextView) row.findViewById(R.id.TextViewDetail)).getText().toString()
				.contains(feed.getString(R.string.CommentMe) + "真好看"));
		assertFalse(progress.isShowing());
		assertEquals("真好看", pic.comments.get(0).message);
		assertEquals("piccomment", server.store.notices.get(0).type);
	}

	@Test
	public void reportsAPhotoFromItsMoreMenu() throws Exception {
		Zenvatra.registed = true;
		Store.User other = other();
		me().following.add(other.uid);
		Store.Pic pic = addPic(other);
		startFeed();
		waitFor(() -> count() == 1);
		row(0).findViewById(R.id.TextViewMore).performClick();
		// Item 1 of the more menu reports the photo; the server records the picture id as a
		// string.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> feed.getString(R.string.ViewPhotoReportSuccess).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(String.valueOf(pic.id), server.store.reports.get(0).get("id"));
	}

	@Test
	public void showsWhyACommentOrAReportFailedAndClosesTheProgress() throws Exception {
		Zenvatra.registed = true;
		Store.User other = other();
		me().following.add(other.uid);
		addPic(other);
		startFeed();
		waitFor(() -> count() == 1);
		View row = row(0);
		// the server fails: every request gets HTTP 500
		server.store = null;
		Dialog progress = comment(row, "真好看");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("500"));
		assertFalse(progress.isShowing());

		// Clears the earlier toast so that the wait below sees only the report's failure.
		ShadowToast.reset();
		row.findViewById(R.id.TextViewMore).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("500"));
	}

	@Test
	public void savesThePhotoAndOpensTheProfileTheBigPictureAndAllComments() throws Exception {
		Store.User other = other();
		me().following.add(other.uid);
		Store.Pic older = addPic(other);
		Store.Pic pic = addPic(other);
		startFeed();
		waitFor(() -> count() == 2);
		View row = row(0);
		// Saving needs mounted external storage; the file goes under the landeto folder and is
		// named from the owner's name and the picture id.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		row.findViewById(R.id.TextViewMore).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(feed.getString(R.string.ConcernActivityHasSaved), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "landeto/小红" + pic.id + ".jpg").isFile());

		row.findViewById(R.id.ImageViewAvatar).performClick();
		Intent profile = started();
		assertEquals(OthersProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(other.uid, profile.getIntExtra("uid", 0));
		assertEquals("小红", profile.getStringExtra("username"));

		row.findViewById(R.id.ImageViewPhoto).performClick();
		Intent big = started();
		assertEquals(ViewBigPicActivity.class.getName(), big.getComponent().getClassName());
		assertEquals(pic.id, ((AlbumPic) big.getSerializableExtra("AlbumPic")).getPicId());
		// The big-picture intent carries the whole list, so the older photo sits at index 1, after
		// the current one.
		AlbumPicList all = (AlbumPicList) big.getSerializableExtra("AlbumPicList");
		assertEquals(older.id, all.getAblumPicList().get(1).getPicId());

		row.findViewById(R.id.TextViewDetail).performClick();
		Intent comments = started();
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(pic.id, ((AlbumPic) comments.getSerializableExtra("AlbumPic")).getPicId());
	}

	private void startFeed() throws Exception {
		Zenvatra main = startMain(1);
		// The feed is hosted in a tab of the main screen, so it is taken from that screen's local
		// activity manager rather than built directly.
		feed = (ConcernActivity) main.getLocalActivityManager().getCurrentActivity();
		list = (PullToRefreshListView) feed.findViewById(R.id.ListView);
	}

	/** The photos the feed shows (the list also holds the pull header and the footer). */
	private int count() {
		ListAdapter a = list.getAdapter();
		// Returns -1 before the adapter is set, so a wait for 0 cannot pass before the first load;
		// otherwise the header and footer are subtracted.
		return a == null ? -1 : a.getCount() - 2;
	}

	private Concern item(int i) {
		// The adapter position is one more than the photo index because of the header.
		return (Concern) list.getAdapter().getItem(i + 1);
	}

	/** The row of the i-th photo, scrolled into view. */
	private View row(int i) {
		// setSelection scrolls the row into view and idle() lays it out. The list's children are
		// only the visible rows, so the right child is found by its adapter position.
		list.setSelection(i + 1);
		idle();
		for (int c = 0; c < list.getChildCount(); c++) {
			if (list.getPositionForView(list.getChildAt(c)) == i + 1) {
				return list.getChildAt(c);
			}
		}
		throw new AssertionError("row " + i + " not shown");
	}

	private String headerText() {
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.pull_to_refresh_text)).getText()
				.toString();
	}

	/** The "more" button of the footer. */
	private Button status() {
		ListAdapter a = list.getAdapter();
		// The footer is the adapter's last position.
		return (Button) a.getView(a.getCount() - 1, null, list).findViewById(R.id.status);
	}

	/** Writes a comment on the row's photo; returns its progress dialog. */
	private Dialog comment(View row, String text) {
		// Expects the input dialog, so the user must already be registered; otherwise the register
		// prompt would be the latest dialog.
		row.findViewById(R.id.TextViewComment).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.EditTextInputValue)).setText(text);
		input.findViewById(R.id.button_save).performClick();
		return ShadowDialog.getLatestDialog();
	}
}
