/*
 * Drives ViewPhotoDetailActivity under Robolectric against the test server's store. Each test
 * seeds users and pictures in the store and opens the screen with an intent. It then clicks
 * buttons or sends touch gestures and checks views, toasts, dialogs, started intents and the
 * store. The field detail holds the screen the last open() built, and text() and bottom() read it,
 * so open() must come first. Results that need a server reply are awaited with waitFor. Results
 * the screen decides alone are asserted right after the click.
 */
package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.landeto.paituo.bean.AlbumPic;
import cn.com.landeto.paituo.bean.Photo;
import cn.com.landeto.paituo.vertical.R;
import cn.com.landeto.paituo.widget.RegisterPromptDialog;
import standin.Store;

public class ViewPhotoDetailActivityTest extends PhotosAppTest {
	private ViewPhotoDetailActivity detail;

	@Test
	public void showsAPhotoAndLikesIt_andShowsWhyTheServerRefusesASecondLike() throws Exception {
		Store.User other = other();
		other.province = "广东";
		other.city = "深圳";
		Store.Pic pic = addPic(other);
		pic.title = "海边的日落";
		Store.Comment c = new Store.Comment();
		c.authorid = other.uid;
		c.message = "好看";
		pic.comments.add(c);
		open(tapRecommended(0, 1));
		assertEquals("小红", text(R.id.TextViewUsername));
		assertEquals("广东,深圳", text(R.id.TextViewPlace));
		assertTrue(text(R.id.TextViewDetail).contains("海边的日落"));
		// One comment, the one added to pic above, and no likes yet.
		assertEquals(bottom(0, 1), text(R.id.TextViewBottom));

		Button like = (Button) detail.findViewById(R.id.ButtonLike);
		// While Zenvatra.registed is false, a click only shows the registration prompt. Setting
		// the static flag lets the next click reach the server.
		like.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof RegisterPromptDialog);
		Zenvatra.registed = true;
		like.performClick();
		// Awaited because the like goes to the server. Once it succeeds, the count shows one like
		// and the store holds the viewer's uid.
		waitFor(() -> detail.getString(R.string.toast_like_suc).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(bottom(1, 1), text(R.id.TextViewBottom));
		assertTrue(pic.likes.contains(me().uid));
		// This refusal comes from the screen itself: its toast is asserted right after the click,
		// with no waitFor.
		like.performClick();
		assertEquals(detail.getString(R.string.ViewPhotoHasLikeMessage), ShadowToast.getTextOfLatestToast());

		// opened again from a list loaded before the like: the server refuses
		ViewPhotoDetailActivity.photoCache.clear();
		// The cache and the likes are cleared before opening, so the screen loads the photo as not
		// yet liked. The like is put back only after loading, so the request is sent and the
		// server's reason follows ViewPhotoLikeFail.
		pic.likes.clear();
		open(tapRecommended(0, 1));
		pic.likes.add(me().uid);
		detail.findViewById(R.id.ButtonLike).performClick();
		waitFor(() -> toast().startsWith(detail.getString(R.string.ViewPhotoLikeFail)));
		assertEquals(detail.getString(R.string.ViewPhotoLikeFail) + "您已经喜欢过这张照片了",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reportsAPhoto_andShowsWhyAReportFailed() throws Exception {
		Zenvatra.registed = true;
		Store.Pic pic = addPic(other());
		open(tapRecommended(0, 1));
		detail.findViewById(R.id.ButtonReport).performClick();
		waitFor(() -> detail.getString(R.string.ViewPhotoReportSuccess).equals(ShadowToast.getTextOfLatestToast()));
		// The store records the report with the picture id as a string.
		assertEquals(String.valueOf(pic.id), server.store.reports.get(0).get("id"));

		// the server fails: every request gets HTTP 500
		server.store = null;
		detail.findViewById(R.id.ButtonReport).performClick();
		// The failure toast carries the HTTP status code.
		waitFor(() -> toast().contains("500"));
	}

	@Test
	public void opensTheCommentsTheOwnersProfileAndTheFullScreenPicture() throws Exception {
		Store.User other = other();
		Store.Pic pic = addPic(other);
		open(tapRecommended(0, 1));
		// The photo travels to each started screen as a serializable Photo extra. The avatar of
		// another user's photo also passes that user's uid and name.
		detail.findViewById(R.id.ButtonComment).performClick();
		Intent comments = started();
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(pic.id, ((Photo) comments.getSerializableExtra("photo")).getPicid());

		detail.findViewById(R.id.ImageViewAvatar).performClick();
		Intent profile = started();
		assertEquals(OthersProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(other.uid, profile.getIntExtra("uid", 0));
		assertEquals("小红", profile.getStringExtra("username"));

		View photo = detail.findViewById(R.id.ImageViewPhoto);
		// Down and up at the same x make a tap, not a swipe. It opens the full-screen picture with
		// both a Photo and an AlbumPic extra.
		gesture(photo, 10, 10);
		Intent big = started();
		assertEquals(ViewBigPicActivity.class.getName(), big.getComponent().getClassName());
		assertEquals(pic.id, ((Photo) big.getSerializableExtra("photo")).getPicid());
		assertEquals(pic.id, ((AlbumPic) big.getSerializableExtra("AlbumPic")).getPicId());
	}

	@Test
	public void letsTheOwnerEditAndDelete_andShowsARefusedDelete() throws Exception {
		Zenvatra.registed = true;
		// The viewer owns this picture, so the like button reads Edit and the report button
		// deletes it.
		Store.Pic pic = addPic(me());
		Intent fromList = tapRecommended(0, 1);
		open(fromList);
		// Built from the same intent before the delete, so this screen still shows the picture
		// after the store has lost it.
		ViewPhotoDetailActivity second = Robolectric.buildActivity(ViewPhotoDetailActivity.class, fromList).setup()
				.get();
		Button edit = (Button) detail.findViewById(R.id.ButtonLike);
		assertEquals(detail.getString(R.string.Edit), edit.getText().toString());
		edit.performClick();
		Intent editor = started();
		assertEquals(PhotoEditActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(pic.id, ((Photo) editor.getSerializableExtra("photo")).getPicid());

		delete(detail);
		assertEquals(detail.getString(R.string.del_photo_suc) + "," + detail.getString(R.string.ViewPhotoModifyReload),
				toast());
		assertTrue(detail.isFinishing());
		assertFalse(server.store.pics.containsKey(pic.id));

		// the same photo on a screen opened before the delete
		delete(second);
		// The picture is no longer in the store, so this delete fails and the screen stays open.
		assertEquals(detail.getString(R.string.del_photo_failed), toast());
		assertFalse(second.isFinishing());
		second.findViewById(R.id.ImageViewAvatar).performClick();
		// On the viewer's own photo, the avatar starts an intent whose tabIndex is 3.
		assertEquals(3, started().getIntExtra("tabIndex", 0));
	}

	@Test
	public void swipesToTheNextAndThePreviousPhotoAndToastsAtEitherEnd() throws Exception {
		Store.User other = other();
		Store.Pic first = addPic(other);
		Store.Pic second = addPic(other);
		open(tapRecommended(0, 2));
		View photo = detail.findViewById(R.id.ImageViewPhoto);
		// A right swipe asks for the previous photo; the first has none, so only a toast shows. A
		// left swipe restarts the screen on the next photo and finishes this one.
		fling(photo, 1);
		assertEquals(detail.getString(R.string.no_pre_pic), ShadowToast.getTextOfLatestToast());
		fling(photo, -1);
		Intent next = started();
		assertEquals(second.id, ((AlbumPic) next.getSerializableExtra("AlbumPic")).getPicId());
		assertTrue(detail.isFinishing());

		// Opened on the last of the two photos: a left swipe finds no next one, and a right swipe
		// goes back to the first.
		open(next);
		fling(detail.findViewById(R.id.ImageViewPhoto), -1);
		assertEquals(detail.getString(R.string.no_next_pic), ShadowToast.getTextOfLatestToast());
		fling(detail.findViewById(R.id.ImageViewPhoto), 1);
		assertEquals(first.id, ((AlbumPic) started().getSerializableExtra("AlbumPic")).getPicId());
	}

	@Test
	public void reloads_andShowsTheNetworkErrorForAPhotoTheServerRefuses_andReportsNothingThen() throws Exception {
		Store.Pic pic = addPic(other());
		// a notice opens the photo with its id and owner only
		AlbumPic fromNotice = new AlbumPic();
		fromNotice.setPicId(pic.id);
		fromNotice.setUid(pic.uid);
		open(new Intent(RuntimeEnvironment.getApplication(), ViewPhotoDetailActivity.class).putExtra("AlbumPic",
				fromNotice));
		// With no list from another screen, the photo is loaded by id alone.
		assertEquals(bottom(0, 0), text(R.id.TextViewBottom));
		// This like from another user shows only after Reload fetches the photo again.
		pic.likes.add(server.store.userByDevice("third").uid);
		detail.findViewById(R.id.ButtonReload).performClick();
		waitFor(() -> bottom(1, 0).equals(text(R.id.TextViewBottom)));

		// Once the store lacks the picture, Reload ends in the network-error toast.
		server.store.pics.remove(pic.id);
		detail.findViewById(R.id.ButtonReload).performClick();
		waitFor(() -> Zenvatra.NET_WRONG.equals(ShadowToast.getTextOfLatestToast()));
		// no photo to report
		Zenvatra.registed = true;
		detail.findViewById(R.id.ButtonReport).performClick();
		assertTrue(server.store.reports.isEmpty());
	}

	private void open(Intent intent) throws Exception {
		// Reset so the wait below cannot end on a toast left by an earlier screen.
		ShadowToast.reset();
		detail = Robolectric.buildActivity(ViewPhotoDetailActivity.class, intent).setup().get();
		// Ends on a filled bottom line or on any toast, so it covers both a loaded photo and a
		// failed load.
		waitFor(() -> text(R.id.TextViewBottom).length() > 0 || ShadowToast.getTextOfLatestToast() != null);
	}

	/** Confirms the owner's delete on the given screen, which waits for no reply, and waits for its toast. */
	private void delete(ViewPhotoDetailActivity screen) throws Exception {
		// Reset so the final wait ends only on this delete's toast.
		ShadowToast.reset();
		screen.findViewById(R.id.ButtonReport).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		withoutWaiting(() -> {
			confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		});
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	private String text(int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	/**
	 * Matches the screen's line. For example, bottom(1, 0) is ConcernLike ":1" ConcernLikeUnit,
	 * six spaces, then ConcernComment ":0" ConcernComentUnit.
	 */
	private String bottom(int likes, int comments) {
		return detail.getString(R.string.ConcernLike) + ":" + likes + detail.getString(R.string.ConcernLikeUnit)
				+ "      " + detail.getString(R.string.ConcernComment) + ":" + comments
				+ detail.getString(R.string.ConcernComentUnit);
	}

	/** A horizontal swipe over the view: direction 1 to the right (previous), -1 to the left (next). */
	private static void fling(View v, int direction) {
		// Starts 100 px off the middle, on the side the swipe leaves from, and moves 200 px. For a
		// 200 px wide view, direction 1 gives x 0, 100, 200, and direction -1 gives 200, 100, 0.
		float from = v.getWidth() / 2f - direction * 100;
		gesture(v, from, from + direction * 100, from + direction * 200);
	}

	/** A finger down at the first x, moved through the others, up at the last; 10 ms apart. */
	static void gesture(View v, float... xs) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			// Index 0 is checked first, so a single x gives only a down event, and two give a down
			// then an up.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE;
			// All events share down time t and are stamped t, t+10, t+20 and so on. Each is at the
			// view's vertical middle.
			MotionEvent e = MotionEvent.obtain(t, t + 10 * i, action, xs[i], v.getHeight() / 2f, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		idle();
	}

	private static String toast() {
		String t = ShadowToast.getTextOfLatestToast();
		// Empty instead of null before any toast, so the waits can call startsWith or contains on
		// it on every poll.
		return t == null ? "" : t;
	}
}
