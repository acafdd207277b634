/*
 * Tests CommentActivity as it is reached from a photo's detail screen: paging through comments ten
 * at a time, opening commenters' profiles, writing a comment only when registered, and reloading
 * from the first page. open() builds ViewPhotoDetailActivity from a recommended-photo tap, waits
 * for it to load, clicks its comment button and builds CommentActivity from the intent that was
 * started. comment() puts comments straight into the server's Store. texts(), row() and more()
 * read the table back: a comment row's second child is a RelativeLayout holding the text, and the
 * last row holds the more button.
 */
package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.com.landeto.paituo.vertical.R;
import cn.com.landeto.paituo.widget.RegisterPromptDialog;
import standin.Store;

public class CommentActivityTest extends PhotosAppTest {
	/**
	 * screen and table are set by open(), and every helper below reads them, so open() must run
	 * first.
	 */
	private CommentActivity screen;
	private TableLayout table;

	@Test
	public void showsTheCommentsPageByPageToTheEndAndOpensTheCommentersProfiles() throws Exception {
		Store.User other = other();
		Store.Pic pic = addPic(other);
		comment(pic, me(), "第一条");
		// Twelve comments, the first one by me: page one shows ten, newest first, and page two
		// holds the remaining two, ending with mine.
		for (int i = 2; i <= 12; i++) {
			comment(pic, other, "第" + i + "条");
		}
		open();
		assertEquals(10, texts().size());
		assertEquals("小红:第12条", texts().get(0));
		// CommentPages is formatted with a total of 12 and page 1 of 2.
		assertEquals(screen.getString(R.string.CommentPages, 12, 1, 2), more().getText().toString());

		more().performClick();
		waitFor(() -> texts().size() == 12);
		assertEquals(screen.getString(R.string.CommentMe) + "第一条", texts().get(11));
		assertEquals(screen.getString(R.string.CommentPages, 12, 2, 2), more().getText().toString());
		more().performClick();
		// A third press after the last page loads nothing; it shows a toast and disables the
		// button.
		assertEquals(screen.getString(R.string.CommentLoadAll), ShadowToast.getTextOfLatestToast());
		assertFalse(more().isEnabled());

		row(0).getChildAt(0).performClick();
		Intent profile = started();
		assertEquals(OthersProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(other.uid, profile.getIntExtra("uid", 0));
		assertEquals("小红", profile.getStringExtra("username"));
		// Row 11 is my own comment, and the intent it starts carries tabIndex 3 instead of another
		// user's uid and name.
		row(11).getChildAt(0).performClick();
		assertEquals(3, started().getIntExtra("tabIndex", 0));
	}

	@Test
	public void writesACommentAsARegisteredUserOnly_andRefusesAnEmptyOne() throws Exception {
		Store.Pic pic = addPic(other());
		open();
		assertEquals(screen.getString(R.string.ViewPhotoNoComment),
				((TextView) ((TableRow) table.getChildAt(0)).getChildAt(0)).getText().toString());
		Button write = (Button) screen.findViewById(R.id.ButtonComment);
		write.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof RegisterPromptDialog);

		// Registration is a static flag, so setting it counts from the next click without
		// reopening the screen.
		Zenvatra.registed = true;
		write.performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		input.findViewById(R.id.button_save).performClick();
		assertEquals(screen.getString(R.string.CommentNoTextMessage), ShadowToast.getTextOfLatestToast());
		assertTrue(input.isShowing());

		((EditText) input.findViewById(R.id.EditTextInputValue)).setText("真好看");
		withoutWaiting(() -> input.findViewById(R.id.button_save).performClick());
		waitFor(() -> texts().size() == 1);
		assertEquals(screen.getString(R.string.CommentMe) + "真好看", texts().get(0));
		assertFalse(input.isShowing());
		assertEquals("真好看", pic.comments.get(0).message);
		// Posting also makes the server record a notice of type piccomment.
		assertEquals("piccomment", server.store.notices.get(0).type);
	}

	@Test
	public void reloadsTheCommentsFromTheFirstPage_andShowsMoreAgainOnceThereAreMorePages() throws Exception {
		Store.User other = other();
		Store.Pic pic = addPic(other);
		for (int i = 1; i <= 10; i++) {
			comment(pic, other, "第" + i + "条");
		}
		open();
		// Exactly ten comments fill one page, so the more button is hidden.
		assertEquals(View.GONE, more().getVisibility());
		comment(pic, other, "第11条");
		screen.findViewById(R.id.ButtonReload).performClick();
		// Reload starts again from page one, so the eleventh comment, now the newest, comes first.
		waitFor(() -> texts().size() == 10 && texts().get(0).endsWith("第11条"));
		assertEquals(View.VISIBLE, more().getVisibility());
		more().performClick();
		waitFor(() -> texts().size() == 11);
		more().performClick();
		assertFalse(more().isEnabled());

		// A comment by the store's user for device "third" brings the total to 12 over two pages,
		// which makes more enabled again.
		comment(pic, server.store.userByDevice("third"), "新评论");
		screen.findViewById(R.id.ButtonReload).performClick();
		waitFor(() -> texts().size() == 10 && texts().get(0).endsWith("新评论"));
		assertEquals(screen.getString(R.string.CommentPages, 12, 1, 2), more().getText().toString());
		assertTrue(more().isEnabled());
		// the text ends where its date begins
		RelativeLayout cell = (RelativeLayout) row(0).getChildAt(1);
		assertEquals(cell.getChildAt(1).getLeft(), cell.getChildAt(0).getRight());
	}

	/** Opens the comments as the photo detail's comment button does. */
	private void open() throws Exception {
		ViewPhotoDetailActivity detail = Robolectric.buildActivity(ViewPhotoDetailActivity.class, tapRecommended(0, 1))
				.setup().get();
		TextView bottom = (TextView) detail.findViewById(R.id.TextViewBottom);
		waitFor(() -> bottom.getText().length() > 0);
		detail.findViewById(R.id.ButtonComment).performClick();
		screen = Robolectric.buildActivity(CommentActivity.class, started()).setup().get();
		table = (TableLayout) screen.findViewById(R.id.TableLayoutComment);
		waitFor(() -> table.getChildCount() > 0);
	}

	private void comment(Store.Pic pic, Store.User author, String text) {
		Store.Comment c = new Store.Comment();
		// Takes the next id from the store's counter and advances it.
		c.cid = server.store.nextId++;
		c.picid = pic.id;
		c.authorid = author.uid;
		c.message = text;
		pic.comments.add(c);
	}

	/** The comment rows' texts, top down. */
	private List<String> texts() {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < table.getChildCount(); i++) {
			// Child 1 of each row is the text cell; rows without a RelativeLayout there, such as
			// the no-comment row or the more row, are skipped.
			View cell = ((TableRow) table.getChildAt(i)).getChildAt(1);
			if (cell instanceof RelativeLayout) {
				texts.add(((TextView) ((RelativeLayout) cell).getChildAt(0)).getText().toString());
			}
		}
		return texts;
	}

	private TableRow row(int i) {
		return (TableRow) table.getChildAt(i);
	}

	/** The "more" button of the last row. */
	private Button more() {
		// Assumes the last row is the paging row; its child 0 is the button.
		return (Button) row(table.getChildCount() - 1).getChildAt(0);
	}
}
