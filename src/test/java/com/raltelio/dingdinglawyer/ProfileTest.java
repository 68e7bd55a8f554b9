/*
 * Checks the profile screen opened from the map's side menu: what it shows after a login, and how
 * each edit reaches the user's stored record. Edit screens are opened from profile rows with open.
 * Their result is handed back with result(...) so the profile updates its labels. Tests then wait
 * with saved, which polls stored() until a field matches. Photo flows feed Robolectric shadows: a
 * content stream for the gallery and a MediaRow cursor for the camera's output Uri.
 */
package com.raltelio.dingdinglawyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.raltelio.dingdinglawyer.bean.AppUrl;
import com.raltelio.dingdinglawyer.bean.User;
import com.raltelio.dingdinglawyer.db.DBManager;
import com.raltelio.dingdinglawyer.view.WheelView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowEnvironment;

/** The profile (J52–J58), opened from the side menu: what it shows, and each edit saved on the stand-in. */
public class ProfileTest extends AppTest {
	/**
	 * Every test logs in with this phone through map(PHONE).
	 */
	private static final String PHONE = "13800138052";

	private static PersonalInfoActivity profile(MapAct map) throws Exception {
		return open(map, R.id.ll_myCenter);
	}

	/** Opens the row's edit screen, types the text and taps the button; a result goes back to the profile. */
	private static Activity edit(PersonalInfoActivity profile, int row, int field, String text, int button) throws Exception {
		Activity act = open(profile, row);
		((EditText) act.findViewById(field)).setText(text);
		act.findViewById(button).performClick();
		// The result is passed on only when the screen closed; a refused edit stays open and gives
		// the profile nothing.
		if (act.isFinishing()) result(profile, act);
		return act;
	}

	/** Waits until the stand-in holds the value for the user. */
	private static void saved(final String key, final Object value) throws Exception {
		// Compares as strings, so ints work too: saved("u_sex", 0) matches a stored "0".
		until(() -> String.valueOf(value).equals(stored().getString(key)));
	}

	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 300x200 ARGB bitmap compressed to PNG at quality 100 gives real image bytes for the
		// uploads and the gallery stream.
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** SelectPicAct from the photo row: the tapped button's picture answer goes back to the profile. */
	private static void headPhoto(PersonalInfoActivity profile, int button, Intent answer) throws Exception {
		SelectPicAct pick = open(profile, R.id.ll_personal_pic);
		pick.findViewById(button).performClick();
		// Answers the intent the picker started with RESULT_OK and the given data, as the camera
		// or gallery would.
		shadowOf(pick).receiveResult(next(pick), Activity.RESULT_OK, answer);
		// The picker closes by itself after an answer, and only then is its result sent to the
		// profile.
		assertTrue(pick.isFinishing());
		result(profile, pick);
	}

	@Test
	public void profileShowsEachSavedField() throws Exception {
		MapAct map = map(PHONE);
		// saved as the profile's edits save them (type 20); 115 is 福州市 in the app's city table
		String[][] fields = {{"u_nickname", "小明"}, {"u_sign", "诚信为本"}, {"u_industry", "互联网"}, {"u_sex", "0"}, {"u_age", "80后"},
				{"company", "某某公司,法务"}, {"city", "13,115"}, {"u_dingdingnumber", "dd123456"}};
		for (String[] f : fields)
			assertEquals(1, api("type=20&uid=" + User.id + "&changetype=" + f[0] + "&content=" + URLEncoder.encode(f[1], "UTF-8")).getInt("status"));
		next(login(PHONE, null)); // the saved fields come with the next login
		PersonalInfoActivity profile = profile(map);
		// Stored values are shown as they are, except for three: u_sex 0 is shown as 女, "某某公司,法务"
		// is split at the comma and joined by two spaces, and "13,115" becomes province and city
		// names.
		assertEquals(Arrays.asList(PHONE, "小明", "诚信为本", "互联网", "女", "80后", "某某公司  法务", "福建省  福州市", "dd123456"),
				Arrays.asList(text(profile, R.id.tv_personal_phone), text(profile, R.id.tv_personal_name), text(profile, R.id.tv_personal_sign),
						text(profile, R.id.tv_personal_business), text(profile, R.id.tv_personal_sex), text(profile, R.id.tv_personal_age),
						text(profile, R.id.tv_personal_job), text(profile, R.id.tv_personal_city), text(profile, R.id.tv_personal_num)));
		assertFalse(profile.findViewById(R.id.ll_personal_num).performClick()); // the 叮叮号 is set once
	}

	@Test
	public void headPhotoFromCameraAndFromGalleryIsUploadedAndSet() throws Exception {
		PersonalInfoActivity profile = profile(map(PHONE));
		// The camera answer carries a 400x300 bitmap under "data".
		headPhoto(profile, R.id.btn_take_photo, new Intent().putExtra("data", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
		// User.head is replaced with the uploaded file's URL, which ends in .png.
		until(() -> User.head.endsWith(".png"));
		assertEquals("修改成功", toast());
		final String camera = User.head;
		// The stored path is relative to AppUrl.IP_URL.
		assertEquals(camera, AppUrl.IP_URL + stored().getString("u_headurl"));
		assertTrue(get(camera).length > 0); // the stand-in serves the uploaded file

		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The gallery answer is only a Uri; its content comes from this stream of PNG bytes.
		shadowOf(app().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
		headPhoto(profile, R.id.btn_pick_photo, new Intent().setData(picked));
		// The new upload gets a URL different from the camera's.
		until(() -> !User.head.equals(camera));
		assertEquals(User.head, AppUrl.IP_URL + stored().getString("u_headurl"));
		assertTrue(get(User.head).length > 0);
	}

	@Test
	public void nameFieldsNeedTextAndSaveNicknameNumberIndustryAndSign() throws Exception {
		PersonalInfoActivity profile = profile(map(PHONE));
		// An empty name is refused: the toast shows and the screen stays open, so edit() passes
		// back no result.
		Activity empty = edit(profile, R.id.ll_personal_name, R.id.et_name, "", R.id.btn_define);
		assertEquals("请填写信息", toast());
		assertFalse(empty.isFinishing());

		edit(profile, R.id.ll_personal_name, R.id.et_name, "小明", R.id.btn_define);
		saved("u_nickname", "小明");
		// The number screen reuses et_name and btn_define; the sign screen uses et_mysign and
		// btn_send instead.
		edit(profile, R.id.ll_personal_num, R.id.et_name, "dd123456", R.id.btn_define);
		saved("u_dingdingnumber", "dd123456");
		edit(profile, R.id.ll_personal_business, R.id.et_name, "互联网", R.id.btn_define);
		saved("u_industry", "互联网");
		edit(profile, R.id.ll_personal_sign, R.id.et_mysign, "诚信为本", R.id.btn_send);
		saved("u_sign", "诚信为本");
		// The labels change only through the results edit() passed back.
		assertEquals(Arrays.asList("小明", "dd123456", "互联网", "诚信为本"), Arrays.asList(text(profile, R.id.tv_personal_name),
				text(profile, R.id.tv_personal_num), text(profile, R.id.tv_personal_business), text(profile, R.id.tv_personal_sign)));
	}

	@Test
	public void companyAndJobSaveTogether() throws Exception {
		PersonalInfoActivity profile = profile(map(PHONE));
		PersonalJobActivity job = open(profile, R.id.ll_personal_job);
		((EditText) job.findViewById(R.id.et_company)).setText("某某公司");
		((EditText) job.findViewById(R.id.et_profession)).setText("法务");
		// One button saves both fields, stored as u_company and u_position and shown joined by two
		// spaces.
		job.findViewById(R.id.btn_define).performClick();
		result(profile, job);
		saved("u_company", "某某公司");
		assertEquals("法务", stored().getString("u_position"));
		assertEquals("某某公司  法务", text(profile, R.id.tv_personal_job));
	}

	/** Turns the wheel of the popup the row opened to the item and confirms. */
	private static void wheel(PersonalInfoActivity profile, int row, int item) {
		profile.findViewById(row).performClick();
		// The popup the row opened is the latest one shown.
		View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
		((WheelView) pop.findViewById(R.id.wv_select)).setCurrentItem(item);
		pop.findViewById(R.id.tv_define).performClick();
	}

	@Test
	public void sexAndAgeWheelsSave() throws Exception {
		PersonalInfoActivity profile = profile(map(PHONE));
		// Item 1 of the sex wheel is stored as 0 and shown as 女.
		wheel(profile, R.id.ll_personal_sex, 1);
		saved("u_sex", 0);
		// Item 2 of the age wheel is 70后.
		wheel(profile, R.id.ll_personal_age, 2);
		saved("u_age", "70后");
		assertEquals(Arrays.asList("女", "70后"), Arrays.asList(text(profile, R.id.tv_personal_sex), text(profile, R.id.tv_personal_age)));
	}

	@Test
	public void areaSavesProvinceAndCityIds() throws Exception {
		PersonalInfoActivity profile = profile(map(PHONE));
		profile.findViewById(R.id.ll_personal_city).performClick();
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		// Index 12 in the province list gives pro_id 13.
		pick(R.id.listView, 12); // 福建省
		pick(R.id.listView2, 0); // 福州市
		saved("pro_id", 13);
		// city_id is checked through the app's own city table, not by its number.
		assertEquals("福州市", new DBManager(app()).queryCityById(stored().getInt("city_id")));
		assertEquals("福建省  福州市", text(profile, R.id.tv_personal_city));
		// The popup closes once a city is picked.
		assertFalse(pop.isShowing());
	}

	/** The media store's row for a picture the camera saved: its file's path. */
	private static class MediaRow extends BaseCursor {
		/**
		 * One row with the single DATA column, holding the photo file's path.
		 */
		private final MatrixCursor row = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});

		MediaRow(String path) {
			row.addRow(new Object[] {path});
		}

		/**
		 * Each override forwards to the one-row MatrixCursor.
		 */
		@Override public int getColumnIndexOrThrow(String column) { return row.getColumnIndexOrThrow(column); }
		@Override public boolean moveToFirst() { return row.moveToFirst(); }
		@Override public String getString(int column) { return row.getString(column); }
		@Override public boolean isClosed() { return row.isClosed(); }
		@Override public void deactivate() { row.deactivate(); }
		@Override public void close() { row.close(); }
	}

	private static void submit(PersonalAttestActivity attest) {
		ArrayList<View> found = new ArrayList<>();
		// The submit button is found by its text 提交, and the first match is tapped.
		attest.getWindow().getDecorView().findViewsWithText(found, "提交", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	@Test
	public void attestationNeedsNameAndPhotoAndSendsTheUploadedPhoto() throws Exception {
		final PersonalAttestActivity attest = open(profile(map(PHONE)), R.id.ll_personal_attest);
		submit(attest);
		assertEquals("请填写姓名", toast());
		((EditText) attest.findViewById(R.id.et_name)).setText("张三");
		((EditText) attest.findViewById(R.id.et_Id)).setText("350102199001011234");
		submit(attest);
		assertEquals("请先拍照", toast());

		// External storage is set to mounted so the camera path runs in the test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		attest.findViewById(R.id.rl_photograph).performClick();
		Intent camera = next(attest);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The file the camera would have written, holding real PNG bytes.
		File photo = new File(app().getCacheDir(), "id.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(png());
		}
		// The screen finds the photo through the Uri it passed as EXTRA_OUTPUT; this cursor
		// answers that query with the file's path.
		shadowOf(app().getContentResolver()).setCursor((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new MediaRow(photo.getPath()));
		// The result carries no data, so the photo can come only through the output Uri.
		shadowOf(attest).receiveResult(camera, Activity.RESULT_OK, null);
		// The hint hides once a photo is set.
		assertEquals(View.GONE, attest.findViewById(R.id.tv_hint).getVisibility());

		submit(attest);
		until(() -> "提交成功,请等待审核".equals(toast()));
		// After the submit, the user's record has u_isrealname 1.
		assertEquals(1, stored().getInt("u_isrealname"));
	}
}
