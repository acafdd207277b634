/*
 * Drives the More screen under Robolectric through its four-row list, tapping rows by position and
 * checking the dialog or screen each row opens. open builds a fully set up activity, and tap
 * clicks a row by index, so the tests depend on the row order: 0 about, 1 album management, 2
 * feedback, 3 help. The feedback test checks that an empty text is refused with a toast while the
 * dialog stays open, and that a real text arrives unchanged in server.store.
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

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.landeto.paituo.AppTest;
import cn.com.landeto.paituo.vertical.R;
import cn.com.landeto.paituo.widget.FeedBackDialog;

public class EditMoreActivityTest extends AppTest {
	/** More, as MyProfileActivity's set_Button opens it. */
	private EditMoreActivity open() {
		return Robolectric.buildActivity(EditMoreActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EditMoreActivity.class)).setup().get();
	}

	private static void tap(EditMoreActivity m, int row) {
		ListView l = (ListView) m.findViewById(R.id.moreListView);
		// Position and id are both the row index, so a listener that reads either one gets the
		// same row. getChildAt only finds rows that are already laid out, and setup has laid out
		// all four.
		l.performItemClick(l.getChildAt(row), row, row);
	}

	@Test
	public void showsAboutWithTheVersionHelpAndOpensAlbumManagement() throws Exception {
		EditMoreActivity m = open();
		ListView l = (ListView) m.findViewById(R.id.moreListView);
		assertEquals(4, l.getAdapter().getCount());
		assertEquals("意见反馈", ((TextView) l.getChildAt(2).findViewById(R.id.resouse_item)).getText().toString());
		tap(m, 0);
		String about = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The about message must start with the Version string followed directly by "1.0".
		assertTrue(about, about.startsWith(m.getString(R.string.Version) + "1.0"));
		tap(m, 3);
		assertEquals(m.getString(R.string.Help), ((TextView) m.findViewById(R.id.TextViewTitleLeft)).getText().toString());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("拍拖"));
		tap(m, 1);
		assertEquals(MyProfileViewAlbumActivity.class.getName(),
				shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sendsFeedbackAndRefusesAnEmptyOne() throws Exception {
		// Called for its effect on the server's store before the screen opens.
		me();
		EditMoreActivity m = open();
		tap(m, 2);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof FeedBackDialog);
		d.findViewById(R.id.button_save).performClick();
		assertEquals(m.getString(R.string.FeedBackEmptyMessage), ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.EditTextInputValue)).setText("希望能批量上传 & 1+1=2");
		// The send finishes asynchronously, so the click runs through withoutWaiting and the
		// success toast is polled with waitFor after the dialog has closed.
		withoutWaiting(() -> d.findViewById(R.id.button_save).performClick());
		assertFalse(d.isShowing());
		waitFor(() -> m.getString(R.string.FeedBackSuccess).equals(ShadowToast.getTextOfLatestToast()));
		// The ampersand, plus and equals signs must survive the trip to the server unchanged.
		assertEquals("希望能批量上传 & 1+1=2", server.store.feedbacks.get(0));
	}
}
