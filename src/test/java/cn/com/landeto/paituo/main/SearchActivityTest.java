/*
 * Tests the search screen in its two modes. In tag mode, a tag from the list or a typed tag opens
 * SearchPicActivity with a "tagId" extra. In person mode, chosen with the person radio button,
 * nickname results page in tens into a list. Each result row can follow, unfollow, and open that
 * user's profile. open builds the screen, search types text and taps the search button, results
 * reads the result count, and row finds a shown row by its name.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.landeto.paituo.AppTest;
import cn.com.landeto.paituo.vertical.R;
import standin.Store;

public class SearchActivityTest extends AppTest {
	/** The search as MyProfileActivity's search button opens it. */
	private SearchActivity open() {
		return Robolectric.buildActivity(SearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
	}

	private static void search(SearchActivity s, String text) {
		((EditText) s.findViewById(R.id.EditTextSearch)).setText(text);
		s.findViewById(R.id.ButtonSearch).performClick();
	}

	private static int results(SearchActivity s) {
		ListView l = (ListView) s.findViewById(R.id.ListViewExactSearchResult);
		// -1 means no adapter has been set yet, as distinct from an empty result of 0. This lets
		// refusesAnEmptySearch prove that no search was made.
		return l.getAdapter() == null ? -1 : l.getAdapter().getCount();
	}

	private static View row(SearchActivity s, String name) {
		ListView l = (ListView) s.findViewById(R.id.ListViewExactSearchResult);
		for (int i = 0; i < l.getChildCount(); i++) {
			// Only laid-out rows are searched, so the named user must be on screen. Otherwise the
			// test fails with an AssertionError.
			if (name.equals(((TextView) l.getChildAt(i).findViewById(R.id.TextView_Name)).getText().toString())) {
				return l.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}


	@Test
	public void listsTheTagsAndATagOpensItsPictures() throws Exception {
		Store.User me = me();
		// One picture tagged "雪山" is stored. The tag list is still expected to show seven entries,
		// with "美食" at index 2.
		server.store.addPic(me.uid, server.store.addAlbum(me.uid, "x", 0).id, photo()).tag = "雪山";
		SearchActivity s = open();
		ListView tags = (ListView) s.findViewById(R.id.tag_sarch_listview);
		waitFor(() -> tags.getAdapter() != null);
		assertEquals(7, tags.getAdapter().getCount());
		// The tap goes to the item's text view rather than the row itself.
		tags.getChildAt(2).findViewById(R.id.tag_search_item_text).performClick();
		Intent pics = shadowOf(s).getNextStartedActivity();
		assertEquals(SearchPicActivity.class.getName(), pics.getComponent().getClassName());
		assertEquals("美食", pics.getStringExtra("tagId"));

		search(s, "雪山");
		// A typed tag opens the pictures screen with the typed text as its tagId.
		assertEquals("雪山", shadowOf(s).getNextStartedActivity().getStringExtra("tagId"));
	}

	@Test
	public void refusesAnEmptySearch() throws Exception {
		SearchActivity s = open();
		// In tag mode, only spaces are refused with the tag prompt. In person mode, empty text
		// gets the nickname prompt. Neither starts a screen or sets an adapter.
		search(s, "  ");
		assertEquals(s.getString(R.string.input_pic_tag), ShadowToast.getTextOfLatestToast());
		((RadioButton) s.findViewById(R.id.RadioButtonPerson)).setChecked(true);
		search(s, "");
		assertEquals(s.getString(R.string.input_nick_name), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(s).getNextStartedActivity());
		assertEquals(-1, results(s));
	}

	@Test
	public void findsPeoplePageByPageUntilTheLast() throws Exception {
		me();
		// Twelve users, named 阿0 to 阿11, make a full page of 10 and a second page of 2.
		for (int i = 0; i < 12; i++) {
			server.store.userByDevice("u" + i).name = "阿" + i;
		}
		SearchActivity s = open();
		((RadioButton) s.findViewById(R.id.RadioButtonPerson)).setChecked(true);
		search(s, "阿");
		ListView l = (ListView) s.findViewById(R.id.ListViewExactSearchResult);
		waitFor(() -> results(s) > 0 && l.getChildCount() > 0);
		// at the end of page 1 the list asks for page 2, which comes, then the home key lays the rows out
		l.setSelection(9);
		layOut(l);
		// Selecting row 9 at the end of page 1 asks for page 2. This polls up to 100 times, 20 ms
		// apart, for the count to leave 10 before home lays the rows out.
		for (int i = 0; i < 100 && results(s) == 10; i++) {
			Thread.sleep(20);
		}
		home(l);
		l.setSelection(9);
		waitFor(() -> results(s) == 12);
		// Selecting the last row after the last page must ask for nothing more, so the count stays
		// 12 (10 + 2).
		l.setSelection(11);
		idle();
		assertEquals(12, results(s));

		// A name that matches no one empties the list to 0 and shows a toast that quotes the name.
		search(s, "无此人");
		waitFor(() -> results(s) == 0);
		assertEquals("没有找到昵称为“无此人”的用户", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void followsAndUnfollowsAResult() throws Exception {
		Store.User me = me();
		me.name = "小明";
		Store.User u = server.store.userByDevice("u");
		u.name = "小红";
		// Only 小红 already follows me. Following her back turns her button to the each_guanzhu
		// picture.
		u.following.add(me.uid);
		// This sets the static Zenvatra.CURRENT_USER_ID, so my own row's follow button is
		// invisible.
		Zenvatra.CURRENT_USER_ID = me.uid;
		SearchActivity s = open();
		((RadioButton) s.findViewById(R.id.RadioButtonPerson)).setChecked(true);
		search(s, "小");
		waitFor(() -> results(s) == 2);
		assertEquals(View.INVISIBLE, row(s, "小明").findViewById(R.id.others_guanzhu_bt).getVisibility());
		ImageView bt = (ImageView) row(s, "小红").findViewById(R.id.others_guanzhu_bt);
		assertEquals(R.drawable.add_guanzhu, shadowOf(bt.getDrawable()).getCreatedFromResId());
		assertEquals("粉丝：0", ((TextView) row(s, "小红").findViewById(R.id.TextView_Fans)).getText().toString());
		bt.performClick();
		waitFor(() -> me.following.contains(u.uid));
		waitFor(() -> shadowOf(((ImageView) row(s, "小红").findViewById(R.id.others_guanzhu_bt)).getDrawable())
				.getCreatedFromResId() == R.drawable.each_guanzhu);
		row(s, "小红").findViewById(R.id.others_guanzhu_bt).performClick();
		// A second tap on the same button unfollows her, leaving my following list empty.
		waitFor(() -> me.following.isEmpty());

		row(s, "小红").findViewById(R.id.ImageViewPic).performClick();
		Intent profile = shadowOf(s).getNextStartedActivity();
		assertEquals(OthersProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(u.uid, profile.getIntExtra("uid", 0));
		// Opening a profile from a result also sets the static OthersProfileActivity.isChanged
		// flag.
		assertTrue(OthersProfileActivity.isChanged);
	}
}
