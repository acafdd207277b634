/*
 * Tests the profile editor: registering from the register prompt, loading and saving fields, the
 * linked province and city spinners, local checks on name and age, server refusals, avatar upload
 * from the gallery or from camera plus crop, and the bind page. open builds the editor and waits
 * until the city spinner holds real cities, because cities load after the province. province
 * selects a province and waits for its first city. write stands in for the camera or crop app by
 * writing a JPEG to the Uri it was handed.
 */
package cn.com.landeto.paituo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.landeto.paituo.AppTest;
import cn.com.landeto.paituo.util.SharedPreferencesHelper;
import cn.com.landeto.paituo.vertical.R;
import cn.com.landeto.paituo.widget.RegisterPromptDialog;
import standin.Store;

public class MyProfileEditActivityTest extends AppTest {
	/** The editor as MyProfileActivity and RegisterPromptDialog start it, once it holds a province's cities. */
	private MyProfileEditActivity open() throws Exception {
		MyProfileEditActivity e = Robolectric.buildActivity(MyProfileEditActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyProfileEditActivity.class)).setup().get();
		Spinner city = (Spinner) e.findViewById(R.id.myprofile_edit_city);
		// An empty first item means the cities have not loaded yet.
		waitFor(() -> city.getAdapter() != null && !"".equals(city.getAdapter().getItem(0)));
		return e;
	}

	private static EditText edit(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	/** Picks a province and waits for its cities. */
	private static Spinner province(MyProfileEditActivity e, int position, String firstCity) throws Exception {
		((Spinner) e.findViewById(R.id.myprofile_edit_province)).setSelection(position);
		Spinner city = (Spinner) e.findViewById(R.id.myprofile_edit_city);
		// The first city shows which province's list is loaded, so a later city selection lands in
		// the new list.
		waitFor(() -> firstCity.equals(city.getAdapter().getItem(0)));
		return city;
	}

	@Test
	public void registersAUserThePromptSendsHere() throws Exception {
		Store.User other = server.store.userByDevice("other");
		other.name = "小红";
		Intent profile = new Intent(RuntimeEnvironment.getApplication(), OthersProfileActivity.class)
				.putExtra("uid", other.uid).putExtra("username", other.name);
		OthersProfileActivity o = Robolectric.buildActivity(OthersProfileActivity.class, profile).setup().get();
		// The follow button gets its listener only after the other user's profile has loaded.
		waitFor(() -> o.findViewById(R.id.others_guanzhu_bt).hasOnClickListeners());
		o.findViewById(R.id.others_guanzhu_bt).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt instanceof RegisterPromptDialog);
		// Saving in the register prompt starts the editor. The test checks that intent and then
		// builds an editor of its own.
		prompt.findViewById(R.id.button_save).performClick();
		Intent next = shadowOf(o).getNextStartedActivity();
		assertEquals(MyProfileEditActivity.class.getName(), next.getComponent().getClassName());

		MyProfileEditActivity e = open();
		// A user who has not registered starts with an empty name field.
		assertEquals("", edit(e, R.id.myprofile_edit_name).getText().toString());
		edit(e, R.id.myprofile_edit_name).setText("小明");
		edit(e, R.id.myprofile_edit_age).setText("25");
		((RadioButton) e.findViewById(R.id.myprofile_sex_female)).setChecked(true);
		// Province position 2 has 广州 as its first city, and city position 1 is saved as 深圳 in 广东.
		province(e, 2, "广州").setSelection(1);
		edit(e, R.id.profile_edit_note).setText("你好");
		e.findViewById(R.id.profile_edit_sure).performClick();
		// Registration completes asynchronously and ends by setting Zenvatra.registed.
		waitFor(() -> Zenvatra.registed);
		Store.User me = me();
		assertEquals("小明", me.name);
		assertEquals(25, me.age);
		assertEquals(2, me.sex);
		assertEquals("广东", me.province);
		assertEquals("深圳", me.city);
		assertEquals("你好", me.note);
		// Registration shows in three places: Zenvatra.CURRENT_USER_ID, the KEY_REGISTED
		// preference, and Zenvatra.getRegisted.
		assertEquals(me.uid, Zenvatra.CURRENT_USER_ID);
		assertTrue(new SharedPreferencesHelper(e).getBoolean(SharedPreferencesHelper.KEY_REGISTED, false));
		assertTrue(Zenvatra.getRegisted(o));
	}

	@Test
	public void loadsTheProfileAndSavesAnotherPlaceAndMood() throws Exception {
		Store.User me = me();
		me.name = "小明";
		me.age = 30;
		me.sex = 1;
		me.province = "上海";
		me.city = "徐汇";
		me.note = "旧心情";
		// changed is cleared first, so the wait at the end proves that the save set it.
		MyProfileActivity.changed = false;
		MyProfileEditActivity e = open();
		assertEquals("小明", edit(e, R.id.myprofile_edit_name).getText().toString());
		assertEquals("30", edit(e, R.id.myprofile_edit_age).getText().toString());
		assertEquals("旧心情", edit(e, R.id.profile_edit_note).getText().toString());
		assertTrue(((RadioButton) e.findViewById(R.id.myprofile_sex_male)).isChecked());
		assertEquals("上海", ((Spinner) e.findViewById(R.id.myprofile_edit_province)).getSelectedItem());
		assertEquals("徐汇", ((Spinner) e.findViewById(R.id.myprofile_edit_city)).getSelectedItem());

		// Switching to province 3 selects its first city, 杭州.
		assertEquals("杭州", province(e, 3, "杭州").getSelectedItem());
		Spinner city = province(e, 1, "黄浦");
		// Going back to the saved province restores the saved city 徐汇 rather than that province's
		// first city 黄浦.
		assertEquals("徐汇", city.getSelectedItem());
		// City position 2 of province 3 is saved as 温州 in 浙江.
		province(e, 3, "杭州").setSelection(2);
		edit(e, R.id.profile_edit_note).setText("新心情");
		e.findViewById(R.id.profile_edit_sure).performClick();
		waitFor(() -> "新心情".equals(me.note));
		assertEquals("浙江", me.province);
		assertEquals("温州", me.city);
		waitFor(() -> MyProfileActivity.changed);
	}

	@Test
	public void aProfileWithoutAProvinceTakesTheOnePicked() throws Exception {
		me().province = null;
		MyProfileEditActivity e = open();
		// With no saved province, the picked province takes its first city.
		assertEquals("广州", province(e, 2, "广州").getSelectedItem());
	}

	@Test
	public void refusesAnEmptyLongOrOddNameAndAnAgeOutOfRange() throws Exception {
		me().name = "小明";
		MyProfileEditActivity e = open();
		EditText name = edit(e, R.id.myprofile_edit_name);
		EditText age = edit(e, R.id.myprofile_edit_age);
		name.setText("  ");
		e.findViewById(R.id.profile_edit_sure).performClick();
		// A name of only blanks is cleared on save and nothing is sent.
		assertEquals("", name.getText().toString());

		name.setText("一二三四五六七八九十一二三四五六七八九十");
		// Twenty characters is the limit, so the appended twenty-first character is dropped and
		// the text is unchanged.
		name.setSelection(20);
		name.getText().append("多");
		assertEquals("一二三四五六七八九十一二三四五六七八九十", name.getText().toString());

		name.setText("小 明");
		e.findViewById(R.id.profile_edit_sure).performClick();
		// A space inside the name is refused with an error on the field.
		assertEquals(e.getString(R.string.MyProfileEditActivityNameError), name.getError().toString());

		name.setText("小明");
		// 0 and 121 are both out of range, and each is cleared from the field on save.
		for (String bad : new String[] { "0", "121" }) {
			age.setText(bad);
			e.findViewById(R.id.profile_edit_sure).performClick();
			assertEquals("", age.getText().toString());
		}
		// After idle, none of the refused saves has reached the server: age is still 0 and no one
		// is registered.
		idle();
		assertEquals(0, me().age);
		assertEquals(false, Zenvatra.registed);
	}

	@Test
	public void clearsANameTakenAndAnAgeTheServerRefuses() throws Exception {
		// Another user already holds the name 小红.
		server.store.userByDevice("other").name = "小红";
		me().name = "小明";
		MyProfileEditActivity e = open();
		EditText name = edit(e, R.id.myprofile_edit_name);
		EditText age = edit(e, R.id.myprofile_edit_age);
		name.setText("小红");
		age.setText("20");
		e.findViewById(R.id.profile_edit_sure).performClick();
		// The server refuses the taken name, and the screen clears the name field.
		waitFor(() -> name.getText().length() == 0);
		assertEquals(e.getString(R.string.MyProfileActivityExistUserName), ShadowToast.getTextOfLatestToast());
		assertEquals("小明", me().name);

		name.setText("小刚");
		age.setText("");
		e.findViewById(R.id.profile_edit_sure).performClick();
		// The empty-age toast is awaited rather than read at once. Neither attempt changes my
		// saved name or registers me.
		waitFor(() -> e.getString(R.string.MyProfileActivityEmptyAge).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", age.getText().toString());
		assertEquals("小明", me().name);
		assertEquals(false, Zenvatra.registed);
	}

	@Test
	public void uploadsAnAvatarPickedFromTheGalleryAndShowsIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MyProfileEditActivity e = open();
		e.findViewById(R.id.myprofile_edit_avatar).performClick();
		// Item 0 of the avatar menu opens the gallery through a chooser.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent chooser = shadowOf(e).getNextStartedActivityForResult().intent;
		// The chooser carries the GET_CONTENT intent in EXTRA_INTENT.
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The output extra tells where the cropped image should go. The photo is written there and
		// returned as the result's data.
		Uri cropped = pick.getParcelableExtra("output");
		write(cropped);
		shadowOf(e).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(cropped));
		// the upload's answer reaches the screen, which then fetches the new avatar
		for (int i = 0; i < 750 && !me().avatar.startsWith("avatar/"); i++) {
			// At most 750 polls of 20 ms, about 15 s, before the test goes on anyway.
			Thread.sleep(20);
		}
		Thread.sleep(300);
		// idle runs through withoutWaiting so that queued main-thread work, including the new
		// avatar's arrival, is processed.
		withoutWaiting(AppTest::idle);
		ImageView avatar = (ImageView) e.findViewById(R.id.myprofile_edit_avatar);
		// A bitmap width of 320 identifies the new avatar rather than the earlier one.
		waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 320);
		assertEquals(e.getString(R.string.toast_success_upload_avatar), ShadowToast.getTextOfLatestToast());
		assertTrue(me().avatar.startsWith("avatar/"));
		// The uploaded file is kept under "/uchome/" followed by the avatar path.
		assertNotNull(server.store.files.get("/uchome/" + me().avatar));
	}

	@Test
	public void uploadsACameraPhotoAfterCroppingIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MyProfileEditActivity e = open();
		e.findViewById(R.id.myprofile_base_upload_camera).performClick();
		Intent camera = shadowOf(e).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		write((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The camera result carries no data. The editor goes on from the EXTRA_OUTPUT file and
		// starts the crop.
		shadowOf(e).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(e).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		write((Uri) crop.getParcelableExtra("output"));
		// The crop's result also carries no data, and its output file holds the image that gets
		// uploaded.
		shadowOf(e).receiveResult(crop, Activity.RESULT_OK, null);
		waitFor(() -> e.getString(R.string.toast_success_upload_avatar).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(me().avatar.startsWith("avatar/"));
	}

	@Test
	public void opensTheBindPage() throws Exception {
		MyProfileEditActivity e = open();
		e.findViewById(R.id.profile_edit_bind).performClick();
		Intent bind = shadowOf(e).getNextStartedActivity();
		MyProfileBindActivity b = Robolectric.buildActivity(MyProfileBindActivity.class, bind).setup().get();
		assertEquals(b.getString(R.string.MypfofileBindtitle),
				((TextView) b.findViewById(R.id.TextViewTitleLeft)).getText().toString());
		b.findViewById(R.id.ButtonBack).performClick();
		// Back finishes the bind page and starts nothing else.
		assertTrue(b.isFinishing());
		assertNull(shadowOf(b).getNextStartedActivity());
	}

	/** What the camera or the crop writes: a JPEG at the Uri it was given. */
	private static void write(Uri uri) throws Exception {
		File f = new File(uri.getPath());
		// The Uri's folder may not exist yet, so it is created before the bytes of photo() are
		// written.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), photo());
	}
}
