/*
 * Tests the full-size picture screen: fitting, zooming and dragging the picture, its previous,
 * next, description and back buttons, the big-view count kept in the store, and showing the list's
 * file when the server has lost the photo's record. open builds the screen and keeps layout, the
 * first child of the content view, because all views are found by scanning its children: the
 * picture by ImageView type, buttons by their background's drawable, the description as the plain
 * TextView. pinch and drag build single- or two-pointer MotionEvents through touch and dispatch
 * them to layout.
 */
package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.landeto.paituo.bean.AlbumPic;
import cn.com.landeto.paituo.vertical.R;
import standin.Store;

public class ViewBigPicActivityTest extends PhotosAppTest {
	/**
	 * Screen and root layout from the last open; every finder below scans layout.
	 */
	private ViewBigPicActivity big;
	private ViewGroup layout;

	@Test
	public void showsThePictureFitsZoomsAndDragsIt_andRecordsABigView() throws Exception {
		Store.Pic pic = addPic(other());
		open(fromDetail(0, 1));
		// Opening the screen counts exactly one big view on the stored picture.
		waitFor(() -> pic.bigViews == 1);
		ImageView picture = picture();
		int width = big.getResources().getDisplayMetrics().widthPixels;
		int height = big.getResources().getDisplayMetrics().heightPixels;
		// At first the picture fills the display's width.
		assertEquals(width, picture.getWidth());

		// match_height fits the picture to the display's height, match_width back to its width.
		button(R.drawable.match_height).performClick();
		assertEquals(height, picture.getHeight());
		button(R.drawable.match_width).performClick();
		assertEquals(width, picture.getWidth());

		int before = picture.getWidth();
		pinch(picture);
		assertTrue(picture.getWidth() > before);
		int left = picture.getLeft();
		// Dragging 30 px to the left moves the picture's left edge left as well.
		drag(picture, -30);
		assertTrue(picture.getLeft() < left);

		button(R.drawable.bt_back).performClick();
		assertTrue(big.isFinishing());
	}

	@Test
	public void goesToThePreviousAndTheNextPictureAndShowsAndHidesTheDescription() throws Exception {
		Store.User other = other();
		Store.Pic first = addPic(other);
		Store.Pic second = addPic(other);
		second.title = "海边的日落";
		// Opened on the second of two recommended pictures, so next has nowhere to go.
		open(fromDetail(1, 2));
		button(R.drawable.next_page).performClick();
		assertEquals(big.getString(R.string.no_next_pic), ShadowToast.getTextOfLatestToast());

		TextView description = description();
		assertEquals(View.GONE, description.getVisibility());
		button(R.drawable.pic_detail).performClick();
		assertEquals(View.VISIBLE, description.getVisibility());
		assertEquals("海边的日落", description.getText().toString());
		assertEquals(big.getResources().getColor(R.color.landeto3), description.getCurrentTextColor());
		button(R.drawable.pic_detail).performClick();
		assertEquals(View.GONE, description.getVisibility());

		button(R.drawable.pre_page).performClick();
		// pre_page starts a new big-picture screen for the first picture and finishes this one
		// instead of swapping the picture in place.
		Intent previous = started();
		assertEquals(ViewBigPicActivity.class.getName(), previous.getComponent().getClassName());
		assertEquals(first.id, ((AlbumPic) previous.getSerializableExtra("AlbumPic")).getPicId());
		assertTrue(big.isFinishing());
		open(previous);
		button(R.drawable.pre_page).performClick();
		assertEquals(big.getString(R.string.no_pre_pic), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showsTheFileOfTheListWhenTheServerRefusesThePhoto() throws Exception {
		Store.User other = other();
		me().following.add(other.uid);
		addPic(other);
		Store.Pic pic = addPic(other);
		// The main screen on tab 1; the feed is read from its current embedded activity.
		ListView feed = (ListView) startMain(1).getLocalActivityManager().getCurrentActivity()
				.findViewById(R.id.ListView);
		waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() == 4);
		for (int i = 0; i < feed.getChildCount(); i++) {
			// Taps the photo at adapter position 1, whatever child index its laid-out row has.
			if (feed.getPositionForView(feed.getChildAt(i)) == 1) {
				feed.getChildAt(i).findViewById(R.id.ImageViewPhoto).performClick();
			}
		}
		// the photo is gone from the server's records; its file is still served
		server.store.pics.remove(pic.id);
		// Even with the record gone the screen shows the file from the list's data, and no big
		// view is counted.
		open(started());
		assertTrue(picture().getDrawable() != null);
		assertEquals(0, pic.bigViews);
	}

	private void open(Intent intent) throws Exception {
		ShadowToast.reset();
		big = Robolectric.buildActivity(ViewBigPicActivity.class, intent).setup().get();
		// The first child of android.R.id.content is the layout the screen itself builds.
		layout = (ViewGroup) ((ViewGroup) big.findViewById(android.R.id.content)).getChildAt(0);
		// Stops waiting once the picture is shown or a toast reports a failure.
		waitFor(() -> picture() != null || ShadowToast.getTextOfLatestToast() != null);
	}

	/** Opens the photo detail from the i-th of n recommended photos and taps its photo. */
	private Intent fromDetail(int i, int n) throws Exception {
		ViewPhotoDetailActivity detail = Robolectric.buildActivity(ViewPhotoDetailActivity.class, tapRecommended(i, n))
				.setup().get();
		TextView bottom = (TextView) detail.findViewById(R.id.TextViewBottom);
		waitFor(() -> bottom.getText().length() > 0);
		// A tap at (10, 10) on the detail's photo starts the big-picture screen, whose intent
		// started() returns.
		ViewPhotoDetailActivityTest.gesture(detail.findViewById(R.id.ImageViewPhoto), 10, 10);
		return started();
	}

	/** The picture, once it is shown. */
	private ImageView picture() {
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof ImageView) {
				return (ImageView) layout.getChildAt(i);
			}
		}
		return null;
	}

	/** The button drawn with the given drawable. */
	private View button(int drawable) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			View v = layout.getChildAt(i);
			// Robolectric's shadow records which resource each background came from, so buttons
			// are told apart by their image.
			if (v.getBackground() != null && shadowOf(v.getBackground()).getCreatedFromResId() == drawable) {
				return v;
			}
		}
		throw new AssertionError("no such button");
	}

	private TextView description() {
		for (int i = 0; i < layout.getChildCount(); i++) {
			// An exact class match, so TextView subclasses such as Button are skipped.
			if (layout.getChildAt(i).getClass() == TextView.class) {
				return (TextView) layout.getChildAt(i);
			}
		}
		throw new AssertionError("no description");
	}

	/** Two fingers on the picture moving apart. */
	private void pinch(View picture) {
		float x = picture.getLeft() + picture.getWidth() / 2f;
		float y = picture.getTop() + picture.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, x, y);
		// The second finger goes down as pointer index 1, encoded with ACTION_POINTER_INDEX_SHIFT;
		// both start 10 px from the center.
		touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 10, y, x + 10, y);
		// The fingers spread to 20, 40, 60 and 80 px either side, so their distance grows from 20
		// to 160 px.
		for (int d = 20; d <= 80; d += 20) {
			touch(t, MotionEvent.ACTION_MOVE, x - d, y, x + d, y);
		}
		// The second finger lifts first, then the first with ACTION_UP, the order a real
		// two-finger gesture ends in.
		touch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 80, y, x + 80, y);
		touch(t, MotionEvent.ACTION_UP, x - 80, y);
	}

	/** One finger on the picture moving by dx. */
	private void drag(View picture, float dx) {
		float x = picture.getLeft() + picture.getWidth() / 2f;
		float y = picture.getTop() + picture.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, x, y);
		touch(t, MotionEvent.ACTION_MOVE, x + dx, y);
		touch(t, MotionEvent.ACTION_UP, x + dx, y);
	}

	/** A touch on the screen with one pointer (x, y) or two (x0, y0, x1, y1). */
	private void touch(long down, int action, float... xy) {
		// n counts whole x, y pairs: two floats give one pointer, four give two.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The gesture's down time is shared by all its events while the event time is now;
		// pressure and size are 1, with no meta state, buttons or flags.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0,
				0, 0, 0);
		layout.dispatchTouchEvent(e);
		// obtain takes events from a pool, so each one is recycled after dispatch.
		e.recycle();
	}
}
