/*
 * Drives the main Zenvatra activity under Robolectric against the test server's store. Launching
 * it stores the server's uid in the static CURRENT_USER_ID and fills NET_WRONG from resources.
 * Radio buttons switch the child activities in its LocalActivityManager, each with its own menu,
 * and back asks before exiting. The recommend grid is checked for its order, the extras a tap
 * passes, further pages, and its error, reload and cached offline list. Counts are awaited with
 * waitFor because loads are asynchronous.
 */
package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;

import cn.com.landeto.paituo.bean.AlbumPic;
import cn.com.landeto.paituo.bean.AlbumPicList;
import cn.com.landeto.paituo.vertical.R;
import standin.Store;

public class ZenvatraTest extends PhotosAppTest {
	@Test
	public void startsAndHoldsTheUidTheServerGave() throws Exception {
		// Another user is made first, so this device gets uid 2, which the assertions below
		// require.
		server.store.userByDevice("another phone");
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("cn.com.landeto.paituo.vertical");
		Zenvatra main = (Zenvatra) Robolectric.buildActivity(Zenvatra.class, launch).setup().get();
		waitFor(() -> Zenvatra.CURRENT_USER_ID != 0);
		assertEquals(me().uid, Zenvatra.CURRENT_USER_ID);
		assertEquals(2, Zenvatra.CURRENT_USER_ID);
		assertEquals(main.getString(R.string.NET_WRONG), Zenvatra.NET_WRONG);
	}

	@Test
	public void switchesTabsOpensUploadRetitlesTheMenuAndAsksBeforeExit() throws Exception {
		Zenvatra main = startMain(2);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof TopsActivity);
		main.findViewById(R.id.radio_button1).performClick();
		Activity concern = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(concern instanceof ConcernActivity);

		// The upload button starts UploadPhotoActivity, but the checked radio goes back to
		// radio_button1, the tab that was showing.
		main.findViewById(R.id.radio_button5).performClick();
		assertEquals(UploadPhotoActivity.class.getName(), started().getComponent().getClassName());
		assertEquals(R.id.radio_button1, ((RadioGroup) main.findViewById(R.id.main_radio)).getCheckedRadioButtonId());

		// The concern tab's child activity fills its own menu with RefreshConcern. After
		// radio_button0, the main activity's menu offers RefreshRecommend.
		RoboMenu menu = new RoboMenu(concern);
		concern.onCreateOptionsMenu(menu);
		assertEquals(main.getString(R.string.RefreshConcern), menu.getItem(0).getTitle().toString());
		main.findViewById(R.id.radio_button0).performClick();
		menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertEquals(main.getString(R.string.RefreshRecommend), menu.getItem(0).getTitle().toString());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.ExitConfirmMessage), shadowOf(exit).getMessage().toString());
		// The positive button of the exit dialog finishes the activity once posted work has run.
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void recommendsTheMostLikedThenTheMostCommentedAndOpensOne() throws Exception {
		Store.User other = server.store.userByDevice("other");
		// liked has one like, commented one comment and plain neither. The grid orders them liked,
		// commented, plain, so likes rank above comments.
		Store.Pic plain = addPic(other);
		Store.Pic commented = addPic(other);
		Store.Pic liked = addPic(other);
		liked.likes.add(me().uid);
		commented.comments.add(new Store.Comment());
		Zenvatra main = startMain(0);
		GridView grid = (GridView) main.findViewById(R.id.editorchoice);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		assertEquals(View.GONE, main.findViewById(R.id.ProgressBarMain).getVisibility());
		assertEquals(liked.id, ((AlbumPic) grid.getAdapter().getItem(0)).getPicId());
		assertEquals(commented.id, ((AlbumPic) grid.getAdapter().getItem(1)).getPicId());
		assertEquals(plain.id, ((AlbumPic) grid.getAdapter().getItem(2)).getPicId());

		// The tap passes the tapped picture, the whole list of three and the tapped index 1.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent detail = started();
		assertEquals(ViewPhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(commented.id, ((AlbumPic) detail.getSerializableExtra("AlbumPic")).getPicId());
		AlbumPicList list = (AlbumPicList) detail.getSerializableExtra("AlbumPicList");
		assertEquals(1, list.getIndex());
		assertEquals(3, list.getAblumPicList().size());
	}

	@Test
	public void loadsTheNextPageAtTheEndOfTheGrid() throws Exception {
		Store.User other = server.store.userByDevice("other");
		// Twenty-one pictures, so the count reaches 21 only after a further page has been
		// requested.
		for (int i = 0; i < 21; i++) {
			addPic(other);
		}
		Zenvatra main = startMain(0);
		GridView grid = (GridView) main.findViewById(R.id.editorchoice);
		// the first page fills the screen to its end, so the next one follows
		waitFor(() -> grid.getAdapter().getCount() == 21);
	}

	@Test
	public void showsAnErrorAndReloads_andUsesTheCachedPhotosOffline() throws Exception {
		addPic(server.store.userByDevice("other"));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored after the offline start.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Zenvatra main = startMain(0);
		View error = main.findViewById(R.id.TextViewLoadError);
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.LinearLayoutReload).getVisibility());

		shadowOf(cm).setActiveNetworkInfo(network);
		// With the network back, reload lists the one picture and hides the error.
		main.findViewById(R.id.ButtonReloadMain).performClick();
		GridView grid = (GridView) main.findViewById(R.id.editorchoice);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals(View.GONE, error.getVisibility());

		shadowOf(cm).setActiveNetworkInfo(null);
		// A new main screen started offline still lists the picture, from what the earlier load
		// cached.
		Zenvatra offline = startMain(0);
		waitFor(() -> ((GridView) offline.findViewById(R.id.editorchoice)).getAdapter().getCount() == 1);
	}
}
